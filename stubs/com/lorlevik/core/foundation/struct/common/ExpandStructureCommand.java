// Stand-in for the platform's ExpandStructureCommand: expands a result element (one level, or all
// levels when performExpandAll) through a set of structure definitions under navigation criteria,
// and converts what it found into the result element's type instance: association paths from the
// result to each link, master and iteration, with the attributes the filters by type ask for on
// each object. execute() hands it to the delegate registered for its class and returns the command.
package com.lorlevik.core.foundation.struct.common;

import java.util.HashSet;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;

import com.lorlevik.core.command.common.Command;
import com.lorlevik.core.command.common.delegate.CommandDelegateUtility;
import com.lorlevik.core.foundation.filter.common.NavigationCriteriaHolder;
import com.lorlevik.core.foundation.struct.common.element.IteratedStructureObjectElement;
import com.lorlevik.core.meta.common.impl.TypeIdentifierKeyedTreeMap;
import com.lorlevik.core.meta.container.common.AttributeContainerSpec;
import com.lorlevik.core.meta.type.common.TypeInstance;

public class ExpandStructureCommand implements Command, java.io.Serializable {
   private static final long serialVersionUID = 1L;

   private boolean performExpandAll;
   private Object expandToType;
   private AttributeContainerSpec filter;
   private String hasChildrenNPA;
   private NavigationCriteriaHolder navigationCriteriaHolder;
   private Set structureDefinitionsToExpand = new HashSet();
   private Object determineChildrenForStructuresByChildType;
   private TypeIdentifierKeyedTreeMap filtersByType;
   private IteratedStructureObjectElement resultObjectElement;
   private Locale locale = Locale.getDefault();
   private Properties commandContext = new Properties();

   public Object execute() {
      return CommandDelegateUtility.execute(this);
   }

   public boolean isPerformExpandAll() {
      return performExpandAll;
   }

   public void setPerformExpandAll(boolean performExpandAll) {
      this.performExpandAll = performExpandAll;
   }

   public Object getExpandToType() {
      return expandToType;
   }

   public void setExpandToType(Object expandToType) {
      this.expandToType = expandToType;
   }

   public AttributeContainerSpec getFilter() {
      return filter;
   }

   public void setFilter(AttributeContainerSpec filter) {
      this.filter = filter;
   }

   public String getHasChildrenNPA() {
      return hasChildrenNPA;
   }

   public void setHasChildrenNPA(String hasChildrenNPA) {
      this.hasChildrenNPA = hasChildrenNPA;
   }

   public NavigationCriteriaHolder getNavigationCriteriaHolder() {
      return navigationCriteriaHolder;
   }

   public void setNavigationCriteriaHolder(NavigationCriteriaHolder navigationCriteriaHolder) {
      this.navigationCriteriaHolder = navigationCriteriaHolder;
   }

   public Set getStructureDefinitionsToExpand() {
      return structureDefinitionsToExpand;
   }

   public void setStructureDefinitionsToExpand(Set structureDefinitionsToExpand) {
      this.structureDefinitionsToExpand = structureDefinitionsToExpand;
   }

   public Object getDetermineChildrenForStructuresByChildType() {
      return determineChildrenForStructuresByChildType;
   }

   public void setDetermineChildrenForStructuresByChildType(Object determineChildrenForStructuresByChildType) {
      this.determineChildrenForStructuresByChildType = determineChildrenForStructuresByChildType;
   }

   public TypeIdentifierKeyedTreeMap getFiltersByType() {
      return filtersByType;
   }

   public void setFiltersByType(TypeIdentifierKeyedTreeMap filtersByType) {
      this.filtersByType = filtersByType;
   }

   public Object getResultObjectElement() {
      return resultObjectElement;
   }

   public void setResultObjectElement(IteratedStructureObjectElement resultObjectElement) {
      this.resultObjectElement = resultObjectElement;
   }

   public Locale getLocale() {
      return locale;
   }

   public void setLocale(Locale locale) {
      this.locale = locale;
   }

   public Properties getCommandContext() {
      return commandContext;
   }

   public Object getFeedbackSpec() {
      return null;
   }

   public void setResult(TypeInstance result) {
      if (resultObjectElement != null) {
         resultObjectElement.setObjectTypeInstance(result);
      }
   }
}
