// Stand-in for the platform's WTUser: keeps only the members this project calls.
package wt.org;

import java.util.*;

public interface WTUser {
}
