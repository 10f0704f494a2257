// Stand-in for the platform's Structure2: keeps only the members this project calls.
package com.lorlevik.wvs.server.util;

import java.util.*;

public interface Structure2 {
   Structure2.Comp getRootComp();
   Structure2.CompInst getRootCompInst();
   Map getFileMap();

   public static interface Comp {
      Object[] bbox = null;
      List childInsts = null;
      String name = null;
      String shape = null;
      Hashtable getProperties();
      Iterator<Structure2.CompInst> children();
   }

   public static interface CompInst {
      Structure2.Comp child = null;
      double[] orientation = null;
      Hashtable properties = null;
      double[] translation = null;
   }
}
