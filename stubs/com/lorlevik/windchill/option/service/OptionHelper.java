// Stand-in for the platform's OptionHelper: keeps only the members this project calls.
package com.lorlevik.windchill.option.service;

import java.util.*;

public class OptionHelper {
   public static OptionHelper.ServiceApi service;

   public static interface ServiceApi {
      OptionHelper.ServiceApi.AssignedOptionSetApi getAssignedOptionSet(wt.fc.WTReference a0, Object a1);
      wt.fc.collections.WTValuedMap getOptionForChoices(wt.fc.collections.WTSet a0);
      com.lorlevik.windchill.option.model.Option getOptionForChoice(com.lorlevik.windchill.option.model.Choice a0) throws wt.util.WTException;
      wt.fc.QueryResult getChoices(com.lorlevik.windchill.option.model.OptionSet a0, Object a1, boolean a2);
      wt.fc.collections.WTValuedMap getOptionForChoices(wt.fc.collections.WTHashSet a0);
      com.lorlevik.windchill.option.model.Choice getLatestChoiceFromChoiceMaster(Object a0);

      public static interface AssignedOptionSetApi {
         com.lorlevik.windchill.option.model.OptionSet getOptionSet();
      }
   }
}
