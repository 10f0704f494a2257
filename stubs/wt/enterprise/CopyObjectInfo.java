// Stand-in for the platform's CopyObjectInfo: keeps only the members this project calls.
package wt.enterprise;

import java.util.*;

public interface CopyObjectInfo {
   RevisionControlled getCopy();
   void setCopy(RevisionControlled a0);
}
