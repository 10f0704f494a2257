// Stand-in for the platform's EnterpriseHelper: keeps only the members this project calls.
package wt.enterprise;

import java.util.*;

public class EnterpriseHelper {
   public static EnterpriseHelper.ServiceApi service;

   public static interface ServiceApi {
      CopyObjectInfo[] newMultiObjectCopy(RevisionControlled[] a0);
      RevisionControlled saveCopy(CopyRules a0, RevisionControlled a1, RevisionControlled a2);
      CopyObjectInfo[] saveMultiObjectCopy(CopyObjectInfo[] a0);
   }
}
