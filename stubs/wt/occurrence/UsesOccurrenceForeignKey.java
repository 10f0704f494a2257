// Stand-in for the platform's UsesOccurrenceForeignKey: keeps only the members this project calls.
package wt.occurrence;

import java.util.*;

public interface UsesOccurrenceForeignKey {
   wt.fc.ObjectIdentifier getUsesId();
}
