// Stand-in for the platform's choice master: what the iterations of one choice of an option share;
// choice links on parts and usage links point at it.
package com.lorlevik.windchill.option.model;

public class ChoiceMaster extends wt.fc.WTObject {
   private String name;
   private Option option;

   public static ChoiceMaster newChoiceMaster(Option option, String name) {
      ChoiceMaster master = new ChoiceMaster();
      master.option = option;
      master.name = name;
      return master;
   }

   public String getName() {
      return name;
   }

   public Option getOption() {
      return option;
   }

   @Override
   public String getIdentity() {
      return name;
   }
}
