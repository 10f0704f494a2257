// Stand-in for the platform's Mastered: keeps only the members this project calls.
package wt.vc;

import java.util.*;

public interface Mastered extends wt.fc.Persistable {
}
