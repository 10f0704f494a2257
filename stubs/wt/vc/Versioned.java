// Stand-in for the platform's Versioned: keeps only the members this project calls.
package wt.vc;

import java.util.*;

public interface Versioned {
}
