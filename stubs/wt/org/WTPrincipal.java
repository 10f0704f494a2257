// Stand-in for the platform's WTPrincipal: keeps only the members this project calls.
package wt.org;

import java.util.*;

public interface WTPrincipal {
}
