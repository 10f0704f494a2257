// Stand-in for the platform's AbstractValueViewMap: keeps only the members this project calls.
package wt.iba.value.litevalue;

import java.util.*;

public class AbstractValueViewMap {
}
