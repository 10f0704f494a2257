// Stand-in for the platform's OptionHelper: option sets assigned to parts (through their master),
// the option of each choice, the choices of an option set and the latest choice of a choice
// master, read from the in-memory store.
package com.lorlevik.windchill.option.service;

import java.util.*;

import com.lorlevik.windchill.option.model.Choice;
import com.lorlevik.windchill.option.model.ChoiceMaster;
import com.lorlevik.windchill.option.model.Option;
import com.lorlevik.windchill.option.model.OptionSet;
import com.lorlevik.windchill.option.model.OptionSetAssignment;

import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.StandardPersistenceManager;
import wt.fc.collections.WTValuedHashMap;

/**
 * Answers option-set, option and choice lookups by scanning the objects kept in the in-memory
 * store, where the platform's service queries its database; the filter arguments and the flag are
 * ignored here.
 */
public class OptionHelper {
   public static OptionHelper.ServiceApi service = new StandardOptionService();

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

   static class StandardOptionService implements ServiceApi {
      /** The option set assigned to the referenced part's master (or object); holds null if none. */
      public AssignedOptionSetApi getAssignedOptionSet(wt.fc.WTReference reference, Object filter) {
         Persistable object = reference == null ? null : reference.getObject();
         if (object instanceof wt.part.WTPart) {
            object = ((wt.part.WTPart) object).getMaster();
         }
         OptionSet found = null;
         if (object != null) {
            for (Persistable p : StandardPersistenceManager.getStore().all(OptionSetAssignment.class)) {
               OptionSetAssignment assignment = (OptionSetAssignment) p;
               if (PersistenceHelper.isEquivalent(assignment.getRoleBObject(), object)) {
                  found = (OptionSet) assignment.getRoleAObject();
               }
            }
         }
         final OptionSet optionSet = found;
         return new AssignedOptionSetApi() {
            public OptionSet getOptionSet() {
               return optionSet;
            }
         };
      }

      public wt.fc.collections.WTValuedMap getOptionForChoices(wt.fc.collections.WTSet choices) {
         WTValuedHashMap map = new WTValuedHashMap();
         Iterator it;
         try {
            it = choices.persistableIterator();
         } catch (wt.util.WTException e) {
            throw new wt.util.WTRuntimeException(e);
         }
         while (it.hasNext()) {
            Object choice = it.next();
            if (choice instanceof Choice) {
               map.put(choice, ((Choice) choice).getMaster().getOption());
            }
         }
         return map;
      }

      public wt.fc.collections.WTValuedMap getOptionForChoices(wt.fc.collections.WTHashSet choices) {
         return getOptionForChoices((wt.fc.collections.WTSet) choices);
      }

      public Option getOptionForChoice(Choice choice) throws wt.util.WTException {
         if (choice == null) {
            throw new wt.util.WTException("No choice");
         }
         return choice.getMaster().getOption();
      }

      /** Rows of one element: the latest choice of each choice master of the set's options. */
      public QueryResult getChoices(OptionSet optionSet, Object filter, boolean flag) {
         List<Object> rows = new ArrayList<Object>();
         if (optionSet != null) {
            for (Persistable p : StandardPersistenceManager.getStore().all(ChoiceMaster.class)) {
               ChoiceMaster master = (ChoiceMaster) p;
               if (optionSet.getOptions().contains(master.getOption())) {
                  Choice latest = getLatestChoiceFromChoiceMaster(master);
                  if (latest != null) {
                     rows.add(new Persistable[] { latest });
                  }
               }
            }
         }
         return new QueryResult(rows);
      }

      /** The choice of the master stored last; null if it has none. */
      public Choice getLatestChoiceFromChoiceMaster(Object master) {
         Choice latest = null;
         for (Persistable p : StandardPersistenceManager.getStore().all(Choice.class)) {
            if (PersistenceHelper.isEquivalent(((Choice) p).getMaster(), (Persistable) master)) {
               latest = (Choice) p;
            }
         }
         return latest;
      }
   }
}
