// Stand-in for the platform's TableExpression: one entry of a query's from clause.
package wt.query;

public interface TableExpression {
}
