// Stand-in for the platform's NotAuthorizedException: keeps only the members this project calls.
package wt.access;

import java.util.*;

public interface NotAuthorizedException {
}
