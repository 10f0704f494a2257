// Stand-in for the platform's TypeFilter: decides whether an object's class passes, by a list of
// included classes (subclasses pass too). A filter built with no class lets everything pass.
package com.lorlevik.windchill.baseserver.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import wt.fc.WTReference;

public class TypeFilter implements Serializable {
   private static final long serialVersionUID = 1L;

   private final List<Class> included;

   private TypeFilter(List<Class> included) {
      this.included = included;
   }

   /** Lets instances of the given classes (and their subclasses) pass; no class lets all pass. */
   public static TypeFilter includeAll(Class... classes) {
      List<Class> list = new ArrayList<Class>();
      if (classes != null) {
         for (Class c : classes) {
            if (c != null) {
               list.add(c);
            }
         }
      }
      return new TypeFilter(list);
   }

   public List<Class> getIncludedClasses() {
      return Collections.unmodifiableList(included);
   }

   /** Whether the class passes. A null class passes only a filter that lets everything pass. */
   public boolean accept(Class type) {
      if (included.isEmpty()) {
         return true;
      }
      if (type == null) {
         return false;
      }
      for (Class c : included) {
         if (c.isAssignableFrom(type)) {
            return true;
         }
      }
      return false;
   }

   /** Whether the object passes; a reference is judged by the class of the object it refers to. */
   public boolean accept(Object object) {
      if (object instanceof Class) {
         return accept((Class) object);
      }
      if (object instanceof WTReference) {
         return accept(((WTReference) object).getReferencedClass());
      }
      return accept(object == null ? null : object.getClass());
   }

   @Override
   public String toString() {
      return "TypeFilter" + (included.isEmpty() ? "[all]" : Arrays.toString(included.toArray()));
   }
}
