// Stand-in for the platform's PathOccurrenceMasterContext: keeps only the members this project calls.
package wt.occurrence;

import java.util.*;

public interface PathOccurrenceMasterContext extends wt.vc.Mastered {
}
