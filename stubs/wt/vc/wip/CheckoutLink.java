// Stand-in for the platform's CheckoutLink: keeps only the members this project calls.
package wt.vc.wip;

import java.util.*;

public interface CheckoutLink {
   wt.part.WTPartUsageLink getWorkingCopy();
}
