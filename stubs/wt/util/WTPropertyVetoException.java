// Stand-in for the platform's WTPropertyVetoException: keeps only the members this project calls.
package wt.util;

import java.util.*;

public class WTPropertyVetoException extends Exception {
}
