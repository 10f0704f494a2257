// Stand-in for the platform's ObjectElement: an object of an expanded structure, with the number
// of children found below it and whether its expansion was cut short (with a message).
package com.lorlevik.core.foundation.struct.common.element;

public interface ObjectElement {
   int getHasChildren();

   void setHasChildren(int count);

   boolean isPartiallyExpanded();

   void setPartiallyExpanded(boolean partiallyExpanded);

   String getPartiallyExpandedMessage();

   void setPartiallyExpandedMessage(String message);
}
