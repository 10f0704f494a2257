// Stand-in for the platform's RepHelper: the download URLs of a representation's files, plain
// strings made from the representation's object id and the visualization pages' directory.
package com.lorlevik.wvs.server.ui;

import com.lorlevik.wvs.common.util.WVSProperties;

public class RepHelper {
   /** The URL of the representation's structure file. */
   public static String getEDFileDownloadURL(String representationId) {
      return download("ed", representationId);
   }

   /** The URL of the representation's structure mapping file. */
   public static String getEDMFileDownloadURL(String representationId) {
      return download("edm", representationId);
   }

   /** The download URL with the file type and object id left as {TYPE} and {OID}. */
   public static String getDownloadURLTemplate() {
      return download("{TYPE}", "{OID}");
   }

   private static String download(String type, String representationId) {
      return WVSProperties.getFullJspDirectory() + "/download.jsp?type=" + type + "&oid=" + representationId;
   }
}
