// Stand-in for the platform's StructureElement: an element of an expanded structure, carrying the
// type instance of the object (or path) it stands for.
package com.lorlevik.core.foundation.struct.common.element;

public interface StructureElement {
   com.lorlevik.core.meta.type.common.TypeInstance getObjectTypeInstance();
}
