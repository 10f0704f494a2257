// Stand-in for the platform's ColumnExpression: a value a query selects, compares or orders by
// (class attribute, constant, array of constants, keyword, SQL function).
package wt.query;

public interface ColumnExpression {
}
