// Stand-in for the platform's NullTableExpression: keeps only the members this project calls.
package wt.query;

import java.util.*;

public class NullTableExpression {
}
