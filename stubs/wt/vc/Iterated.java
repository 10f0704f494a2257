// Stand-in for the platform's Iterated: keeps only the members this project calls.
package wt.vc;

import java.util.*;

public interface Iterated extends wt.fc.Persistable {
   wt.fc.ObjectReference getMasterReference();
   Mastered getMaster();
   Object getIdentity();
}
