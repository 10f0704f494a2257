// Stand-in for the platform's assignment of an option set (role A) to a part master (role B, the
// configurable product).
package com.lorlevik.windchill.option.model;

public class OptionSetAssignment extends wt.fc.Link {
   public OptionSetAssignment() {
      super("optionSet", "assignedTo");
   }

   public static OptionSetAssignment newOptionSetAssignment(OptionSet optionSet, wt.part.WTPartMaster master) {
      OptionSetAssignment assignment = new OptionSetAssignment();
      assignment.setRoleAObject(optionSet);
      assignment.setRoleBObject(master);
      return assignment;
   }
}
