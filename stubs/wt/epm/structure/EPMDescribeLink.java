// Stand-in for the platform's EPMDescribeLink: keeps only the members this project calls.
package wt.epm.structure;

import java.util.*;

public class EPMDescribeLink extends wt.fc.WTObject implements wt.fc.Persistable {
   public static EPMDescribeLink newEPMDescribeLink(wt.part.WTPart a0, wt.epm.EPMDocument a1) {
      throw new UnsupportedOperationException("stand-in: EPMDescribeLink.newEPMDescribeLink");
   }
}
