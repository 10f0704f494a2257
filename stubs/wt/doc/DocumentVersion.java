// Stand-in for the platform's DocumentVersion: keeps only the members this project calls.
package wt.doc;

import java.util.*;

public interface DocumentVersion {
}
