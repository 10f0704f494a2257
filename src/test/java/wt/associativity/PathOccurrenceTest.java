/*
 * Works with path occurrences on a ConsumptionBom. The tests save paths recursively and find them
 * again, build paths from occurrence identifiers or uses occurrences, compare and contain paths,
 * resolve uses occurrences and convert occurrence paths to usage paths. The last test runs a
 * remote worker that returns the stored part of an association path. occurrencePath turns a flat
 * list of objects into the association identifier that the worker reads, and args packs it with
 * the starting_from_tail flag. list drains a WTCollection in iteration order so results can be
 * compared as lists.
 */
package wt.associativity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static wt.associativity.BomFixture.tii;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.lorlevik.core.foundation.occurrence.common.OccurrenceHelper;
import com.lorlevik.core.meta.common.AssociationIdentifier;
import com.lorlevik.core.meta.common.RemoteWorkerHandler;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;
import com.lorlevik.core.meta.common.impl.WCAssociationIdentifier;
import com.lorlevik.core.meta.server.TypeIdentifierUtility;

import wt.fc.ObjectReference;
import wt.fc.PersistenceHelper;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTList;
import wt.occurrence.PathOccurrence;
import wt.part.PartPathOccurrence;
import wt.part.PartUsesOccurrence;
import wt.part.WTPart;
import wt.part.WTPartUsageLink;

/** Stored path occurrences found again, path helpers, occurrence paths as usage paths. */
public class PathOccurrenceTest {
   /**
    * Typed as the BomService interface, since only its methods are called here.
    */
   private static final BomService SERVICE = WTAssociativityHelper.service;

   /** The occurrence path AI: parent part, usage link, uses occurrence, child part (per level). */
   static AssociationIdentifier occurrencePath(Object... partLinkUsesPart) {
      // The loop steps i by 3 from 1, so the argument count must be 1 + 3n or partLinkUsesPart[i +
      // 2] goes out of range. For example, (a, ab, ab1, b) gives one level of three joins.
      OccurrenceHelper.ConstantsApi c = OccurrenceHelper.getConstants();
      TypeInstanceIdentifier path = tii(partLinkUsesPart[0]);
      for (int i = 1; i < partLinkUsesPart.length; i += 3) {
         path = WCAssociationIdentifier.join(path, c.PARENT_PART_TO_LINK_ATI, tii(partLinkUsesPart[i]));
         path = WCAssociationIdentifier.join(path, c.LINK_TO_USES_ATI, tii(partLinkUsesPart[i + 1]));
         path = WCAssociationIdentifier.join(path, c.USES_TO_ACTUAL_CHILD_ATI, tii(partLinkUsesPart[i + 2]));
      }
      // With a single argument the loop never runs, and the root identifier itself is cast.
      return (AssociationIdentifier) path;
   }

   @Test
   public void savedPathsAreFoundAgainInTheirContextAndInSubContexts() throws Exception {
      ConsumptionBom bom = new ConsumptionBom();
      // Saving r1's path under the root also stores its sub-path. The skip-validation key must not
      // be left in the method context afterwards.
      PartPathOccurrence stored = (PartPathOccurrence) WTAssociativityHelper.savePathOccurrenceRecursively(bom.up(bom.r1), true);
      assertTrue(PersistenceHelper.isPersistent(stored.getSubPath()));
      assertFalse(wt.method.MethodContext.getContext().containsKey(WTAssociativityHelper.SKIP_OCCURRENCE_PATH_VALIDATION_KEY));
      // Saving the same path again returns the stored object instead of making a new one.
      assertSame(stored, WTAssociativityHelper.savePathOccurrenceRecursively(bom.up(bom.r1), true));
      PartPathOccurrence inB = (PartPathOccurrence) WTAssociativityHelper.savePathOccurrenceRecursively(ConsumptionBom.path(bom.b, bom.r2), true);

      assertEquals(Collections.singletonList(stored), list(SERVICE.findPersistedPath(bom.up(bom.r1), false)));
      // The second argument widens the search to sub-contexts: r2's path is found only when it is
      // true, through the path stored under b.
      assertTrue(SERVICE.findPersistedPath(bom.up(bom.r2), false).isEmpty());
      assertEquals(Collections.singletonList(inB), list(SERVICE.findPersistedPath(bom.up(bom.r2), true)));
      PathOccurrence up1 = bom.up(bom.r1);
      PathOccurrence up2 = bom.up(bom.r2);
      // Three inputs give two entries: the null entry adds no match list and up2 has none, while
      // up1 maps to the stored path.
      Map<PathOccurrence, List<PathOccurrence>> found = SERVICE.findPersistedPath(new PathOccurrence[] { up1, up2, null }, false);
      assertEquals(Collections.singletonList(stored), found.get(up1));
      assertNull(found.get(up2));
      assertEquals(2, found.size());
   }

   @Test
   public void pathsBuiltFromIdentifiersCompareByContextAndOccurrences() throws Exception {
      ConsumptionBom bom = new ConsumptionBom();
      // Criteria from a standard config spec on the design view. It is passed with the root master
      // a when the path is built from identifiers.
      wt.part.WTPartStandardConfigSpec spec = (wt.part.WTPartStandardConfigSpec) wt.part.WTPartStandardConfigSpec.newWTPartStandardConfigSpec();
      spec.setView(bom.bom.design);
      NCServerHolder design = NCServerHolder.makeForConfigSpec(spec);
      // The identifiers go root first: r1 becomes the top-level uses and ab1 the sub-path's uses.
      PathOccurrence fromIds = WTAssociativityHelper.buildPathOccurrenceFromId(PartPathOccurrence.class, PartUsesOccurrence.class,
            new long[] { bom.r1.getUsesOccurrenceIdentifier(), bom.ab1.getUsesOccurrenceIdentifier() }, bom.a.getMaster(), design);
      assertEquals(bom.r1, fromIds.getUses());
      assertEquals(bom.ab1, fromIds.getSubPath().getUses());
      // An identifier that matches no occurrence makes the whole result null rather than a partial
      // path.
      assertNull(WTAssociativityHelper.buildPathOccurrenceFromId(PartPathOccurrence.class, PartUsesOccurrence.class,
            new long[] { bom.r1.getUsesOccurrenceIdentifier(), 999999L }, bom.a.getMaster(), design));
      // A null element in the uses array also gives null.
      assertNull(WTAssociativityHelper.buildPathOccurrenceFromUsesOccurrences(PartPathOccurrence.class, PartUsesOccurrence.class,
            new PartUsesOccurrence[] { bom.r1, null }, bom.a.getMaster()));

      // fromIds equals up(r1) but not up(r2), and it does not equal a path that starts at b with a
      // further level.
      assertTrue(WTAssociativityHelper.isEquivalent(fromIds, bom.up(bom.r1)));
      assertFalse(WTAssociativityHelper.isEquivalent(fromIds, bom.up(bom.r2)));
      assertFalse(WTAssociativityHelper.isEquivalent(fromIds, ConsumptionBom.path(bom.b, bom.r1, bom.ab1)));
      // isContained2 is not symmetric: it holds for fromIds inside path(b, r1) and fails when the
      // arguments are swapped.
      assertTrue(WTAssociativityHelper.isContained2(fromIds, ConsumptionBom.path(bom.b, bom.r1)));
      assertFalse(WTAssociativityHelper.isContained2(ConsumptionBom.path(bom.b, bom.r1), fromIds));
      assertTrue(WTAssociativityHelper.isContained(fromIds, ConsumptionBom.path(bom.b, bom.r2, bom.ab1)));
   }

   @Test
   public void withoutCriteriaEachPathGivesItsOwnUsesOccurrence() throws Exception {
      ConsumptionBom bom = new ConsumptionBom();
      PathOccurrence up1 = bom.up(bom.r1);
      // With null criteria each path maps straight to its own uses occurrence, r1 for up1.
      Map<PathOccurrence, wt.occurrence.UsesOccurrence> found = WTAssociativityHelper.getUsesOccurrenceFromPartPathOccurrence(
            Collections.singletonList(up1), null);
      assertSame(bom.r1, found.get(up1));
   }

   @Test
   public void occurrencePathsBecomeUsagePaths() throws Exception {
      ConsumptionBom bom = new ConsumptionBom();
      // The occurrence path holds references to part b and then occurrence r1; the usage path
      // keeps b and replaces r1 with its usage link bc.
      WTList occurrencePath = new WTArrayList();
      occurrencePath.add(ObjectReference.newObjectReference(bom.b));
      occurrencePath.add(ObjectReference.newObjectReference(bom.r1));
      Collection<WTList> usagePaths = SERVICE.convertOccurrencePathsToUsagePaths(Collections.singletonList(occurrencePath));
      WTList usagePath = usagePaths.iterator().next();
      assertEquals(bom.b, ((ObjectReference) usagePath.get(0)).getObject());
      assertEquals(bom.bc, ((ObjectReference) usagePath.get(1)).getObject());
   }

   @Test
   public void persistedPathWorkerCutsThePathAboveAnOccurrenceNotStored() throws Exception {
      ConsumptionBom bom = new ConsumptionBom();
      WTPartUsageLink ab = (WTPartUsageLink) bom.ab1.getLink();
      // The stored path runs a, ab, ab1, b, bc, r1, c: two levels below the root.
      AssociationIdentifier stored = occurrencePath(bom.a, ab, bom.ab1, bom.b, bom.bc, bom.r1, bom.c);
      // A dummy uses occurrence under bc, built with the index string "2", which
      // getIndexOfDummyOccurrence reads back as the integer 2.
      TypeInstanceIdentifier dummy = OccurrenceHelper.buildDummyUsesOccurrence(tii(bom.bc), "2", true);
      assertEquals(Integer.valueOf(2), OccurrenceHelper.getIndexOfDummyOccurrence(dummy));
      // The same path, with the dummy in r1's place at the second level.
      AssociationIdentifier withDummy = occurrencePath(bom.a, ab, bom.ab1, bom.b, bom.bc, dummy, bom.c);

      // A fully stored path comes back as the same object. With the dummy, the worker cuts the
      // path above it, so the result ends at b and keeps a as its root context.
      assertSame(stored, RemoteWorkerHandler.handleRemoteWorker(GetPersistedPathRemoteWorker(), args(stored, false)));
      AssociationIdentifier cut = (AssociationIdentifier) RemoteWorkerHandler.handleRemoteWorker(GetPersistedPathRemoteWorker(), args(withDummy, false));
      assertEquals(bom.b, TypeIdentifierUtility.getObject(cut.getTail()));
      assertEquals(bom.a, TypeIdentifierUtility.getObject(cut.getRootContext()));
      // An empty argument map gives null.
      assertNull(RemoteWorkerHandler.handleRemoteWorker(GetPersistedPathRemoteWorker(), new HashMap<String, Object>()));
   }

   private static String GetPersistedPathRemoteWorker() {
      return "com.lorlevik.core.foundation.associativity.server.impl.GetPersistedPathRemoteWorker";
   }

   /**
    * starting_from_tail is false in every call in this file.
    */
   private static HashMap<String, Object> args(AssociationIdentifier path, boolean fromTail) {
      HashMap<String, Object> args = new HashMap<String, Object>();
      args.put("path_ai", path);
      args.put("starting_from_tail", Boolean.valueOf(fromTail));
      return args;
   }

   private static List<Object> list(wt.fc.collections.WTCollection collection) throws Exception {
      List<Object> objects = new java.util.ArrayList<Object>();
      for (java.util.Iterator it = collection.persistableIterator(); it.hasNext();) {
         objects.add(it.next());
      }
      return objects;
   }
}
