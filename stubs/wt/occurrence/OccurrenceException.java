// Stand-in for the platform's OccurrenceException: keeps only the members this project calls.
package wt.occurrence;

import java.util.*;

public class OccurrenceException extends wt.util.WTException {
}
