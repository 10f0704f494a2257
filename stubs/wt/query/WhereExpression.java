// Stand-in for the platform's WhereExpression: something a query's where clause can hold (a
// search condition or an EXISTS subselect).
package wt.query;

public interface WhereExpression {
}
