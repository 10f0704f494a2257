// Stand-in for the platform's OccurrenceableLink: keeps only the members this project calls.
package wt.occurrence;

import java.util.*;

public interface OccurrenceableLink extends wt.fc.ObjectToObjectLink {
   wt.fc.ObjectReference getRoleBObjectRef();
}
