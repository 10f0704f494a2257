// Stand-in for the platform's WTReference: a reference to a stored object.
package wt.fc;

public interface WTReference {
   Persistable getObject();

   Class getReferencedClass();

   Object getKey();
}
