package wt.associativity;

import java.util.*;

public class Path {
   public static void collectAllPaths(wt.fc.collections.WTCollection a0, Map a1, Map a2, Map a3, Map a4) {
      throw new UnsupportedOperationException("stand-in: Path.collectAllPaths");
   }
   public static void findPersistedPaths(Set a0, Set a1, wt.fc.collections.WTHashSet a2, wt.fc.collections.WTHashSet a3) {
      throw new UnsupportedOperationException("stand-in: Path.findPersistedPaths");
   }
   public static String computePathID(wt.part.PartPathOccurrence a0) {
      throw new UnsupportedOperationException("stand-in: Path.computePathID");
   }
   public void setPartPathOccurrence(wt.part.PartPathOccurrence a0) {
      throw new UnsupportedOperationException("stand-in: Path.setPartPathOccurrence");
   }
   public wt.occurrence.PathOccurrence getPartPathOccurrence() {
      throw new UnsupportedOperationException("stand-in: Path.getPartPathOccurrence");
   }
}
