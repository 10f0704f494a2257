// Stand-in for the platform's ReferenceFactory: turns references into strings ("OR:" and the
// object identifier, "OR:<class>:<id>") and such strings back into references to the stored
// objects (a string naming no stored object gives WTRuntimeException).
package wt.fc;

import wt.util.WTException;
import wt.util.WTRuntimeException;

public class ReferenceFactory {
   private static final String PREFIX = "OR:";

   public Object getReference(String referenceString) {
      if (referenceString == null || !referenceString.startsWith(PREFIX) || referenceString.lastIndexOf(':') <= PREFIX.length()) {
         throw new WTRuntimeException(new WTException("not a reference string: " + referenceString));
      }
      ObjectIdentifier oid;
      try {
         oid = ObjectIdentifier.newObjectIdentifier(referenceString.substring(PREFIX.length()));
      } catch (NumberFormatException e) {
         throw new WTRuntimeException(new WTException("not a reference string: " + referenceString));
      }
      Persistable stored = StandardPersistenceManager.getStore().get(oid);
      if (stored == null) {
         throw new WTRuntimeException(new WTException("no stored object for " + referenceString));
      }
      return ObjectReference.newObjectReference(stored);
   }

   public String getReferenceString(ObjectReference reference) {
      Object key = reference == null ? null : reference.getKey();
      if (!(key instanceof ObjectIdentifier)) {
         throw new WTRuntimeException(new WTException("the object referred to is not stored: " + reference));
      }
      return PREFIX + ((ObjectIdentifier) key).getStringValue();
   }
}
