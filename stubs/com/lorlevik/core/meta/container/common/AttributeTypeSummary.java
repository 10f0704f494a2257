// Stand-in for the platform's AttributeTypeSummary: keeps only the members this project calls.
package com.lorlevik.core.meta.container.common;

import java.util.*;

public interface AttributeTypeSummary {
   boolean isServerAssigned();
   boolean isEditable();
}
