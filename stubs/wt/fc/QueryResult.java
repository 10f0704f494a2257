// Stand-in for the platform's QueryResult: an enumeration over the objects a query or navigation found.
package wt.fc;

import java.util.Collection;
import java.util.Vector;

/**
 * Enumerates the vector by position; reset rewinds it, and appended elements become reachable.
 */
public class QueryResult {
   private final ObjectVector objects;
   private int position;

   public QueryResult(ObjectVector objects) {
      this.objects = objects;
   }

   public QueryResult() {
      this(new ObjectVector());
   }

   public QueryResult(Collection objects) {
      this(new ObjectVector(new Vector(objects)));
   }

   public boolean hasMoreElements() {
      return position < objects.getVector().size();
   }

   public Object nextElement() {
      return objects.getVector().get(position++);
   }

   public int size() {
      return objects.getVector().size();
   }

   public ObjectVector getObjectVectorIfc() {
      return objects;
   }

   public void reset() {
      position = 0;
   }

   public void append(ObjectVector more) {
      objects.getVector().addAll(more.getVector());
   }
}
