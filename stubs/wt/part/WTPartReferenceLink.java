// Stand-in for the platform's WTPartReferenceLink: keeps only the members this project calls.
package wt.part;

import java.util.*;

public interface WTPartReferenceLink {
   wt.vc.Mastered getReferences();
}
