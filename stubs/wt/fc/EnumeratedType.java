// Stand-in for the platform's EnumeratedType: keeps only the members this project calls. Values
// are serializable; each read back resolves to the one value of its class with that text.
package wt.fc;

import java.util.*;

public interface EnumeratedType extends java.io.Serializable {
   String getDisplay(Locale a0);
   String getDisplay();
   boolean isSelectable();
}
