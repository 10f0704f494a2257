// Stand-in for the platform's WTSet: a WTCollection without duplicates.
package wt.fc.collections;

public interface WTSet extends WTCollection, java.util.Set {
}
