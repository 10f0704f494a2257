// Stand-in for the platform's ClassAttribute: an attribute path (getter names joined by dots,
// e.g. "masterReference.key.id") read from the object of one from-clause entry.
package wt.query;

public class ClassAttribute implements ColumnExpression {
   private final Class targetClass;
   private final String attribute;

   /**
    * The class only helps find the from-clause entry when no index is given; the value is read
    * from the object of the entry the condition, select or order by is bound to.
    */
   public ClassAttribute(Class targetClass, String attribute) throws QueryException {
      this(targetClass, attribute, true);
      // Only an empty name is rejected here; the platform also rejects a name the class has no
      // attribute for.
      if (this.attribute.isEmpty()) {
         throw new QueryException("Empty attribute name for " + targetClass);
      }
   }

   private ClassAttribute(Class targetClass, String attribute, boolean trimmed) {
      this.targetClass = targetClass;
      this.attribute = attribute == null ? "" : attribute.trim();
   }

   /** For constructors that declare no QueryException; an empty name fails at evaluation. */
   static ClassAttribute of(Class targetClass, String attribute) {
      return new ClassAttribute(targetClass, attribute, true);
   }

   public Class getTargetClass() {
      return targetClass;
   }

   public String getAttribute() {
      return attribute;
   }

   @Override
   public String toString() {
      return (targetClass == null ? "" : targetClass.getSimpleName() + ".") + attribute;
   }
}
