// Stand-in for the platform's PersistableToTypeInstanceTranslatorCommand: the type instance of one
// object with the filter's attribute values. Runs in place.
package com.lorlevik.core.command.common.bean;

import com.lorlevik.core.command.server.delegate.AbstractRemoteCommandDelegate;
import com.lorlevik.core.meta.container.common.AttributeContainerSpec;
import com.lorlevik.core.meta.type.common.TypeInstance;

public class PersistableToTypeInstanceTranslatorCommand {
   private wt.fc.Persistable source;
   private AttributeContainerSpec filter;
   private TypeInstance target;

   public void setSource(wt.fc.Persistable source) {
      this.source = source;
   }

   public void setFilter(AttributeContainerSpec filter) {
      this.filter = filter;
   }

   public Object execute() {
      target = new AbstractRemoteCommandDelegate().doPrepareEntityCommand(source, filter, null);
      return this;
   }

   public Object getTarget() {
      return target;
   }
}
