// Stand-in for the platform's SearchCondition: one comparison in a where clause, evaluated in
// memory against the objects of the from-clause entries it is appended for.
package wt.query;

import java.util.Arrays;
import java.util.List;

import wt.fc.ObjectIdentifier;

public class SearchCondition implements WhereExpression {
   public static final String EQUAL = "=";
   public static final String NOT_EQUAL = "<>";
   public static final String LESS_THAN = "<";
   public static final String LESS_THAN_OR_EQUAL = "<=";
   public static final String GREATER_THAN = ">";
   public static final String GREATER_THAN_OR_EQUAL = ">=";
   public static final String IN = "IN";
   public static final String NOT_IN = "NOT IN";
   public static final String LIKE = "LIKE";
   public static final String NOT_LIKE = "NOT LIKE";
   public static final String IS_NULL = "IS NULL";
   public static final String NOT_NULL = "IS NOT NULL";
   public static final String IS_TRUE = "IS TRUE";
   public static final String IS_FALSE = "IS FALSE";

   static final List<String> BINARY = Arrays.asList(EQUAL, NOT_EQUAL, LESS_THAN, LESS_THAN_OR_EQUAL,
         GREATER_THAN, GREATER_THAN_OR_EQUAL, IN, NOT_IN, LIKE, NOT_LIKE);
   static final List<String> UNARY = Arrays.asList(IS_NULL, NOT_NULL, IS_TRUE, IS_FALSE);

   private final ColumnExpression left;
   private final String operator;
   private final ColumnExpression right;
   private boolean booleanFlag;

   /**
    * left operator right, e.g. (attribute, "IN", ArrayExpression) or (attribute, "=", attribute)
    * for a join; SQL functions may stand on either side.
    */
   public SearchCondition(ColumnExpression left, String operator, ColumnExpression right) throws QueryException {
      this.left = left;
      this.operator = checkOperator(operator, BINARY);
      this.right = right;
      if (left == null || right == null) {
         throw new QueryException("Missing operand for " + operator);
      }
      if ((IN.equals(this.operator) || NOT_IN.equals(this.operator)) != right instanceof ArrayExpression) {
         throw new QueryException(this.operator + " needs an ArrayExpression on the right, got " + right);
      }
   }

   /** A unary test: IS_NULL, NOT_NULL, IS_TRUE or IS_FALSE. */
   public SearchCondition(ColumnExpression operand, String unaryOperator) throws QueryException {
      this.left = operand;
      this.operator = checkOperator(unaryOperator, UNARY);
      this.right = null;
   }

   /** Attribute IN the ids (or NOT IN when negate is true). */
   public SearchCondition(Class targetClass, String attribute, long[] values, boolean negate)
         throws wt.util.WTPropertyVetoException {
      this.left = ClassAttribute.of(targetClass, attribute);
      this.operator = negate ? NOT_IN : IN;
      this.right = new ArrayExpression(boxed(values));
   }

   /** Attribute IN the ids. */
   public SearchCondition(Class targetClass, String attribute, long[] values) {
      this.left = ClassAttribute.of(targetClass, attribute);
      this.operator = IN;
      this.right = new ArrayExpression(boxed(values));
   }

   public SearchCondition(Class targetClass, String attribute, String operator, ObjectIdentifier value)
         throws wt.occurrence.OccurrenceException, QueryException {
      this(targetClass, attribute, operator, (Object) value);
   }

   public SearchCondition(Class targetClass, String attribute, String operator, long value) throws QueryException {
      this(targetClass, attribute, operator, (Object) Long.valueOf(value));
   }

   public SearchCondition(Class targetClass, String attribute, String operator, String value) throws QueryException {
      this(targetClass, attribute, operator, (Object) value);
   }

   public SearchCondition(Class targetClass, String attribute, String operator, boolean value) throws QueryException {
      this(targetClass, attribute, operator, (Object) Boolean.valueOf(value));
   }

   /**
    * Attribute compared with a constant. Strings match enumerated values by their toString(),
    * numbers match numerically, ObjectIdentifiers match references and objects by id.
    */
   public SearchCondition(Class targetClass, String attribute, String operator, Object value) throws QueryException {
      this(new ClassAttribute(targetClass, attribute), operator,
            value instanceof ColumnExpression ? (ColumnExpression) value : new ConstantExpression(value));
   }

   /**
    * isNull true: attribute IS NULL; false: attribute IS NOT NULL. A Boolean-valued attribute is
    * never null, so on one the flag is compared with the value instead (true: IS TRUE, false: IS
    * FALSE); the explicit form for booleans is (class, attribute, IS_TRUE / IS_FALSE).
    */
   public SearchCondition(Class targetClass, String attribute, boolean isNull) throws QueryException {
      this(new ClassAttribute(targetClass, attribute), isNull ? IS_NULL : NOT_NULL);
      booleanFlag = true;
   }

   /** A unary test on an attribute: IS_NULL, NOT_NULL, IS_TRUE or IS_FALSE. */
   public SearchCondition(Class targetClass, String attribute, String unaryOperator) throws QueryException {
      this(new ClassAttribute(targetClass, attribute), unaryOperator);
   }

   /** Join: the attribute of the first entry equals the attribute of the second. */
   public SearchCondition(Class leftClass, String leftAttribute, Class rightClass, String rightAttribute) {
      this.left = ClassAttribute.of(leftClass, leftAttribute);
      this.operator = EQUAL;
      this.right = ClassAttribute.of(rightClass, rightAttribute);
   }

   private static Long[] boxed(long[] values) {
      Long[] result = new Long[values == null ? 0 : values.length];
      for (int i = 0; i < result.length; i++) {
         result[i] = Long.valueOf(values[i]);
      }
      return result;
   }

   private static String checkOperator(String operator, List<String> allowed) throws QueryException {
      String normal = operator == null ? "" : operator.trim().toUpperCase().replaceAll("\\s+", " ");
      if ("!=".equals(normal)) {
         normal = NOT_EQUAL;
      } else if ("NOT_NULL".equals(normal) || "IS_NOT_NULL".equals(normal)) {
         normal = NOT_NULL;
      } else if (normal.indexOf('_') > 0) {
         normal = normal.replace('_', ' ');
      }
      if (!allowed.contains(normal)) {
         throw new QueryException("Unsupported operator '" + operator + "', expected one of " + allowed);
      }
      return normal;
   }

   public ColumnExpression getLeft() {
      return left;
   }

   public String getOperator() {
      return operator;
   }

   /** Whether a Boolean value is compared with the (Class, String, boolean) constructor's flag. */
   boolean isBooleanFlag() {
      return booleanFlag;
   }

   /** Null for the unary operators. */
   public ColumnExpression getRight() {
      return right;
   }

   @Override
   public String toString() {
      return left + " " + operator + (right == null ? "" : " " + right);
   }
}
