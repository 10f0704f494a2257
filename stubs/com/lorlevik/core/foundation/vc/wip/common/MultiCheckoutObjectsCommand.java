// Stand-in for the platform's MultiCheckoutObjectsCommand: checks out the objects of several
// sources at once (the session user's existing working copies are taken as they are); execute()
// hands it to the registered delegate. Results are in source order; replacements map each
// original identifier (part and its usage links) to the working copy's.
package com.lorlevik.core.foundation.vc.wip.common;

import java.util.*;

import com.lorlevik.core.command.common.Command;
import com.lorlevik.core.command.common.delegate.CommandDelegateUtility;
import com.lorlevik.core.meta.container.common.AttributeContainerSpec;
import com.lorlevik.core.meta.type.common.TypeInstance;

public class MultiCheckoutObjectsCommand implements Command {
   private AttributeContainerSpec filter;
   private String comment;
   private TypeInstance[] source;
   private TypeInstance[] result;
   private Map replacements = new HashMap();
   private Locale locale = Locale.getDefault();

   public void setFilter(AttributeContainerSpec filter) {
      this.filter = filter;
   }

   public AttributeContainerSpec getFilter() {
      return filter;
   }

   public void setComment(String comment) {
      this.comment = comment;
   }

   public String getComment() {
      return comment;
   }

   public void setSource(TypeInstance[] source) {
      this.source = source;
   }

   public TypeInstance[] getSource() {
      return source;
   }

   public Object execute() {
      return CommandDelegateUtility.execute(this);
   }

   public Map getReplacements() {
      return replacements;
   }

   public void setReplacements(Map replacements) {
      this.replacements = replacements;
   }

   public TypeInstance[] getResult() {
      return result;
   }

   public void setResult(TypeInstance[] result) {
      this.result = result;
   }

   public void setResult(TypeInstance result) {
      this.result = new TypeInstance[] { result };
   }

   public Object getFeedbackSpec() {
      return null;
   }

   public Locale getLocale() {
      return locale;
   }
}
