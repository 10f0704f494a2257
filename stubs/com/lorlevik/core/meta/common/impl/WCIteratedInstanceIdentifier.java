// Stand-in for the platform's instance identifier of a stored iteration (an Iterated object).
package com.lorlevik.core.meta.common.impl;

public class WCIteratedInstanceIdentifier extends WCPersistableInstanceIdentifier {
   public WCIteratedInstanceIdentifier(wt.fc.Persistable iteration) {
      super(iteration);
   }

   public WCIteratedInstanceIdentifier(wt.fc.ObjectIdentifier oid) {
      super(oid);
   }
}
