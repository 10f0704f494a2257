// Stand-in for the platform's PathToOccurrence: keeps only the members this project calls.
package wt.occurrence;

import java.util.*;

public interface PathToOccurrence {
   String getOccID();
}
