// Stand-in for the platform's StructureElement: keeps only the members this project calls.
package com.lorlevik.core.foundation.struct.common.element;

import java.util.*;

public interface StructureElement {
   com.lorlevik.core.meta.type.common.TypeInstance getObjectTypeInstance();
}
