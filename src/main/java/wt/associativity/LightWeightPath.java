package wt.associativity;

import java.util.ArrayList;

/**
 * A light path through a BOM: the type instance identifiers (or uses occurrences) of its levels,
 * from the root down to the leaf. Beside the list operations it offers the Vector-style
 * accessors the callers use.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class LightWeightPath extends ArrayList {
   private static final long serialVersionUID = 1L;

   public LightWeightPath() {
   }

   /** The root level; throws NoSuchElementException when the path is empty. */
   public Object firstElement() {
      // Fails fast rather than returning null, so an empty path is never mistaken for a path whose
      // root is null.
      if (isEmpty()) {
         throw new java.util.NoSuchElementException();
      }
      return get(0);
   }

   /** The leaf level; throws NoSuchElementException when the path is empty. */
   public Object lastElement() {
      if (isEmpty()) {
         throw new java.util.NoSuchElementException();
      }
      return get(size() - 1);
   }

   // Vector-style argument order: the element first, then the index. Levels at and after the index
   // move one place towards the leaf.
   public void insertElementAt(Object element, int index) {
      add(index, element);
   }
}
