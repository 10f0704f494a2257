// Stand-in for the platform's WTPartDescribeLink: keeps only the members this project calls.
package wt.part;

import java.util.*;

public interface WTPartDescribeLink {
   Object getDescribedBy();
   Object getRoleBObject();
}
