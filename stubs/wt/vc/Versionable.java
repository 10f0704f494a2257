// Stand-in for the platform's Versionable: keeps only the members this project calls.
package wt.vc;

import java.util.*;

public interface Versionable extends wt.fc.Persistable {
}
