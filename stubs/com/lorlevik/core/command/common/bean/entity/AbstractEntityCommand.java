// Stand-in for the platform's AbstractEntityCommand: a command bean with a source type instance,
// filter, locale, result and command context. execute() hands the command to the delegate
// registered for its class (CommandDelegateUtility.execute) and returns what the delegate returns.
package com.lorlevik.core.command.common.bean.entity;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import com.lorlevik.core.command.common.Command;
import com.lorlevik.core.command.common.delegate.CommandDelegateUtility;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;
import com.lorlevik.core.meta.container.common.AttributeContainerSpec;
import com.lorlevik.core.meta.type.common.TypeInstance;
import com.lorlevik.core.meta.type.common.TypeInstanceFactory;

public class AbstractEntityCommand implements Command {
   private TypeInstance source;
   private AttributeContainerSpec filter;
   private Locale locale = Locale.getDefault();
   private TypeInstance result;
   private Object feedbackSpec;
   private Properties commandContext = new Properties();

   public Object execute() {
      return CommandDelegateUtility.execute(this);
   }

   public TypeInstance getSource() throws UnsupportedOperationException {
      return source;
   }

   public void setSource(TypeInstance source) throws UnsupportedOperationException, wt.util.WTPropertyVetoException {
      this.source = source;
   }

   /** The source given by identifier: an empty type instance for it. */
   public void setSource(TypeInstanceIdentifier source) {
      this.source = source == null ? null : TypeInstanceFactory.newTypeInstance(source);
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

   public void setLocale(Locale locale) throws wt.util.WTPropertyVetoException {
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
      output.writeObject(source);
      output.writeObject(filter);
      output.writeObject(locale);
      output.writeObject(result);
      output.writeObject(feedbackSpec instanceof Serializable ? feedbackSpec : null);
      HashMap<Object, Object> context = new HashMap<Object, Object>();
      for (Map.Entry<Object, Object> entry : commandContext.entrySet()) {
         if (entry.getValue() instanceof Serializable) {
            context.put(entry.getKey(), entry.getValue());
         }
      }
      output.writeObject(context);
   }

   public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
      source = (TypeInstance) input.readObject();
      filter = (AttributeContainerSpec) input.readObject();
      locale = (Locale) input.readObject();
      result = (TypeInstance) input.readObject();
      feedbackSpec = input.readObject();
      commandContext = new Properties();
      commandContext.putAll((Map<?, ?>) input.readObject());
   }
}
