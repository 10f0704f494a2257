// Stand-in helper for the platform's query layer: evaluates a QuerySpec against the objects in
// the in-memory store (nested loops over the from-clause entries, each top-level AND term tested
// as soon as the entries it reads are bound).
package wt.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Without an order by, rows come back in the store's nested-loop order, where a database promises
 * no order at all; with one, rows that tie keep that order, because Collections.sort is stable.
 */
public final class QueryEvaluator {
   private final QuerySpec spec;
   private final List<TableExpression> tables;

   private QueryEvaluator(QuerySpec spec) {
      this.spec = spec;
      this.tables = spec.getFromClause().entries();
   }

   /**
    * The rows of the query: for a QuerySpec(Class) the objects; otherwise one Object[] per row
    * holding the selected entries (objects) and values (numbers as BigDecimal, enumerated values
    * as their toString()) in select order.
    */
   public static List<Object> evaluate(QuerySpec spec) throws QueryException {
      return new QueryEvaluator(spec).run();
   }

   private List<Object> run() throws QueryException {
      int n = tables.size();
      List<List<Object>> candidates = new ArrayList<List<Object>>(n);
      for (TableExpression table : tables) {
         if (table instanceof ClassTableExpression) {
            candidates.add(((ClassTableExpression) table).candidates());
         } else if (table instanceof NullTableExpression) {
            candidates.add(Collections.singletonList(null));
         } else {
            throw new QueryException("Unsupported table expression " + table);
         }
      }
      List<List<Node>> tests = new ArrayList<List<Node>>(n + 1);
      for (int i = 0; i <= n; i++) {
         tests.add(new ArrayList<Node>());
      }
      List<Node> terms = new ArrayList<Node>();
      flattenAnd(new Parser(spec.where()).parse(), terms);
      for (Node term : terms) {
         tests.get(term.maxIndex + 1).add(term);
      }
      List<Object[]> rows = new ArrayList<Object[]>();
      Object[] row = new Object[n];
      if (passes(tests.get(0), row)) {
         join(0, row, candidates, tests, rows);
      }
      sort(rows);
      return project(rows);
   }

   private void join(int k, Object[] row, List<List<Object>> candidates, List<List<Node>> tests, List<Object[]> rows)
         throws QueryException {
      if (k == row.length) {
         rows.add(row.clone());
         return;
      }
      for (Object candidate : candidates.get(k)) {
         row[k] = candidate;
         if (passes(tests.get(k + 1), row)) {
            join(k + 1, row, candidates, tests, rows);
         }
      }
      row[k] = null;
   }

   private static boolean passes(List<Node> nodes, Object[] row) throws QueryException {
      for (Node node : nodes) {
         if (!node.test(row)) {
            return false;
         }
      }
      return true;
   }

   private static void flattenAnd(Node node, List<Node> terms) {
      if (node instanceof And) {
         flattenAnd(((And) node).a, terms);
         flattenAnd(((And) node).b, terms);
      } else if (!(node instanceof True)) {
         terms.add(node);
      }
   }

   private void sort(List<Object[]> rows) throws QueryException {
      if (spec.orderBys().isEmpty()) {
         return;
      }
      final List<Value> keys = new ArrayList<Value>();
      final List<Boolean> descending = new ArrayList<Boolean>();
      for (QuerySpec.Bound bound : spec.orderBys()) {
         OrderBy orderBy = (OrderBy) bound.item;
         keys.add(bind(orderBy.getExpression(), bound.indices, new int[1]));
         descending.add(Boolean.valueOf(orderBy.isDescending()));
      }
      final List<Object[]> sortKeys = new ArrayList<Object[]>(rows.size());
      for (Object[] row : rows) {
         Object[] values = new Object[keys.size() + 1];
         for (int i = 0; i < keys.size(); i++) {
            values[i] = QueryValues.normalize(keys.get(i).get(row));
         }
         values[keys.size()] = row;
         sortKeys.add(values);
      }
      final QueryException[] failure = new QueryException[1];
      Collections.sort(sortKeys, new Comparator<Object[]>() {
         public int compare(Object[] x, Object[] y) {
            for (int i = 0; i < keys.size(); i++) {
               int c;
               if (x[i] == null || y[i] == null) {
                  // nulls sort as the largest values
                  c = x[i] == null ? (y[i] == null ? 0 : 1) : -1;
               } else {
                  try {
                     c = QueryValues.compare(x[i], y[i]);
                  } catch (QueryException e) {
                     failure[0] = e;
                     c = 0;
                  }
               }
               if (c != 0) {
                  return descending.get(i).booleanValue() ? -c : c;
               }
            }
            return 0;
         }
      });
      if (failure[0] != null) {
         throw failure[0];
      }
      rows.clear();
      for (Object[] values : sortKeys) {
         rows.add((Object[]) values[keys.size()]);
      }
   }

   private List<Object> project(List<Object[]> rows) throws QueryException {
      List<Object> selects = spec.selects();
      List<Object> items = new ArrayList<Object>();
      if (selects.isEmpty()) {
         for (int i = 0; i < tables.size(); i++) {
            items.add(Integer.valueOf(i));
         }
      } else {
         for (Object select : selects) {
            if (select instanceof Integer) {
               items.add(select);
            } else {
               QuerySpec.Bound bound = (QuerySpec.Bound) select;
               items.add(bind((ColumnExpression) bound.item, bound.indices, new int[1]));
            }
         }
      }
      boolean objectsOnly = spec.isTargetQuery() && items.size() == 1 && items.get(0) instanceof Integer;
      List<Object> result = new ArrayList<Object>(rows.size());
      Set<List<Object>> seen = spec.isDistinct() ? new LinkedHashSet<List<Object>>() : null;
      for (Object[] row : rows) {
         Object[] out = new Object[items.size()];
         for (int i = 0; i < out.length; i++) {
            Object item = items.get(i);
            out[i] = item instanceof Integer ? row[((Integer) item).intValue()] : QueryValues.column(((Value) item).get(row));
         }
         if (seen != null && !seen.add(Arrays.asList(out))) {
            continue;
         }
         result.add(objectsOnly ? out[0] : out);
      }
      return result;
   }

   /**
    * Turns an expression into a value read from a row. Class attributes take the from-clause
    * indices in the order they appear (cursor[0] counts them); without indices an attribute reads
    * the first entry of its class.
    */
   private Value bind(ColumnExpression expression, int[] indices, int[] cursor) throws QueryException {
      if (expression instanceof ClassAttribute) {
         ClassAttribute attribute = (ClassAttribute) expression;
         int index;
         if (indices.length > 0) {
            index = indices[Math.min(cursor[0]++, indices.length - 1)];
         } else {
            index = entryOf(attribute.getTargetClass());
         }
         if (index < 0 || index >= tables.size()) {
            throw new QueryException("From-clause index " + index + " out of range for " + attribute);
         }
         return new AttributeValue(index, attribute.getAttribute());
      }
      if (expression instanceof ConstantExpression) {
         return new Constant(((ConstantExpression) expression).getValue());
      }
      if (expression instanceof KeywordExpression) {
         return new Constant(null);
      }
      if (expression instanceof ArrayExpression) {
         return new Constant(((ArrayExpression) expression).getValues());
      }
      if (expression instanceof SQLFunction) {
         SQLFunction function = (SQLFunction) expression;
         List<ColumnExpression> arguments = function.getArguments();
         Value[] values = new Value[arguments.size()];
         for (int i = 0; i < values.length; i++) {
            values[i] = bind(arguments.get(i), indices, cursor);
         }
         return new Function(function, values);
      }
      throw new QueryException("Unsupported expression " + expression);
   }

   private int entryOf(Class type) throws QueryException {
      int assignable = -1;
      for (int i = 0; i < tables.size(); i++) {
         if (tables.get(i) instanceof ClassTableExpression) {
            Class tableClass = ((ClassTableExpression) tables.get(i)).getTableClass();
            if (tableClass == type) {
               return i;
            }
            if (assignable < 0 && type != null && (type.isAssignableFrom(tableClass) || tableClass.isAssignableFrom(type))) {
               assignable = i;
            }
         }
      }
      if (assignable < 0 && tables.size() == 1) {
         assignable = 0;
      }
      if (assignable < 0) {
         throw new QueryException("No from-clause entry for " + type);
      }
      return assignable;
   }

   /** Builds the where-clause tree: NOT binds tighter than AND, AND tighter than OR. */
   private final class Parser {
      private final List<Object> tokens;
      private int pos;

      Parser(List<Object> tokens) {
         this.tokens = tokens;
      }

      Node parse() throws QueryException {
         Node node = or();
         if (pos < tokens.size()) {
            throw new QueryException("Unbalanced parentheses in where clause of " + spec);
         }
         return node;
      }

      private Object peek() {
         return pos < tokens.size() ? tokens.get(pos) : null;
      }

      private Node or() throws QueryException {
         Node node = and();
         while (peek() == QuerySpec.OR) {
            pos++;
            node = new Or(node, and());
         }
         return node;
      }

      private Node and() throws QueryException {
         Node node = unary();
         while (true) {
            Object next = peek();
            if (next == QuerySpec.AND) {
               pos++;
            } else if (!(next == QuerySpec.NOT || next == QuerySpec.OPEN || next instanceof QuerySpec.Bound)) {
               return node;
            }
            node = new And(node, unary());
         }
      }

      private Node unary() throws QueryException {
         Object next = peek();
         if (next == QuerySpec.NOT) {
            pos++;
            return new Not(unary());
         }
         if (next == QuerySpec.OPEN) {
            pos++;
            Node node = or();
            // A missing closing parenthesis at the very end of the where clause is accepted here,
            // where SQL would reject the statement.
            if (peek() == QuerySpec.CLOSE) {
               pos++;
            } else if (peek() != null) {
               throw new QueryException("Unbalanced parentheses in where clause of " + spec);
            }
            return node;
         }
         if (next instanceof QuerySpec.Bound) {
            pos++;
            return condition((QuerySpec.Bound) next);
         }
         // nothing to test here (empty parentheses, dangling AND/OR)
         return new True();
      }

      private Node condition(QuerySpec.Bound bound) throws QueryException {
         if (bound.item instanceof ExistsExpression) {
            return new Exists(((ExistsExpression) bound.item).getSubSelect());
         }
         SearchCondition condition = (SearchCondition) bound.item;
         int[] cursor = new int[1];
         Value left = bind(condition.getLeft(), bound.indices, cursor);
         Value right = condition.getRight() == null ? null : bind(condition.getRight(), bound.indices, cursor);
         return new Compare(left, condition.getOperator(), right, condition.isBooleanFlag());
      }
   }

   private abstract static class Value {
      int maxIndex = -1;

      abstract Object get(Object[] row) throws QueryException;
   }

   private static final class AttributeValue extends Value {
      private final int index;
      private final String path;

      AttributeValue(int index, String path) {
         this.index = index;
         this.path = path;
         maxIndex = index;
      }

      /**
       * A wrong attribute name fails only when a row is actually read, so a query over empty
       * tables returns no rows instead of failing, where a database checks column names before it
       * reads any row.
       */
      Object get(Object[] row) throws QueryException {
         return AttributePath.resolve(row[index], path);
      }
   }

   private static final class Constant extends Value {
      private final Object value;

      Constant(Object value) {
         this.value = value;
      }

      Object get(Object[] row) {
         return value;
      }
   }

   private static final class Function extends Value {
      private final SQLFunction function;
      private final Value[] arguments;

      Function(SQLFunction function, Value[] arguments) {
         this.function = function;
         this.arguments = arguments;
         for (Value argument : arguments) {
            maxIndex = Math.max(maxIndex, argument.maxIndex);
         }
      }

      Object get(Object[] row) throws QueryException {
         Object[] values = new Object[arguments.length];
         for (int i = 0; i < values.length; i++) {
            values[i] = QueryValues.normalize(arguments[i].get(row));
         }
         return function.apply(values);
      }
   }

   private abstract static class Node {
      int maxIndex = -1;

      abstract boolean test(Object[] row) throws QueryException;
   }

   private static final class True extends Node {
      boolean test(Object[] row) {
         return true;
      }
   }

   private static final class And extends Node {
      final Node a;
      final Node b;

      And(Node a, Node b) {
         this.a = a;
         this.b = b;
         maxIndex = Math.max(a.maxIndex, b.maxIndex);
      }

      boolean test(Object[] row) throws QueryException {
         return a.test(row) && b.test(row);
      }
   }

   private static final class Or extends Node {
      final Node a;
      final Node b;

      Or(Node a, Node b) {
         this.a = a;
         this.b = b;
         maxIndex = Math.max(a.maxIndex, b.maxIndex);
      }

      boolean test(Object[] row) throws QueryException {
         return a.test(row) || b.test(row);
      }
   }

   private static final class Not extends Node {
      final Node a;

      Not(Node a) {
         this.a = a;
         maxIndex = a.maxIndex;
      }

      boolean test(Object[] row) throws QueryException {
         return !a.test(row);
      }
   }

   /** EXISTS over an uncorrelated subselect, evaluated once. */
   private static final class Exists extends Node {
      private final QuerySpec subSelect;
      private Boolean result;

      Exists(QuerySpec subSelect) {
         this.subSelect = subSelect;
      }

      boolean test(Object[] row) throws QueryException {
         if (result == null) {
            result = Boolean.valueOf(!evaluate(subSelect).isEmpty());
         }
         return result.booleanValue();
      }
   }

   /**
    * One comparison. A null operand fails every comparison (IS NULL / IS NOT NULL aside), and
    * NOT of a failed comparison passes (two-valued logic).
    */
   private static final class Compare extends Node {
      private final Value left;
      private final String operator;
      private final Value right;
      private final boolean booleanFlag;

      Compare(Value left, String operator, Value right, boolean booleanFlag) {
         this.left = left;
         this.operator = operator;
         this.right = right;
         this.booleanFlag = booleanFlag;
         maxIndex = Math.max(left.maxIndex, right == null ? -1 : right.maxIndex);
      }

      boolean test(Object[] row) throws QueryException {
         Object a = QueryValues.normalize(left.get(row));
         if (booleanFlag && a instanceof Boolean) {
            return ((Boolean) a).booleanValue() == SearchCondition.IS_NULL.equals(operator);
         }
         if (SearchCondition.IS_NULL.equals(operator)) {
            return a == null;
         }
         if (SearchCondition.NOT_NULL.equals(operator)) {
            return a != null;
         }
         if (a == null) {
            return false;
         }
         if (SearchCondition.IS_TRUE.equals(operator) || SearchCondition.IS_FALSE.equals(operator)) {
            return QueryValues.isBoolean(a, SearchCondition.IS_TRUE.equals(operator));
         }
         Object b = right.get(row);
         if (SearchCondition.IN.equals(operator) || SearchCondition.NOT_IN.equals(operator)) {
            boolean found = false;
            for (Object value : (List<?>) b) {
               Object normal = QueryValues.normalize(value);
               if (normal != null && QueryValues.equal(a, normal)) {
                  found = true;
                  break;
               }
            }
            // Nulls in the list are skipped, so NOT IN passes when the value is not found; in SQL
            // a null in the list makes NOT IN unknown and drops the row. An empty list gives false
            // for IN and true for NOT IN, where standard SQL does not allow an empty list.
            return found == SearchCondition.IN.equals(operator);
         }
         b = QueryValues.normalize(b);
         if (b == null) {
            return false;
         }
         if (SearchCondition.EQUAL.equals(operator)) {
            return QueryValues.equal(a, b);
         }
         if (SearchCondition.NOT_EQUAL.equals(operator)) {
            return !QueryValues.equal(a, b);
         }
         if (SearchCondition.LIKE.equals(operator)) {
            return QueryValues.like(a, b);
         }
         if (SearchCondition.NOT_LIKE.equals(operator)) {
            return !QueryValues.like(a, b);
         }
         int c = QueryValues.compare(a, b);
         if (SearchCondition.LESS_THAN.equals(operator)) {
            return c < 0;
         }
         if (SearchCondition.LESS_THAN_OR_EQUAL.equals(operator)) {
            return c <= 0;
         }
         if (SearchCondition.GREATER_THAN.equals(operator)) {
            return c > 0;
         }
         return c >= 0;
      }
   }
}
