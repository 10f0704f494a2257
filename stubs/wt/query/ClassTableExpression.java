// Stand-in for the platform's ClassTableExpression: keeps only the members this project calls.
package wt.query;

import java.util.*;

public interface ClassTableExpression {
   void setIncludedInterfaces(List<Class> a0);
}
