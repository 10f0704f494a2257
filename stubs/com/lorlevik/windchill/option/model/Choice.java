// Stand-in for the platform's Choice: a stored iteration of a choice master (of one option).
package com.lorlevik.windchill.option.model;

public class Choice extends wt.fc.WTObject {
   private ChoiceMaster master;

   public static Choice newChoice(ChoiceMaster master) {
      Choice choice = new Choice();
      choice.master = master;
      return choice;
   }

   public ChoiceMaster getMaster() {
      return master;
   }

   public Object getName() {
      return master.getName();
   }

   @Override
   public String getIdentity() {
      return master.getName();
   }
}
