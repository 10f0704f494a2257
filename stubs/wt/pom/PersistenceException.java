// Stand-in for the platform's PersistenceException: keeps only the members this project calls.
package wt.pom;

import java.util.*;

public class PersistenceException extends wt.util.WTException {
}
