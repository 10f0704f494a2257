// Stand-in for the platform's EnumeratedType: keeps only the members this project calls.
package wt.fc;

import java.util.*;

public interface EnumeratedType {
   String getDisplay(Locale a0);
   String getDisplay();
   boolean isSelectable();
}
