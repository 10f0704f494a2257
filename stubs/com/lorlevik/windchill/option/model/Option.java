// Stand-in for the platform's Option: a stored option (a named set of choices); its identity is
// its name.
package com.lorlevik.windchill.option.model;

public class Option extends wt.fc.WTObject {
   private String name;

   public static Option newOption(String name) {
      Option option = new Option();
      option.name = name;
      return option;
   }

   public String getName() {
      return name;
   }

   @Override
   public String getIdentity() {
      return name;
   }
}
