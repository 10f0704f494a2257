// Stand-in for the platform's QuerySpec: keeps only the members this project calls.
package wt.query;

import java.util.*;

public class QuerySpec implements wt.pds.StatementSpec {
   public QuerySpec(Class a0) throws wt.occurrence.OccurrenceException, QueryException {
   }
   public QuerySpec() {
   }
   public void setUseBind(boolean a0) throws wt.occurrence.OccurrenceException, QueryException, wt.util.WTPropertyVetoException {
      throw new UnsupportedOperationException("stand-in: QuerySpec.setUseBind");
   }
   public void appendAnd() throws QueryException, wt.util.WTPropertyVetoException {
      throw new UnsupportedOperationException("stand-in: QuerySpec.appendAnd");
   }
   public void setAdvancedQueryEnabled(boolean a0) {
      throw new UnsupportedOperationException("stand-in: QuerySpec.setAdvancedQueryEnabled");
   }
   public Object appendFrom(NullTableExpression a0) {
      throw new UnsupportedOperationException("stand-in: QuerySpec.appendFrom");
   }
   public int appendClassList(Class a0, boolean a1) throws QueryException {
      throw new UnsupportedOperationException("stand-in: QuerySpec.appendClassList");
   }
   public void appendOr() throws QueryException {
      throw new UnsupportedOperationException("stand-in: QuerySpec.appendOr");
   }
   public void setDescendantQuery(boolean a0) throws wt.occurrence.OccurrenceException, QueryException {
      throw new UnsupportedOperationException("stand-in: QuerySpec.setDescendantQuery");
   }
   public void setDescendantsIncluded(boolean a0, int a1) throws QueryException {
      throw new UnsupportedOperationException("stand-in: QuerySpec.setDescendantsIncluded");
   }
   public void appendOpenParen() throws QueryException {
      throw new UnsupportedOperationException("stand-in: QuerySpec.appendOpenParen");
   }
   public void appendCloseParen() throws QueryException {
      throw new UnsupportedOperationException("stand-in: QuerySpec.appendCloseParen");
   }
   public void appendNot() {
      throw new UnsupportedOperationException("stand-in: QuerySpec.appendNot");
   }
   public int addClassList(Class a0, boolean a1) {
      throw new UnsupportedOperationException("stand-in: QuerySpec.addClassList");
   }
   public QuerySpec.FromClauseApi getFromClause() {
      throw new UnsupportedOperationException("stand-in: QuerySpec.getFromClause");
   }
   public void appendWhere(SearchCondition a0, int[] a1) throws wt.occurrence.OccurrenceException, QueryException {
      throw new UnsupportedOperationException("stand-in: QuerySpec.appendWhere");
   }
   public void setDistinct(boolean a0) {
      throw new UnsupportedOperationException("stand-in: QuerySpec.setDistinct");
   }
   public void appendSelect(ClassAttribute a0, int[] a1, boolean a2) throws QueryException {
      throw new UnsupportedOperationException("stand-in: QuerySpec.appendSelect");
   }
   public void appendSelect(ConstantExpression a0, boolean a1) {
      throw new UnsupportedOperationException("stand-in: QuerySpec.appendSelect");
   }
   public void setSelect(Object a0, boolean a1) {
      throw new UnsupportedOperationException("stand-in: QuerySpec.setSelect");
   }
   public void appendSelect(KeywordExpression a0, boolean a1) {
      throw new UnsupportedOperationException("stand-in: QuerySpec.appendSelect");
   }
   public void appendWhere(ExistsExpression a0, int[] a1) {
      throw new UnsupportedOperationException("stand-in: QuerySpec.appendWhere");
   }
   public void appendSelect(ClassAttribute a0, boolean a1) {
      throw new UnsupportedOperationException("stand-in: QuerySpec.appendSelect");
   }
   public void appendOrderBy(OrderBy a0, int[] a1) throws QueryException {
      throw new UnsupportedOperationException("stand-in: QuerySpec.appendOrderBy");
   }

   public static interface FromClauseApi {
      Object getTableExpressionAt(int a0);
   }
}
