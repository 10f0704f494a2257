// Stand-in for the platform's SourceLinkMapResultProcessor: collects a navigation's results into
// a map from each source to the collection of what was found for it.
package wt.fc;

import wt.fc.collections.WTCollection;
import wt.fc.collections.WTKeyedHashMap;

public class SourceLinkMapResultProcessor {
   private WTKeyedHashMap targetMap = new WTKeyedHashMap();

   public SourceLinkMapResultProcessor(WTCollection sources, String role, Class linkClass) {
   }

   public Object getTargetMap() {
      return targetMap;
   }

   public void setTargetMap(WTKeyedHashMap targetMap) throws wt.util.WTPropertyVetoException {
      this.targetMap = targetMap;
   }

   void add(Object source, WTCollection found) {
      if (!found.isEmpty()) {
         targetMap.put(source, found);
      }
   }
}
