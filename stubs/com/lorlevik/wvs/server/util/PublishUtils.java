// Stand-in for the platform's PublishUtils: keeps only the members this project calls.
package com.lorlevik.wvs.server.util;

import java.util.*;

public class PublishUtils {
   public static PublishUtils SKIP_ADDING_IBA_PROPERTIES = new PublishUtils();
   public static wt.fc.QueryResult getRepresentations(wt.fc.Persistable a0) {
      throw new UnsupportedOperationException("stand-in: PublishUtils.getRepresentations");
   }
   public static wt.fc.QueryResult getRepresentations(wt.epm.EPMDocument a0) {
      throw new UnsupportedOperationException("stand-in: PublishUtils.getRepresentations");
   }
   public static wt.fc.QueryResult getRepresentations(wt.part.WTPart a0) {
      throw new UnsupportedOperationException("stand-in: PublishUtils.getRepresentations");
   }
   public static wt.representation.Representation getRepresentation(wt.fc.Persistable a0) {
      throw new UnsupportedOperationException("stand-in: PublishUtils.getRepresentation");
   }
   public wt.fc.QueryResult getRepresentations(wt.representation.Representable a0) {
      throw new UnsupportedOperationException("stand-in: PublishUtils.getRepresentations");
   }
}
