// Stand-in for the platform's instance identifier of a stored object: its ObjectIdentifier. Before
// the object is saved it holds the object itself, and takes the identifier once one is assigned.
package com.lorlevik.core.meta.common.impl;

import wt.fc.ObjectIdentifier;
import wt.fc.Persistable;

public class WCPersistableInstanceIdentifier implements com.lorlevik.core.meta.common.InstanceIdentifier {
   private transient ObjectIdentifier oid;
   /** The identifier's text: kept for serialized copies. */
   private String oidText;
   private transient Persistable object;

   public WCPersistableInstanceIdentifier(ObjectIdentifier oid) {
      this.oid = oid;
      this.oidText = oid == null ? null : oid.getStringValue();
   }

   public WCPersistableInstanceIdentifier(Persistable object) {
      this.object = object;
      getObjectIdentifier();
   }

   public ObjectIdentifier getObjectIdentifier() {
      if (oid == null && oidText != null) {
         oid = ObjectIdentifier.newObjectIdentifier(oidText);
      }
      if (oid == null && object != null) {
         oid = object.getPersistInfo().getObjectIdentifier();
         oidText = oid == null ? null : oid.getStringValue();
      }
      return oid;
   }

   /** The object named: read from the store by identifier, else the unsaved object held. */
   public Persistable getObject() {
      ObjectIdentifier id = getObjectIdentifier();
      if (id != null) {
         Persistable stored = wt.fc.StandardPersistenceManager.getStore().get(id);
         if (stored != null) {
            return stored;
         }
      }
      return object;
   }

   @Override
   public boolean equals(Object other) {
      if (!(other instanceof WCPersistableInstanceIdentifier)) {
         return false;
      }
      WCPersistableInstanceIdentifier that = (WCPersistableInstanceIdentifier) other;
      ObjectIdentifier mine = getObjectIdentifier();
      ObjectIdentifier theirs = that.getObjectIdentifier();
      if (mine != null || theirs != null) {
         return mine != null && mine.equals(theirs);
      }
      return object == that.object;
   }

   /**
    * By the class of the object named, which its identifier also carries: the same before and after
    * the object is saved, so a key holding an unsaved object is still found once it is saved.
    */
   @Override
   public int hashCode() {
      ObjectIdentifier id = getObjectIdentifier();
      return id != null ? id.getClassname().hashCode() : object != null ? object.getClass().getName().hashCode() : 0;
   }

   @Override
   public String toString() {
      ObjectIdentifier id = getObjectIdentifier();
      return id != null ? "OR:" + id.getStringValue() : "UNSAVED|" + object;
   }
}
