// Stand-in for the platform's ChoiceMappable: keeps only the members this project calls.
package wt.option;

import java.util.*;

public interface ChoiceMappable extends wt.fc.Persistable {
}
