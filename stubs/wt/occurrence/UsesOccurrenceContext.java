// Stand-in for the platform's UsesOccurrenceContext: keeps only the members this project calls.
package wt.occurrence;

import java.util.*;

public interface UsesOccurrenceContext {
}
