// Stand-in for the platform's SearchCondition: keeps only the members this project calls.
package wt.query;

import java.util.*;

public class SearchCondition {
   public SearchCondition(Class a0, String a1, long[] a2, boolean a3) throws wt.util.WTPropertyVetoException {
   }
   public SearchCondition(Class a0, String a1, long[] a2) {
   }
   public SearchCondition(Class a0, String a1, String a2, wt.fc.ObjectIdentifier a3) throws wt.occurrence.OccurrenceException, QueryException {
   }
   public SearchCondition(Class a0, String a1, String a2, long a3) throws QueryException {
   }
   public SearchCondition(Class a0, String a1, boolean a2) throws QueryException {
   }
   public SearchCondition(Class a0, String a1, String a2, String a3) throws QueryException {
   }
   public SearchCondition(Class a0, String a1, Class a2, String a3) {
   }
   public SearchCondition(ClassAttribute a0, String a1, ArrayExpression a2) throws QueryException {
   }
   public SearchCondition(ClassAttribute a0, String a1, ClassAttribute a2) throws QueryException {
   }
   public SearchCondition() {
   }
}
