// Stand-in for the platform's VersionControlException: a version control failure.
package wt.vc;

public class VersionControlException extends wt.util.WTException {
   public VersionControlException(String message) {
      super(message);
   }
}
