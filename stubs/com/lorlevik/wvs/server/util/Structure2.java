// Stand-in for the platform's Structure2: a product structure read for visualization: a tree of
// components (Comp) joined by placed instances (CompInst), and the map of the structure's files.
package com.lorlevik.wvs.server.util;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public interface Structure2 {
   Structure2.Comp getRootComp();
   Structure2.CompInst getRootCompInst();
   /** Shape file name to "<content id> <holder id>". */
   Map getFileMap();

   /** A component: its name, shape file, bounding box, properties and the instances of its children. */
   public static class Comp {
      public Object[] bbox;
      public List childInsts = new ArrayList();
      public String name;
      public String shape;
      private final Hashtable properties = new Hashtable();

      public Hashtable getProperties() {
         return properties;
      }

      public Iterator<Structure2.CompInst> children() {
         return childInsts.iterator();
      }
   }

   /**
    * One placed instance of a child component: the orientation is the 3x3 rotation read column by
    * column, the translation the offset; null when the instance has no position.
    */
   public static class CompInst {
      public Structure2.Comp child;
      public double[] orientation;
      public Hashtable properties = new Hashtable();
      public double[] translation;
   }
}
