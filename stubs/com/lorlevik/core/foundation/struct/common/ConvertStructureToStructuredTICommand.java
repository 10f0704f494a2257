// Stand-in for the platform's ConvertStructureToStructuredTICommand: turns an expanded result
// element (with its downstream link elements) into one type instance, set back on the element.
// It carries the result element and the name of the has-children attribute; execute() hands it
// to the delegate registered for its class and returns the command.
package com.lorlevik.core.foundation.struct.common;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Locale;

import com.lorlevik.core.command.common.Command;
import com.lorlevik.core.command.common.delegate.CommandDelegateUtility;
import com.lorlevik.core.foundation.struct.common.element.ObjectElement;
import com.lorlevik.core.meta.type.common.TypeInstance;

public class ConvertStructureToStructuredTICommand implements Command, java.io.Externalizable {
   private static final long serialVersionUID = 1L;

   private ObjectElement resultObjectElement;
   private String hasChildrenNPA;
   private Locale locale = Locale.getDefault();

   public Object execute() {
      return CommandDelegateUtility.execute(this);
   }

   public Object getResultObjectElement() {
      return resultObjectElement;
   }

   public void setResultObjectElement(ObjectElement resultObjectElement) {
      this.resultObjectElement = resultObjectElement;
   }

   public String getHasChildrenNPA() {
      return hasChildrenNPA;
   }

   public void setHasChildrenNPA(String hasChildrenNPA) {
      this.hasChildrenNPA = hasChildrenNPA;
   }

   public Locale getLocale() {
      return locale;
   }

   public void setLocale(Locale locale) {
      this.locale = locale;
   }

   public Object getFeedbackSpec() {
      return null;
   }

   /** The converted type instance goes onto the result element. */
   public void setResult(TypeInstance result) {
      if (resultObjectElement instanceof com.lorlevik.core.foundation.struct.common.element.IteratedStructureObjectElement) {
         ((com.lorlevik.core.foundation.struct.common.element.IteratedStructureObjectElement) resultObjectElement).setObjectTypeInstance(result);
      }
   }

   public void writeExternal(ObjectOutput output) throws IOException {
      output.writeObject(resultObjectElement);
      output.writeObject(hasChildrenNPA);
      output.writeObject(locale);
   }

   public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
      resultObjectElement = (ObjectElement) input.readObject();
      hasChildrenNPA = (String) input.readObject();
      locale = (Locale) input.readObject();
   }
}
