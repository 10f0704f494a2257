// Stand-in for the platform's ExpandSpecificStructureCommand: expands the given parent elements one
// level through one structure definition. It carries the parent elements, the type instances
// already made (by identifier, shared by all elements), the navigation criteria, the filters by
// type, the locale, the count-only flag and a command context. execute() hands it to the
// delegate registered for its class, which sets the child elements found and returns the command.
package com.lorlevik.core.foundation.struct.common;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import com.lorlevik.core.command.common.Command;
import com.lorlevik.core.command.common.delegate.CommandDelegateUtility;
import com.lorlevik.core.foundation.filter.common.NavigationCriteriaHolder;
import com.lorlevik.core.foundation.struct.common.element.ObjectElement;
import com.lorlevik.core.meta.common.impl.TypeIdentifierKeyedTreeMap;
import com.lorlevik.core.meta.type.common.TypeInstance;

public class ExpandSpecificStructureCommand implements Command, java.io.Externalizable {
   private static final long serialVersionUID = 1L;

   private StructureDefinition structureDefinition;
   private Map objectTIByTII = new HashMap();
   private ObjectElement[] resultObjectElement = new ObjectElement[0];
   private List<ObjectElement> expandedObjectElements;
   private Locale locale = Locale.getDefault();
   private boolean justDetermineChildren;
   private NavigationCriteriaHolder navigationCriteriaHolder;
   private TypeIdentifierKeyedTreeMap filtersByType;
   private Properties commandContext = new Properties();
   private TypeInstance result;

   public Object execute() {
      return CommandDelegateUtility.execute(this);
   }

   public StructureDefinition getStructureDefinition() {
      return structureDefinition;
   }

   public void setStructureDefinition(StructureDefinition structureDefinition) {
      this.structureDefinition = structureDefinition;
   }

   public Map getObjectTIByTII() {
      return objectTIByTII;
   }

   public void setObjectTIByTII(Map objectTIByTII) {
      this.objectTIByTII = objectTIByTII;
   }

   /** The parent elements to expand. */
   public ObjectElement[] getResultObjectElement() {
      return resultObjectElement;
   }

   public void setResultObjectElement(ObjectElement[] resultObjectElement) {
      this.resultObjectElement = resultObjectElement;
   }

   /** The child elements the expansion returned (null when it returned none). */
   public List<ObjectElement> getExpandedObjectElements() {
      return expandedObjectElements;
   }

   public void setExpandedObjectElements(List<ObjectElement> expandedObjectElements) {
      this.expandedObjectElements = expandedObjectElements;
   }

   public Locale getLocale() {
      return locale;
   }

   public void setLocale(Locale locale) {
      this.locale = locale;
   }

   public boolean isJustDetermineChildren() {
      return justDetermineChildren;
   }

   public void setJustDetermineChildren(boolean justDetermineChildren) {
      this.justDetermineChildren = justDetermineChildren;
   }

   public NavigationCriteriaHolder getNavigationCriteriaHolder() {
      return navigationCriteriaHolder;
   }

   public void setNavigationCriteriaHolder(NavigationCriteriaHolder navigationCriteriaHolder) {
      this.navigationCriteriaHolder = navigationCriteriaHolder;
   }

   public TypeIdentifierKeyedTreeMap getFiltersByType() {
      return filtersByType;
   }

   public void setFiltersByType(TypeIdentifierKeyedTreeMap filtersByType) {
      this.filtersByType = filtersByType;
   }

   /** Put on the method context as "commandContext" while the delegate runs. */
   public Properties getCommandContext() {
      return commandContext;
   }

   public void putOnCommandContext(String key, Object value) {
      if (value == null) {
         commandContext.remove(key);
      } else {
         commandContext.put(key, value);
      }
   }

   public Object getFeedbackSpec() {
      return null;
   }

   public void setResult(TypeInstance result) {
      this.result = result;
   }

   public TypeInstance getResult() {
      return result;
   }

   public void writeExternal(ObjectOutput output) throws IOException {
      output.writeObject(structureDefinition);
      output.writeObject(new HashMap(objectTIByTII));
      output.writeObject(resultObjectElement);
      output.writeObject(locale);
      output.writeBoolean(justDetermineChildren);
      output.writeObject(navigationCriteriaHolder);
      output.writeObject(filtersByType);
      output.writeObject(commandContext);
   }

   public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
      structureDefinition = (StructureDefinition) input.readObject();
      objectTIByTII = (Map) input.readObject();
      resultObjectElement = (ObjectElement[]) input.readObject();
      locale = (Locale) input.readObject();
      justDetermineChildren = input.readBoolean();
      navigationCriteriaHolder = (NavigationCriteriaHolder) input.readObject();
      filtersByType = (TypeIdentifierKeyedTreeMap) input.readObject();
      commandContext = (Properties) input.readObject();
   }
}
