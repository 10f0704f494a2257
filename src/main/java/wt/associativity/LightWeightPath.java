package wt.associativity;

import java.util.*;

public class LightWeightPath extends ArrayList {
   public int size() {
      throw new UnsupportedOperationException("stand-in: LightWeightPath.size");
   }
   public Object get(int a0) {
      throw new UnsupportedOperationException("stand-in: LightWeightPath.get");
   }
   public boolean addAll(Vector<com.lorlevik.core.meta.common.TypeInstanceIdentifier> a0) {
      throw new UnsupportedOperationException("stand-in: LightWeightPath.addAll");
   }
   public Object firstElement() {
      throw new UnsupportedOperationException("stand-in: LightWeightPath.firstElement");
   }
   public void toArray(com.lorlevik.core.meta.common.TypeInstanceIdentifier[] a0) {
      throw new UnsupportedOperationException("stand-in: LightWeightPath.toArray");
   }
   public Object lastElement() {
      throw new UnsupportedOperationException("stand-in: LightWeightPath.lastElement");
   }
   public boolean contains(com.lorlevik.core.meta.common.TypeInstanceIdentifier a0) {
      throw new UnsupportedOperationException("stand-in: LightWeightPath.contains");
   }
   public int indexOf(com.lorlevik.core.meta.common.TypeInstanceIdentifier a0) {
      throw new UnsupportedOperationException("stand-in: LightWeightPath.indexOf");
   }
   public boolean remove(com.lorlevik.core.meta.common.TypeInstanceIdentifier a0) {
      throw new UnsupportedOperationException("stand-in: LightWeightPath.remove");
   }
   public void insertElementAt(com.lorlevik.core.meta.common.TypeInstanceIdentifier a0, int a1) {
      throw new UnsupportedOperationException("stand-in: LightWeightPath.insertElementAt");
   }
   public boolean add(wt.occurrence.UsesOccurrence a0) {
      throw new UnsupportedOperationException("stand-in: LightWeightPath.add");
   }
   public boolean isEmpty() {
      throw new UnsupportedOperationException("stand-in: LightWeightPath.isEmpty");
   }
   public boolean add(com.lorlevik.core.meta.common.TypeInstanceIdentifier a0) {
      throw new UnsupportedOperationException("stand-in: LightWeightPath.add");
   }
}
