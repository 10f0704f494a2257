// Stand-in for the platform's LinkElement: keeps only the members this project calls.
package com.lorlevik.core.foundation.struct.common.element;

import java.util.*;

public interface LinkElement {
   com.lorlevik.core.meta.type.common.TypeInstance getObjectTypeInstance();
   Object getParentElementATI();
   Object getChildElement();
}
