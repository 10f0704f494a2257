// Stand-in for the platform's LinkElement: the element of a link between a parent element and a
// child element, with the association types that lead to each.
package com.lorlevik.core.foundation.struct.common.element;

public interface LinkElement extends StructureElement {
   com.lorlevik.core.meta.type.common.TypeInstance getObjectTypeInstance();

   Object getParentElement();

   Object getParentElementATI();

   Object getChildElement();

   Object getChildElementATI();
}
