// Stand-in for the platform's PartGenericStructure: keeps only the members this project calls.
package com.lorlevik.wvs.server.loader;

import java.util.*;

public class PartGenericStructure {
   public static PartGenericStructure SKIP_PROCESS_PATH_CHECK = new PartGenericStructure();
   public static void getPartStructureED(wt.part.WTPart a0, Object a1, Object a2, Object a3, int a4, Object a5, Object a6, com.lorlevik.wvs.server.util.Structure2[] a7, boolean a8, boolean a9, boolean a10, Object a11, Object a12, Object a13) {
      throw new UnsupportedOperationException("stand-in: PartGenericStructure.getPartStructureED");
   }
}
