// Stand-in for the platform's QuerySpec: a query over the in-memory store (from-clause entries,
// select list, where clause with AND/OR/NOT/parentheses, order by, distinct), evaluated by
// PersistenceHelper.manager.find and PersistenceServerHelper.manager.query.
package wt.query;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QuerySpec implements wt.pds.StatementSpec {
   static final String AND = "AND";
   static final String OR = "OR";
   static final String NOT = "NOT";
   static final String OPEN = "(";
   static final String CLOSE = ")";

   /** A where-clause element with the from-clause indices it is appended for. */
   static final class Bound {
      final Object item;
      final int[] indices;

      Bound(Object item, int[] indices) {
         this.item = item;
         this.indices = indices == null ? new int[0] : indices.clone();
      }
   }

   private final FromClause fromClause = new FromClause();
   /** Integer (a selected from-clause entry) or Bound (a ColumnExpression). */
   private final List<Object> selects = new ArrayList<Object>();
   /** Connector strings (AND, OR, NOT, parentheses) and Bound conditions. */
   private final List<Object> where = new ArrayList<Object>();
   private final List<Bound> orderBys = new ArrayList<Bound>();
   private final boolean targetQuery;
   private boolean distinct;
   private boolean useBind;
   private boolean advancedQueryEnabled;

   /**
    * A query for objects of one class (index 0, subclasses included); it returns the objects
    * themselves.
    */
   public QuerySpec(Class targetClass) throws wt.occurrence.OccurrenceException, QueryException {
      if (targetClass == null) {
         throw new QueryException("QuerySpec without target class");
      }
      appendClassList(targetClass, true);
      targetQuery = true;
   }

   /**
    * An empty query to build with appendClassList/appendSelect; each row it returns is an
    * Object[] holding the selected entries and values in the order they were appended.
    */
   public QuerySpec() {
      targetQuery = false;
   }

   public void setUseBind(boolean useBind) throws wt.occurrence.OccurrenceException, QueryException, wt.util.WTPropertyVetoException {
      // The flag is stored but never read, so it changes nothing here; on the platform it decides
      // whether the generated SQL uses bind variables.
      this.useBind = useBind;
   }

   public void setAdvancedQueryEnabled(boolean enabled) {
      advancedQueryEnabled = enabled;
   }

   public boolean isAdvancedQueryEnabled() {
      return advancedQueryEnabled;
   }

   public void setDistinct(boolean distinct) {
      this.distinct = distinct;
   }

   public boolean isDistinct() {
      return distinct;
   }

   /** Whether every class entry includes the stored objects of subclasses (the default). */
   public void setDescendantQuery(boolean descendants) throws wt.occurrence.OccurrenceException, QueryException {
      for (TableExpression table : fromClause.entries()) {
         if (table instanceof ClassTableExpression) {
            ((ClassTableExpression) table).setDescendantsIncluded(descendants);
         }
      }
   }

   public void setDescendantsIncluded(boolean descendants, int fromIndex) throws QueryException {
      classTable(fromIndex).setDescendantsIncluded(descendants);
   }

   /** Adds a class to the from clause and, when selectable, to the select list; returns its index. */
   public int appendClassList(Class type, boolean selectable) throws QueryException {
      if (type == null) {
         throw new QueryException("appendClassList without class");
      }
      int index = fromClause.add(new ClassTableExpression(type));
      if (selectable) {
         selects.add(Integer.valueOf(index));
      }
      return index;
   }

   /** Same as appendClassList. */
   public int addClassList(Class type, boolean selectable) {
      int index = fromClause.add(new ClassTableExpression(type));
      if (selectable) {
         selects.add(Integer.valueOf(index));
      }
      return index;
   }

   /** Adds a table expression (e.g. NullTableExpression: one empty row) to the from clause. */
   public int appendFrom(TableExpression table) {
      return fromClause.add(table);
   }

   public FromClause getFromClause() {
      return fromClause;
   }

   /** Puts the from-clause entry into the select list, or takes it out. */
   public void setSelect(int fromIndex, boolean selected) {
      Integer entry = Integer.valueOf(fromIndex);
      if (!selected) {
         selects.remove(entry);
      } else if (!selects.contains(entry)) {
         selects.add(entry);
      }
   }

   /** Selects a value read from the from-clause entries at fromIndices (first index used). */
   public void appendSelect(ColumnExpression expression, int[] fromIndices, boolean selectOnly) throws QueryException {
      if (expression == null) {
         throw new QueryException("appendSelect without expression");
      }
      selects.add(new Bound(expression, fromIndices));
   }

   /** Selects a value; a class attribute is read from the first entry of its class. */
   public void appendSelect(ColumnExpression expression, boolean selectOnly) {
      selects.add(new Bound(expression, null));
   }

   /**
    * Appends a condition; its class attributes, left to right, read the entries at fromIndices
    * (the last index serves any further ones; no index: the first entry of the attribute's
    * class). A condition right after another condition is joined with AND.
    */
   public void appendWhere(SearchCondition condition, int[] fromIndices) throws wt.occurrence.OccurrenceException, QueryException {
      if (condition == null) {
         throw new QueryException("appendWhere without condition");
      }
      where.add(new Bound(condition, fromIndices));
   }

   /** Appends EXISTS (subselect). */
   public void appendWhere(ExistsExpression exists, int[] fromIndices) {
      where.add(new Bound(exists, fromIndices));
   }

   public void appendAnd() throws QueryException, wt.util.WTPropertyVetoException {
      where.add(AND);
   }

   public void appendOr() throws QueryException {
      where.add(OR);
   }

   public void appendNot() {
      where.add(NOT);
   }

   public void appendOpenParen() throws QueryException {
      where.add(OPEN);
   }

   public void appendCloseParen() throws QueryException {
      where.add(CLOSE);
   }

   /** Number of conditions in the where clause so far. */
   public int getConditionCount() {
      int count = 0;
      for (Object token : where) {
         count += token instanceof Bound ? 1 : 0;
      }
      return count;
   }

   public void appendOrderBy(OrderBy orderBy, int[] fromIndices) throws QueryException {
      if (orderBy == null) {
         throw new QueryException("appendOrderBy without OrderBy");
      }
      orderBys.add(new Bound(orderBy, fromIndices));
   }

   private ClassTableExpression classTable(int index) throws QueryException {
      if (index < 0 || index >= fromClause.getCount() || !(fromClause.getTableExpressionAt(index) instanceof ClassTableExpression)) {
         throw new QueryException("No class at from-clause index " + index);
      }
      return (ClassTableExpression) fromClause.getTableExpressionAt(index);
   }

   boolean isTargetQuery() {
      return targetQuery;
   }

   List<Object> selects() {
      return Collections.unmodifiableList(selects);
   }

   List<Object> where() {
      return Collections.unmodifiableList(where);
   }

   List<Bound> orderBys() {
      return Collections.unmodifiableList(orderBys);
   }

   @Override
   public String toString() {
      StringBuilder sb = new StringBuilder("SELECT ").append(distinct ? "DISTINCT " : "");
      for (int i = 0; i < selects.size(); i++) {
         Object item = selects.get(i);
         sb.append(i == 0 ? "" : ", ").append(item instanceof Bound ? describe((Bound) item) : "A" + item + ".*");
      }
      sb.append(" FROM ");
      for (int i = 0; i < fromClause.getCount(); i++) {
         sb.append(i == 0 ? "" : ", ").append(fromClause.getTableExpressionAt(i)).append(" A").append(i);
      }
      if (!where.isEmpty()) {
         sb.append(" WHERE");
         for (Object token : where) {
            sb.append(' ').append(token instanceof Bound ? describe((Bound) token) : token);
         }
      }
      for (int i = 0; i < orderBys.size(); i++) {
         sb.append(i == 0 ? " ORDER BY " : ", ").append(describe(orderBys.get(i)));
      }
      return sb.toString();
   }

   private static String describe(Bound bound) {
      StringBuilder sb = new StringBuilder().append(bound.item);
      if (bound.indices.length > 0) {
         sb.append(" @A");
         for (int i = 0; i < bound.indices.length; i++) {
            sb.append(i == 0 ? "" : ",A").append(bound.indices[i]);
         }
      }
      return sb.toString();
   }
}
