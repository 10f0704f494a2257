/*
 * Builds and saves option-model objects through PersistenceHelper.manager for the tests, returning
 * each saved object cast back to its type. Choices are made on a freshly saved ChoiceMaster of
 * their option, an option set is tied to a root part by an assignment on the part's master, and a
 * link marks a choice as included in or excluded from a choice-mappable object.
 */
package com.lorlevik.core.foundation.associativity.server.impl;

import com.lorlevik.windchill.option.model.Choice;
import com.lorlevik.windchill.option.model.ChoiceMappableChoiceLink;
import com.lorlevik.windchill.option.model.ChoiceMaster;
import com.lorlevik.windchill.option.model.Option;
import com.lorlevik.windchill.option.model.OptionSet;
import com.lorlevik.windchill.option.model.OptionSetAssignment;

import wt.fc.PersistenceHelper;
import wt.option.ChoiceMappable;
import wt.part.WTPart;

/** Options, choices, option sets and choice links in the stand-in store (after a BomFixture). */
class OptionFixture {
   Option option(String name) throws Exception {
      return (Option) PersistenceHelper.manager.save(Option.newOption(name));
   }

   Choice choice(Option option, String name) throws Exception {
      // A new master is built and saved on every call, and the Choice is built on that saved
      // master.
      ChoiceMaster master = (ChoiceMaster) PersistenceHelper.manager.save(ChoiceMaster.newChoiceMaster(option, name));
      return (Choice) PersistenceHelper.manager.save(Choice.newChoice(master));
   }

   OptionSet assign(WTPart root, Option... options) throws Exception {
      // Every set gets the same name, whichever options it holds.
      OptionSet set = (OptionSet) PersistenceHelper.manager.save(OptionSet.newOptionSet("Set", options));
      // The assignment is made on the root's master rather than on this iteration.
      PersistenceHelper.manager.save(OptionSetAssignment.newOptionSetAssignment(set, root.getMaster()));
      return set;
   }

   ChoiceMappableChoiceLink link(ChoiceMappable on, Choice choice, boolean exclude) throws Exception {
      ChoiceMappableChoiceLink link = ChoiceMappableChoiceLink.newChoiceMappableChoiceLink(on, choice);
      // The flag is set before the save so that the stored link carries it.
      link.setExclude(exclude);
      return (ChoiceMappableChoiceLink) PersistenceHelper.manager.save(link);
   }
}
