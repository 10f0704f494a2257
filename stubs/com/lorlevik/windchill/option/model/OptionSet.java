// Stand-in for the platform's OptionSet: a stored set of options, assigned to parts through
// OptionSetAssignment; whether choices on parts (items) filter too.
package com.lorlevik.windchill.option.model;

import java.util.ArrayList;
import java.util.List;

public class OptionSet extends wt.fc.WTObject {
   private String name;
   private boolean supportItemChoiceFiltering;
   private final List<Option> options = new ArrayList<Option>();

   public static OptionSet newOptionSet(String name, Option... options) {
      OptionSet set = new OptionSet();
      set.name = name;
      for (Option option : options) {
         set.options.add(option);
      }
      return set;
   }

   public List<Option> getOptions() {
      return options;
   }

   public boolean isSupportItemChoiceFiltering() {
      return supportItemChoiceFiltering;
   }

   public void setSupportItemChoiceFiltering(boolean supportItemChoiceFiltering) {
      this.supportItemChoiceFiltering = supportItemChoiceFiltering;
   }

   @Override
   public String getIdentity() {
      return name;
   }
}
