// Stand-in for the platform's ObjectElement: keeps only the members this project calls.
package com.lorlevik.core.foundation.struct.common.element;

import java.util.*;

public interface ObjectElement {
   int getHasChildren();
   void setHasChildren(int a0);
   void setPartiallyExpanded(boolean a0);
   void setPartiallyExpandedMessage(String a0);
}
