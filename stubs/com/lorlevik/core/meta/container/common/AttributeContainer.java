// Stand-in for the platform's AttributeContainer: keeps only the members this project calls.
package com.lorlevik.core.meta.container.common;

import java.util.*;

public interface AttributeContainer {
   Object getIdentifier();
}
