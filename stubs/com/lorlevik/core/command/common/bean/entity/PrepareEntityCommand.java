// Stand-in for the platform's PrepareEntityCommand: turns identifiers (or type instances) into
// type instances holding the filter's attribute values of the objects named. Runs in place.
package com.lorlevik.core.command.common.bean.entity;

import java.util.Locale;

import com.lorlevik.core.command.server.delegate.AbstractRemoteCommandDelegate;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;
import com.lorlevik.core.meta.container.common.AttributeContainerSpec;
import com.lorlevik.core.meta.type.common.TypeInstance;

public class PrepareEntityCommand {
   private Object[] sources;
   private AttributeContainerSpec filter;
   private Locale locale = Locale.getDefault();
   private TypeInstance[] resultList;

   public void setSources(TypeInstanceIdentifier[] sources) throws wt.util.WTPropertyVetoException {
      this.sources = sources;
   }

   public void setSources(TypeInstance[] sources) {
      this.sources = sources;
   }

   public void setSource(TypeInstanceIdentifier source) {
      this.sources = new Object[] { source };
   }

   public void setFilter(AttributeContainerSpec filter) throws wt.util.WTPropertyVetoException {
      this.filter = filter;
   }

   public void setLocale(Locale locale) throws wt.util.WTPropertyVetoException {
      this.locale = locale;
   }

   /** Prepares every source and returns this command holding the results. */
   public Object execute() {
      resultList = new AbstractRemoteCommandDelegate().doPrepareEntityCommand(sources == null ? new Object[0] : sources, filter, locale);
      return this;
   }

   public TypeInstance[] getResultList() {
      return resultList;
   }

   public TypeInstance getResult() {
      return resultList == null || resultList.length == 0 ? null : resultList[0];
   }
}
