// Stand-in for the platform's EPMBuildRule: keeps only the members this project calls.
package wt.epm.build;

import java.util.*;

public interface EPMBuildRule {
}
