// Stand-in for the platform's VersionInfo: the version identifier of a versioned object.
package wt.vc;

public class VersionInfo {
   private final VersionIdentifier identifier;

   public VersionInfo(VersionIdentifier identifier) {
      this.identifier = identifier;
   }

   public VersionIdentifier getIdentifier() {
      return identifier;
   }
}
