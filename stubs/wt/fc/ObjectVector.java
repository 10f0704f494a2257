// Stand-in for the platform's ObjectVector: the vector of objects behind a QueryResult.
package wt.fc;

import java.util.Vector;

public class ObjectVector {
   private final Vector vector;

   public ObjectVector(Vector vector) {
      this.vector = vector;
   }

   public ObjectVector() {
      this(new Vector());
   }

   public void addElement(Object element) {
      vector.addElement(element);
   }

   public boolean contains(Object element) {
      return vector.contains(element);
   }

   public Vector getVector() {
      return vector;
   }
}
