// Stand-in for the platform's IteratedDescribeLink: keeps only the members this project calls.
package wt.vc.struct;

import java.util.*;

public interface IteratedDescribeLink extends wt.fc.Persistable {
   Object getDescribedBy();
}
