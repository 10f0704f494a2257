// Stand-in for the platform's WCTypeIdentifier: a type named by class name ("WCTYPE|<class>"; a
// soft type appends "|<subtype>"). Descent is class assignability when both classes load.
package com.lorlevik.core.meta.common.impl;

import com.lorlevik.core.meta.common.TypeIdentifier;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;

public class WCTypeIdentifier implements TypeIdentifier {
   public static final String PREFIX = "WCTYPE|";

   private final String typename;

   public WCTypeIdentifier(Object typename) {
      String name = String.valueOf(typename);
      this.typename = name.startsWith(PREFIX) ? name.substring(PREFIX.length()) : name;
   }

   public static WCTypeIdentifier forClass(Class type) {
      return new WCTypeIdentifier(type.getName());
   }

   public String getTypename() {
      return typename;
   }

   public String toExternalForm() {
      return PREFIX + typename;
   }

   public TypeInstanceIdentifier newTypeInstanceIdentifier() {
      return new WCTypeInstanceIdentifier(this, new NewInstanceIdentifier());
   }

   public TypeInstanceIdentifier newTypeInstanceIdentifier(Object instanceIdentifier) {
      if (instanceIdentifier == null) {
         return newTypeInstanceIdentifier();
      }
      return new WCTypeInstanceIdentifier(this, (com.lorlevik.core.meta.common.InstanceIdentifier) instanceIdentifier);
   }

   public String getClassnameFromTypename() {
      int bar = typename.indexOf('|');
      return bar < 0 ? typename : typename.substring(0, bar);
   }

   public boolean isSoftType() {
      return typename.indexOf('|') >= 0;
   }

   public Class getTypeClass() {
      try {
         return Class.forName(getClassnameFromTypename());
      } catch (ClassNotFoundException | LinkageError e) {
         return null;
      }
   }

   public boolean isDescendedFrom(Object other) {
      if (other instanceof com.lorlevik.core.meta.common.AssociationTypeIdentifier) {
         other = ((com.lorlevik.core.meta.common.AssociationTypeIdentifier) other).getTail();
      }
      if (!(other instanceof WCTypeIdentifier)) {
         return false;
      }
      WCTypeIdentifier ancestor = (WCTypeIdentifier) other;
      if (typename.equals(ancestor.typename) || typename.startsWith(ancestor.typename + "|")) {
         return true;
      }
      if (ancestor.isSoftType()) {
         return false;
      }
      Class mine = getTypeClass();
      Class theirs = ancestor.getTypeClass();
      return mine != null && theirs != null && theirs.isAssignableFrom(mine);
   }

   public boolean isEquivalentTypeIdentifier(Object other) {
      if (other instanceof com.lorlevik.core.meta.common.AssociationTypeIdentifier) {
         other = ((com.lorlevik.core.meta.common.AssociationTypeIdentifier) other).getTail();
      }
      return other instanceof WCTypeIdentifier && ((WCTypeIdentifier) other).typename.equals(typename);
   }

   @Override
   public boolean equals(Object other) {
      return other instanceof WCTypeIdentifier && ((WCTypeIdentifier) other).typename.equals(typename);
   }

   @Override
   public int hashCode() {
      return typename.hashCode();
   }

   @Override
   public String toString() {
      return toExternalForm();
   }
}
