// Stand-in for the platform's Persistable: an object the in-memory store can hold.
package wt.fc;

public interface Persistable {
   PersistInfo getPersistInfo();

   String getConceptualClassname();
}
