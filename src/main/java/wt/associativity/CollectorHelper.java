package wt.associativity;

import java.util.*;

public class CollectorHelper {
   public void setNCServerHolder(NCServerHolder a0) {
      throw new UnsupportedOperationException("stand-in: CollectorHelper.setNCServerHolder");
   }
   public void setCollectionDefinitionName(String a0) {
      throw new UnsupportedOperationException("stand-in: CollectorHelper.setCollectionDefinitionName");
   }
   public void addToFeatureSet(String a0) {
      throw new UnsupportedOperationException("stand-in: CollectorHelper.addToFeatureSet");
   }
   public void setParent(wt.fc.Persistable a0) {
      throw new UnsupportedOperationException("stand-in: CollectorHelper.setParent");
   }
   public void callCollector() {
      throw new UnsupportedOperationException("stand-in: CollectorHelper.callCollector");
   }
   public wt.fc.QueryResult retrieveQueryResult(boolean a0) {
      throw new UnsupportedOperationException("stand-in: CollectorHelper.retrieveQueryResult");
   }
   public void addToFeatureSet(Set<String> a0) {
      throw new UnsupportedOperationException("stand-in: CollectorHelper.addToFeatureSet");
   }
   public void setParent(wt.part.WTPart a0) {
      throw new UnsupportedOperationException("stand-in: CollectorHelper.setParent");
   }
   public void setFilteredStatus(wt.filter.FilteredStatus a0) {
      throw new UnsupportedOperationException("stand-in: CollectorHelper.setFilteredStatus");
   }
   public Map<wt.navigation.cs.CSCollectedFromObj,wt.fc.Persistable> retrieveCollectedDataWithProperChildMap(wt.part.WTPart a0, boolean a1) {
      throw new UnsupportedOperationException("stand-in: CollectorHelper.retrieveCollectedDataWithProperChildMap");
   }
   public void setParentList(List<wt.fc.Persistable> a0) {
      throw new UnsupportedOperationException("stand-in: CollectorHelper.setParentList");
   }
   public Map retrieveCollectedDataWithProperChildMap(wt.fc.Persistable a0, boolean a1) {
      throw new UnsupportedOperationException("stand-in: CollectorHelper.retrieveCollectedDataWithProperChildMap");
   }
}
