// Stand-in for the platform's DiscreteSet: keeps only the members this project calls.
package com.lorlevik.core.meta.common;

import java.util.*;

public interface DiscreteSet {
   Object[] getElements();
}
