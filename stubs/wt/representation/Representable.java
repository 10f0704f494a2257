// Stand-in for the platform's Representable: keeps only the members this project calls.
package wt.representation;

import java.util.*;

public interface Representable {
}
