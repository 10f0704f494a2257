// Stand-in for the platform's WTList: an ordered WTCollection.
package wt.fc.collections;

public interface WTList extends WTCollection, java.util.List {
   Object getPersistable(int index);
}
