// Stand-in for the platform's Folder: keeps only the members this project calls.
package wt.folder;

import java.util.*;

public interface Folder {
}
