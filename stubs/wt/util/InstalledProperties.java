// Stand-in for the platform's InstalledProperties: which optional modules are installed. The
// stand-in installs none unless named in the comma-separated system property
// "wt.util.installedModules".
package wt.util;

public class InstalledProperties {
   public static boolean isInstalled(String module) {
      String installed = System.getProperty("wt.util.installedModules", "");
      for (String name : installed.split(",")) {
         if (name.trim().equals(module)) {
            return true;
         }
      }
      return false;
   }
}
