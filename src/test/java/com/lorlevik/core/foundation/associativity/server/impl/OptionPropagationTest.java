/*
 * Tests that option choices on design-view usage links reach manufacturing-view usage links, both
 * through BOMOptionHelper directly and through remote workers that RemoteWorkerHandler runs by
 * class name with a parameter map. Each test builds a fresh BomFixture with parts in both views,
 * usage and equivalence links, options and choices from OptionFixture, then stored occurrence
 * paths and, where needed, a consumption link between an upstream and a downstream path
 * occurrence. The update worker answers with an array whose slot 0 holds the map of inconsistent
 * options and slot 1 a status string, and the path-information worker answers with a map of flags.
 * The downstream usage's choices are checked as sorted include and exclude sets.
 */
package com.lorlevik.core.foundation.associativity.server.impl;

import static org.junit.Assert.*;

import java.util.*;

import org.junit.Test;

import com.lorlevik.core.foundation.associativity.common.BOMOptionHelper;
import com.lorlevik.core.foundation.filter.common.NavigationCriteriaHolder;
import com.lorlevik.core.foundation.filter.server.NavigationCriteriaHolderServerHelper;
import com.lorlevik.core.meta.common.AssociationIdentifier;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;
import com.lorlevik.core.meta.server.TypeIdentifierUtility;
import com.lorlevik.windchill.option.model.Choice;
import com.lorlevik.windchill.option.model.ChoiceMappableChoiceLink;
import com.lorlevik.windchill.option.model.Option;

import wt.associativity.BomFixture;
import wt.fc.PersistenceHelper;
import wt.filter.NavigationCriteria;
import wt.generic.GenericType;
import wt.option.ChoiceMappable;
import wt.part.PartUsesOccurrence;
import wt.part.WTPart;
import wt.part.WTPartStandardConfigSpec;
import wt.part.WTPartUsageLink;
import wt.vc.views.View;

public class OptionPropagationTest {
   /**
    * Each test assigns this before using any helper, because dynamic and consumeAndUpdateChoices
    * read it.
    */
   BomFixture bom;
   OptionFixture opt = new OptionFixture();

   static NavigationCriteriaHolder criteria(View view) {
      // Criteria with a single standard config spec for the given view, used as the upstream or
      // downstream navigation criteria.
      NavigationCriteria criteria = NavigationCriteria.newNavigationCriteria();
      criteria.setConfigSpecs(Collections.singletonList(WTPartStandardConfigSpec.newWTPartStandardConfigSpec(view)));
      return new NavigationCriteriaHolder(criteria);
   }

   WTPart dynamic(String number, View view) throws Exception {
      WTPart part = bom.part(number, view);
      part.setGenericType(GenericType.DYNAMIC);
      // The generic type is set on the saved part and then written back with modify, so the stored
      // part is the dynamic one.
      return (WTPart) PersistenceHelper.manager.modify(part);
   }

   /** The occurrence path through the usage links given (each with a new stored occurrence). */
   static AssociationIdentifier path(View view, WTPartUsageLink... links) throws Exception {
      List<TypeInstanceIdentifier> occurrences = new ArrayList<TypeInstanceIdentifier>();
      for (WTPartUsageLink link : links) {
         PartUsesOccurrence occ = (PartUsesOccurrence) PersistenceHelper.manager.save(PartUsesOccurrence.newPartUsesOccurrence(link));
         // Each occurrence is inserted at the front, so the list runs from the last link back to
         // the first: for links ul1, ul2 it holds ul2's occurrence, then ul1's.
         occurrences.add(0, TypeIdentifierUtility.getTypeInstanceIdentifier(occ));
      }
      return BOMServerHelper.buildAIFromOccurrenceList(occurrences, NavigationCriteriaHolderServerHelper.getNCServerHolder(criteria(view)));
   }

   /**
    * Groups the object's choice links by their exclude flag under the keys include and exclude,
    * each holding a sorted set of choice-master strings. A key appears only when a link of that
    * kind exists, so an object without links yields an empty map, and the sorted types let two
    * results compare equal regardless of link order.
    */
   static Map<String, Set<String>> choices(ChoiceMappable on) throws Exception {
      Map<String, Set<String>> result = new TreeMap<String, Set<String>>();
      for (Object o : BOMOptionHelper.findChoiceMappableChoiceLinksFromChoiceMappable(on)) {
         ChoiceMappableChoiceLink link = (ChoiceMappableChoiceLink) o;
         String key = link.isExclude() ? "exclude" : "include";
         if (!result.containsKey(key)) {
            result.put(key, new TreeSet<String>());
         }
         result.get(key).add(link.getChoiceMaster().toString());
      }
      return result;
   }

   @Test
   public void choicesAlongTheUpstreamPathReachTheDownstreamUsageAndConflictsAreReported() throws Exception {
      bom = new BomFixture();
      WTPart ua = dynamic("A", bom.design), ub = dynamic("B", bom.design), uc = bom.part("C", bom.design);
      WTPart da = dynamic("A", bom.manufacturing), dc = bom.downstreamOf(uc);
      WTPartUsageLink ul1 = bom.uses(ua, ub), ul2 = bom.uses(ub, uc), dl = bom.uses(da, dc);
      bom.link(ua, da);
      bom.link(uc, dc);
      Option color = opt.option("Color"), size = opt.option("Size");
      // Only the upstream root gets an option set; the downstream root da gets none.
      opt.assign(ua, color, size);
      Choice red = opt.choice(color, "red"), blue = opt.choice(color, "blue"), green = opt.choice(color, "green");
      Choice big = opt.choice(size, "big"), small = opt.choice(size, "small");
      // ul1 includes red and blue; ul2 includes red and excludes small.
      opt.link(ul1, red, false);
      opt.link(ul1, blue, false);
      opt.link(ul2, red, false);
      opt.link(ul2, small, true);

      List<AssociationIdentifier> up = Collections.singletonList(path(bom.design, ul1, ul2));
      List<AssociationIdentifier> down = Collections.singletonList(path(bom.manufacturing, dl));
      // Expected outcome: only red is included on both upstream levels, and ul2's exclusion of
      // small carries over, so dl ends with include {red} and exclude {small} and no option is
      // reported.
      Map<String, String> inconsistent = BOMOptionHelper.propagateOptionsFromEBomToMBom(up, down);

      assertTrue(inconsistent.isEmpty());
      Map<String, Set<String>> expected = new TreeMap<String, Set<String>>();
      expected.put("include", new TreeSet<String>(Arrays.asList("red")));
      expected.put("exclude", new TreeSet<String>(Arrays.asList("small")));
      assertEquals(expected, choices(dl));

      // A choice of the lower level outside those of the upper level leaves nothing allowed.
      opt.link(ul2, green, false);
      // Removes the first link the helper returns for ul2, leaving green on ul2. The expected
      // report relies on this being the red link, so that Color has nothing allowed: green is
      // outside ul1's red and blue.
      PersistenceHelper.manager.delete(new wt.fc.collections.WTArrayList(
            Arrays.asList(BOMOptionHelper.findChoiceMappableChoiceLinksFromChoiceMappable(ul2).get(0))));
      inconsistent = BOMOptionHelper.propagateOptionsFromEBomToMBom(up, down);
      // Inconsistencies are keyed by the downstream child as name(number) and map to the option's
      // name.
      assertEquals(Collections.singletonMap(dc.getName() + "(" + dc.getNumber() + ")", "Color"), inconsistent);
   }

   /**
    * Rebuilds the path's uses occurrences as a part path occurrence rooted at the root part's
    * master, the form the consumption link takes.
    */
   static wt.occurrence.PathOccurrence occurrence(AssociationIdentifier path, WTPart root) throws Exception {
      return wt.associativity.WTAssociativityHelper.buildPathOccurrenceFromUsesOccurrences(wt.part.PartPathOccurrence.class,
            PartUsesOccurrence.class, BOMServerHelper.getPartUsesOccurrencesArray(path), root.getMaster());
   }

   @Test
   public void workerRefreshesConsumedUsagesAndReportsPathsWithoutConsumption() throws Exception {
      bom = new BomFixture();
      WTPart ua = dynamic("A", bom.design), uc = bom.part("C", bom.design);
      WTPart da = dynamic("A", bom.manufacturing), dc = bom.downstreamOf(uc);
      WTPartUsageLink ul = bom.uses(ua, uc), dl = bom.uses(da, dc), other = bom.uses(da, dc);
      bom.link(ua, da);
      bom.link(uc, dc);
      Option color = opt.option("Color");
      opt.assign(ua, color);
      Choice red = opt.choice(color, "red"), blue = opt.choice(color, "blue");
      opt.link(ul, red, false);
      // dl starts with blue, a choice the worker is expected to replace.
      opt.link(dl, blue, false);
      AssociationIdentifier up = path(bom.design, ul), down = path(bom.manufacturing, dl);
      // The consumption link from the upstream path to the downstream path is what lets the worker
      // find dl's upstream source.
      PersistenceHelper.manager.save(wt.associativity.WTAssociativityHelper.service.createConsumptionLink(occurrence(up, ua), occurrence(down, da)));

      HashMap<String, Object> params = new HashMap<String, Object>();
      params.put("PATHS_AI_ARRAY", new AssociationIdentifier[] { down });
      String worker = "com.lorlevik.core.foundation.associativity.server.impl.UpdateUsageOptionChoicesRemoteWorker";
      // With only the paths given and neither criteria holder, the worker returns this status in
      // slot 1 instead of updating.
      assertEquals("EXECUTION_FAILED_NO_RIGHT_PARAMS_PASSED", ((Object[]) com.lorlevik.core.meta.common.RemoteWorkerHandler.handleRemoteWorker(worker, params))[1]);

      params.put("UPSTREAM_NAVIGATION_CRITERIA_HOLDER", criteria(bom.design));
      params.put("DOWNSTREAM_NAVIGATION_CRITERIA_HOLDER", criteria(bom.manufacturing));
      Object[] result = (Object[]) com.lorlevik.core.meta.common.RemoteWorkerHandler.handleRemoteWorker(worker, params);
      assertEquals("SUCCESS", result[1]);
      // Blue is gone and red, the only choice on the consuming upstream usage, is now on dl.
      assertEquals(Collections.singletonMap("include", new TreeSet<String>(Arrays.asList("red"))), choices(dl));

      // The parameter map keeps both criteria; only the path changes, to a second usage of dc that
      // no consumption link covers.
      params.put("PATHS_AI_ARRAY", new AssociationIdentifier[] { path(bom.manufacturing, other) });
      result = (Object[]) com.lorlevik.core.meta.common.RemoteWorkerHandler.handleRemoteWorker(worker, params);
      assertEquals("OCC_LINK_NOT_FOUND", result[1]);
   }

   /** Consumes the downstream path by the upstream one and runs the option-choices worker on it under both criteria. */
   Object[] consumeAndUpdateChoices(AssociationIdentifier up, WTPart upRoot, AssociationIdentifier down, WTPart downRoot) throws Exception {
      // Reads the bom field for both criteria, so bom must already be set by the calling test.
      PersistenceHelper.manager.save(wt.associativity.WTAssociativityHelper.service.createConsumptionLink(occurrence(up, upRoot), occurrence(down, downRoot)));
      HashMap<String, Object> params = new HashMap<String, Object>();
      params.put("PATHS_AI_ARRAY", new AssociationIdentifier[] { down });
      params.put("UPSTREAM_NAVIGATION_CRITERIA_HOLDER", criteria(bom.design));
      params.put("DOWNSTREAM_NAVIGATION_CRITERIA_HOLDER", criteria(bom.manufacturing));
      return (Object[]) com.lorlevik.core.meta.common.RemoteWorkerHandler.handleRemoteWorker(
            "com.lorlevik.core.foundation.associativity.server.impl.UpdateUsageOptionChoicesRemoteWorker", params);
   }

   /** An option left with no allowed choice along the upstream path is reported and its old choices leave the downstream usage. */
   @Test
   public void workerRemovesTheDownstreamChoicesOfAnOptionReportedInconsistent() throws Exception {
      bom = new BomFixture();
      WTPart ua = dynamic("A", bom.design), ub = dynamic("B", bom.design), uc = bom.part("C", bom.design);
      WTPart da = dynamic("A", bom.manufacturing), dc = bom.downstreamOf(uc);
      WTPartUsageLink ul1 = bom.uses(ua, ub), ul2 = bom.uses(ub, uc), dl = bom.uses(da, dc);
      bom.link(ua, da);
      bom.link(uc, dc);
      Option color = opt.option("Color");
      opt.assign(ua, color);
      Choice red = opt.choice(color, "red");
      opt.link(ul1, red, false);
      // ul1 allows only red and ul2 only blue, so no Color choice is allowed along the path.
      opt.link(ul2, opt.choice(color, "blue"), false);
      opt.link(dl, red, false);
      AssociationIdentifier up = path(bom.design, ul1, ul2), down = path(bom.manufacturing, dl);
      // dl already carries red from before the run.
      Object[] result = consumeAndUpdateChoices(up, ua, down, da);
      assertEquals(Collections.singletonMap(dc.getName() + "(" + dc.getNumber() + ")", "Color"), result[0]);
      // The reported option's earlier choice red is removed from dl, leaving it with no links.
      assertTrue(choices(dl).isEmpty());
   }

   /** A downstream root without an option set, above a usage that stays on the path, does not stop the worker. */
   @Test
   public void workerPassesOverADownstreamRootWithoutOptionSet() throws Exception {
      bom = new BomFixture();
      WTPart ua = dynamic("A", bom.design), uc = bom.part("C", bom.design);
      WTPart da = dynamic("A", bom.manufacturing), db = dynamic("B", bom.manufacturing), dc = bom.downstreamOf(uc);
      // The downstream path runs da, db, dc, while the option set sits only on the upstream root
      // ua.
      WTPartUsageLink ul = bom.uses(ua, uc), dl1 = bom.uses(da, db), dl2 = bom.uses(db, dc);
      bom.link(ua, da);
      bom.link(uc, dc);
      Option color = opt.option("Color");
      opt.assign(ua, color);
      opt.link(ul, opt.choice(color, "red"), false);
      AssociationIdentifier up = path(bom.design, ul), down = path(bom.manufacturing, dl1, dl2);
      Object[] result = consumeAndUpdateChoices(up, ua, down, da);
      // Success in slot 1 shows that the missing option set on da did not stop the run.
      assertEquals("SUCCESS", result[1]);
   }

   /** The flags telling the client whether a transformation of the paths can lose options. */
   @Test
   public void configurablePathFlagsWithAndWithoutOptions() throws Exception {
      bom = new BomFixture();
      // Only ua is dynamic; ub and uc are plain parts.
      WTPart ua = dynamic("A", bom.design), ub = bom.part("B", bom.design), uc = bom.part("C", bom.design);
      WTPart da = dynamic("A", bom.manufacturing);
      WTPartUsageLink ul = bom.uses(ua, ub);
      bom.uses(ub, uc);
      Option color = opt.option("Color");
      opt.assign(ua, color);
      opt.link(ul, opt.choice(color, "red"), false);
      String worker = "com.lorlevik.core.foundation.associativity.server.impl.GetConfigurablePathInformationRemoteWorker";
      HashMap<String, Object> params = new HashMap<String, Object>();
      // One upstream path, the ul usage carrying red, and one criteria holder for each of the two
      // upstream part identifiers.
      params.put("UPSTREAM_PATH_AIS", new AssociationIdentifier[] { path(bom.design, ul) });
      params.put("UPSTREAM_PART_TIIS", new TypeInstanceIdentifier[] { tii(ua), tii(ub) });
      params.put("DOWNSTREAM_PARENT_PART_TII", tii(da));
      params.put("UPSTREAM_NAVIGATION_CRITERIA_HOLDERS", new NavigationCriteriaHolder[] { criteria(bom.design), criteria(bom.design) });

      Map<?, ?> flags = (Map<?, ?>) com.lorlevik.core.meta.common.RemoteWorkerHandler.handleRemoteWorker(worker, params);
      // da is dynamic, so the downstream parent is reported configurable.
      assertEquals(Boolean.TRUE, flags.get("IS_DOWNSTREAM_PARENT_PART_CONFIGURABLE"));
      assertEquals(Boolean.TRUE, flags.get("HAS_OPTIONS_ON_ANY_UPSTREAM_PATH"));
      assertEquals(Boolean.FALSE, flags.get("DO_NOT_DISPLAY_WARNING_MESSAGE_FOR_LOSS_OF_OPTIONS"));
      Map<Object, Object> perPart = new HashMap<Object, Object>();
      perPart.put(tii(ua), Boolean.TRUE);
      perPart.put(tii(ub), Boolean.FALSE);
      // Per upstream part: ua is true and ub false, matching which of the two parts is dynamic and
      // holds the option set.
      assertEquals(perPart, flags.get("PART_TO_CONFIGURABLE_CHILD_PATH_FLAG_MAP"));

      // no option set on the path's root, or no propagation wanted: no warning to give
      params.put("UPSTREAM_PATH_AIS", new AssociationIdentifier[] { path(bom.design, bom.uses(ub, uc)) });
      flags = (Map<?, ?>) com.lorlevik.core.meta.common.RemoteWorkerHandler.handleRemoteWorker(worker, params);
      assertEquals(Boolean.TRUE, flags.get("DO_NOT_DISPLAY_WARNING_MESSAGE_FOR_LOSS_OF_OPTIONS"));
      assertNull(flags.get("HAS_OPTIONS_ON_ANY_UPSTREAM_PATH"));
      // With propagation turned off by preference, even the option-bearing path gives no loss
      // warning.
      wt.preference.PreferenceHelper.service.setValue(AssociativityPreferenceHelper.PROPAGATE_OPTIONS_FOR_BOM_TRANSFORMATION, Boolean.FALSE);
      try {
         params.put("UPSTREAM_PATH_AIS", new AssociationIdentifier[] { path(bom.design, ul) });
         flags = (Map<?, ?>) com.lorlevik.core.meta.common.RemoteWorkerHandler.handleRemoteWorker(worker, params);
         assertEquals(Boolean.TRUE, flags.get("DO_NOT_DISPLAY_WARNING_MESSAGE_FOR_LOSS_OF_OPTIONS"));
      } finally {
         // Clears preference values set here so that later tests do not inherit the false setting.
         wt.preference.PreferenceHelper.service.clearValues();
      }
   }

   /** By equivalence link: the downstream part's paths are those its own criteria pick. */
   @Test
   public void workerUpdatesThePathsTheDownstreamCriteriaPick() throws Exception {
      bom = new BomFixture();
      WTPart ua = dynamic("A", bom.design), uc = bom.part("C", bom.design);
      WTPart da = dynamic("A", bom.manufacturing), dm = bom.part("M", bom.manufacturing);
      WTPartUsageLink ul = bom.uses(ua, uc), dl = bom.uses(da, dm);
      // An extra occurrence path from da to part P in a new view named Plant gives the downstream
      // part a path that the manufacturing criteria are not expected to pick.
      path(bom.manufacturing, bom.uses(da, bom.part("P", wt.vc.views.ViewHelper.service.addView("Plant", bom.design))));
      Option color = opt.option("Color");
      opt.assign(ua, color);
      opt.link(ul, opt.choice(color, "red"), false);
      AssociationIdentifier up = path(bom.design, ul), down = path(bom.manufacturing, dl);
      PersistenceHelper.manager.save(wt.associativity.WTAssociativityHelper.service.createConsumptionLink(occurrence(up, ua), occurrence(down, da)));

      HashMap<String, Object> params = new HashMap<String, Object>();
      params.put("UPSTREAM_NAVIGATION_CRITERIA_HOLDER", criteria(bom.design));
      params.put("DOWNSTREAM_NAVIGATION_CRITERIA_HOLDER", criteria(bom.manufacturing));
      params.put("DOWNSTREAM_PART", tii(da));
      // The equivalence link between ua and da is made only here, and its identifier selects this
      // mode in place of PATHS_AI_ARRAY.
      params.put("EQUIVALENCE_LINK", tii(bom.link(ua, da)));
      params.put("ACTUAL_UPSTREAM_PART_TII", new TypeInstanceIdentifier[] { tii(ua) });
      params.put("NEW_UPSTREAM_PART_TII", new TypeInstanceIdentifier[] { tii(ua) });
      Object[] result = (Object[]) com.lorlevik.core.meta.common.RemoteWorkerHandler.handleRemoteWorker(
            "com.lorlevik.core.foundation.associativity.server.impl.UpdateUsageOptionChoicesRemoteWorker", params);
      // One result entry, so only one downstream path was updated; the Plant path was not among
      // them.
      assertEquals(1, result.length);
      // Each entry is itself a status array whose slot 1 holds the status.
      assertEquals("SUCCESS", ((Object[]) result[0])[1]);
      assertEquals(Collections.singletonMap("include", new TreeSet<String>(Arrays.asList("red"))), choices(dl));
   }

   static TypeInstanceIdentifier tii(Object o) {
      // Shortcut for the type instance identifier of any object, used for parts, masters and links
      // in the parameter maps.
      return TypeIdentifierUtility.getTypeInstanceIdentifier(o);
   }
}
