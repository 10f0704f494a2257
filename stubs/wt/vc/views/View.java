// Stand-in for the platform's View: keeps only the members this project calls.
package wt.vc.views;

import java.util.*;

public interface View extends wt.fc.Persistable {
   Object getIdentity();
   String getName();
   Object getObject();
}
