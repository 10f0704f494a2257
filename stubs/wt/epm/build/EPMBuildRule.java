// Stand-in for the platform's EPMBuildRule: the stored link from a CAD document (role A,
// "buildSource") to the part it builds (role B, "buildTarget"), which makes the document the
// part's owner CAD document.
package wt.epm.build;

import wt.fc.Persistable;

public class EPMBuildRule extends wt.fc.Link {
   public EPMBuildRule() {
      super("buildSource", "buildTarget");
   }

   public static EPMBuildRule newEPMBuildRule(Persistable buildSource, Persistable buildTarget) {
      EPMBuildRule rule = new EPMBuildRule();
      rule.setRoleAObject(buildSource);
      rule.setRoleBObject(buildTarget);
      return rule;
   }

   public Persistable getBuildSource() {
      return getRoleAObject();
   }

   public Persistable getBuildTarget() {
      return getRoleBObject();
   }
}
