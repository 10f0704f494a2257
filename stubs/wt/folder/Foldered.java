// Stand-in for the platform's Foldered: keeps only the members this project calls.
package wt.folder;

import java.util.*;

public interface Foldered {
   Object getFolderPath();
   void setFolderingInfo(Object a0);
}
