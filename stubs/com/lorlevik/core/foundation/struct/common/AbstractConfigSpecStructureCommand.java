// Stand-in for the platform's AbstractConfigSpecStructureCommand: a structure command bean with a
// source identifier, container identifier, navigation criteria, filter, locale, result and command
// context. execute() hands the command to the delegate registered for its class
// (CommandDelegateUtility.execute) and returns what the delegate returns.
package com.lorlevik.core.foundation.struct.common;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.util.Locale;
import java.util.Properties;

import com.lorlevik.core.command.common.Command;
import com.lorlevik.core.command.common.delegate.CommandDelegateUtility;
import com.lorlevik.core.foundation.filter.common.NavigationCriteriaHolder;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;
import com.lorlevik.core.meta.container.common.AttributeContainerSpec;
import com.lorlevik.core.meta.type.common.TypeInstance;

/**
 * Holds a structure command's source, container, navigation criteria holder, filter, locale and
 * result, and execute passes the command to CommandDelegateUtility.execute. Setting the holder, or
 * reading one back in readExternal, mirrors it into the command context under
 * ACTIVE_NAVIGATION_CRITERIA_HOLDER, and a null value removes that key. writeExternal and
 * readExternal must keep the same six-field order, and neither feedbackSpec nor the command
 * context is written.
 */
public class AbstractConfigSpecStructureCommand implements Command {
   private TypeInstanceIdentifier sourceId;
   private TypeInstanceIdentifier containerIdentifier;
   private NavigationCriteriaHolder navigationCriteriaHolder;
   private AttributeContainerSpec filter;
   private Locale locale = Locale.getDefault();
   private TypeInstance result;
   private Object feedbackSpec;
   private Properties commandContext = new Properties();

   public Object execute() {
      return CommandDelegateUtility.execute(this);
   }

   public TypeInstanceIdentifier getSourceId() {
      return sourceId;
   }

   public void setSourceId(TypeInstanceIdentifier sourceId) {
      this.sourceId = sourceId;
   }

   public TypeInstanceIdentifier getContainerIdentifier() {
      return containerIdentifier;
   }

   public void setContainerIdentifier(TypeInstanceIdentifier containerIdentifier) {
      this.containerIdentifier = containerIdentifier;
   }

   public NavigationCriteriaHolder getNavigationCriteriaHolder() {
      return navigationCriteriaHolder;
   }

   /** Also puts the criteria on the command context as ACTIVE_NAVIGATION_CRITERIA_HOLDER. */
   public void setNavigationCriteriaHolder(NavigationCriteriaHolder holder) {
      this.navigationCriteriaHolder = holder;
      putOnCommandContext("ACTIVE_NAVIGATION_CRITERIA_HOLDER", holder);
   }

   public AttributeContainerSpec getFilter() {
      return filter;
   }

   public void setFilter(AttributeContainerSpec filter) {
      this.filter = filter;
   }

   public Locale getLocale() {
      return locale;
   }

   public void setLocale(Locale locale) {
      this.locale = locale;
   }

   public TypeInstance getResult() {
      return result;
   }

   public void setResult(TypeInstance result) {
      this.result = result;
   }

   public Object getFeedbackSpec() {
      return feedbackSpec;
   }

   public void setFeedbackSpec(Object feedbackSpec) {
      this.feedbackSpec = feedbackSpec;
   }

   public void putOnCommandContext(String key, Object value) {
      if (value == null) {
         commandContext.remove(key);
      } else {
         commandContext.put(key, value);
      }
   }

   public Properties getCommandContext() {
      return commandContext;
   }

   public void writeExternal(ObjectOutput output) throws IOException {
      output.writeObject(sourceId);
      output.writeObject(containerIdentifier);
      output.writeObject(navigationCriteriaHolder instanceof Serializable ? navigationCriteriaHolder : null);
      output.writeObject(filter);
      output.writeObject(locale);
      output.writeObject(result);
   }

   public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
      sourceId = (TypeInstanceIdentifier) input.readObject();
      containerIdentifier = (TypeInstanceIdentifier) input.readObject();
      navigationCriteriaHolder = (NavigationCriteriaHolder) input.readObject();
      filter = (AttributeContainerSpec) input.readObject();
      locale = (Locale) input.readObject();
      result = (TypeInstance) input.readObject();
      if (navigationCriteriaHolder != null) {
         putOnCommandContext("ACTIVE_NAVIGATION_CRITERIA_HOLDER", navigationCriteriaHolder);
      }
   }
}
