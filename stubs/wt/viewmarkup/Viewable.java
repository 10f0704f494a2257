// Stand-in for the platform's Viewable: keeps only the members this project calls.
package wt.viewmarkup;

import java.util.*;

public interface Viewable extends wt.fc.Persistable {
}
