// Stand-in for the platform's ChoiceMappableChoiceLink: a choice set on a part or usage link (role
// A "choiceMappable") pointing at the choice's master (role B "choiceMaster"); included, or
// excluded when the exclude flag is set.
package com.lorlevik.windchill.option.model;

public class ChoiceMappableChoiceLink extends wt.fc.Link {
   private boolean exclude;

   public ChoiceMappableChoiceLink() {
      super("choiceMappable", "choiceMaster");
   }

   public Object getChoiceMaster() {
      return getRoleBObject();
   }

   public boolean isExclude() {
      return exclude;
   }

   public static ChoiceMappableChoiceLink newChoiceMappableChoiceLink(wt.option.ChoiceMappable choiceMappable, Choice choice) {
      ChoiceMappableChoiceLink link = new ChoiceMappableChoiceLink();
      link.setRoleAObject(choiceMappable);
      link.setRoleBObject(choice.getMaster());
      return link;
   }

   public void setExclude(boolean exclude) throws wt.util.WTPropertyVetoException {
      this.exclude = exclude;
   }
}
