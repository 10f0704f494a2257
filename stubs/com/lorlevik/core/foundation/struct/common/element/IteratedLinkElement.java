// Stand-in for the platform's IteratedLinkElement: a link from a parent element straight to a
// child iteration element (no master between), with the association types leading to each.
package com.lorlevik.core.foundation.struct.common.element;

import com.lorlevik.core.meta.type.common.TypeInstance;

public class IteratedLinkElement implements LinkElement, java.io.Serializable {
   private static final long serialVersionUID = 1L;

   private TypeInstance objectTypeInstance;
   private ObjectElement parentElement;
   private Object parentElementATI;
   private IteratedStructureObjectElement childElement;
   private Object childElementATI;

   public TypeInstance getObjectTypeInstance() {
      return objectTypeInstance;
   }

   public void setObjectTypeInstance(TypeInstance objectTypeInstance) {
      this.objectTypeInstance = objectTypeInstance;
   }

   public Object getParentElement() {
      return parentElement;
   }

   public void setParentElement(ObjectElement parentElement) {
      this.parentElement = parentElement;
   }

   public Object getParentElementATI() {
      return parentElementATI;
   }

   public void setParentElementATI(Object parentElementATI) {
      this.parentElementATI = parentElementATI;
   }

   public Object getChildElement() {
      return childElement;
   }

   public void setChildElement(IteratedStructureObjectElement childElement) {
      this.childElement = childElement;
   }

   public Object getChildElementATI() {
      return childElementATI;
   }

   public void setChildElementATI(Object childElementATI) {
      this.childElementATI = childElementATI;
   }
}
