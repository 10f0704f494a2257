// Stand-in for the platform's ApplicationData: keeps only the members this project calls.
package wt.content;

import java.util.*;

public class ApplicationData {
   public static ApplicationData newApplicationData(wt.representation.Representation a0) {
      throw new UnsupportedOperationException("stand-in: ApplicationData.newApplicationData");
   }
   public void setIntendedForHttpOp(boolean a0) {
      throw new UnsupportedOperationException("stand-in: ApplicationData.setIntendedForHttpOp");
   }
   public void setFileName(String a0) {
      throw new UnsupportedOperationException("stand-in: ApplicationData.setFileName");
   }
   public void setUploadedFromPath(String a0) {
      throw new UnsupportedOperationException("stand-in: ApplicationData.setUploadedFromPath");
   }
   public String getFileName() {
      throw new UnsupportedOperationException("stand-in: ApplicationData.getFileName");
   }
   public void setRole(ContentRoleType a0) {
      throw new UnsupportedOperationException("stand-in: ApplicationData.setRole");
   }
}
