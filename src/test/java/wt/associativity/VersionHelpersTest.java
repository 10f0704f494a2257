/*
 * Tests WTAssociativityHelper's version utilities on parts built with BomFixture. The tests cover
 * predecessor and successor lookups within one view and variations, the iterations of a BOM group,
 * deletion of equivalence links, line numbers and reference designators under a part, and removal
 * of classification binding attributes. ref, objects and list convert between persistables and
 * references so results compare as plain objects. list keeps order; objects gives a set and drops
 * order and duplicates.
 */
package wt.associativity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.junit.Test;

import wt.fc.ObjectReference;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.StandardPersistenceManager;
import wt.fc.WTReference;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTKeyedMap;
import wt.iba.value.IBAValues;
import wt.part.LineNumber;
import wt.part.PartUsesOccurrence;
import wt.part.WTPart;
import wt.part.WTPartUsageLink;
import wt.vc.VersionControlHelper;
import wt.vc.views.Variation2;
import wt.vc.views.ViewHelper;
import wt.vc.views.ViewReference;

public class VersionHelpersTest {
   /**
    * The argument is cast to Persistable, so a non-persistable argument throws ClassCastException.
    */
   private static ObjectReference ref(Object object) {
      return ObjectReference.newObjectReference((wt.fc.Persistable) object);
   }

   private static Set<Object> objects(Object refs) {
      Set<Object> found = new HashSet<Object>();
      for (Object r : (Iterable) refs) {
         found.add(((WTReference) r).getObject());
      }
      return found;
   }

   private static List<Object> list(QueryResult refs) {
      List<Object> found = new java.util.ArrayList<Object>();
      while (refs.hasMoreElements()) {
         found.add(((WTReference) refs.nextElement()).getObject());
      }
      return found;
   }

   @Test
   public void predecessorsSuccessorAndBomGroupFollowViewAndVariations() throws Exception {
      BomFixture bom = new BomFixture();
      WTPart a1 = bom.part("100", bom.design);
      // a1 and a2 are iterations of one design version, and b1 and b2 iterations of the next. mA
      // and mA2 are the Manufacturing branch of a2. alternate branches a2 into Manufacturing with
      // variation Alt.
      WTPart a2 = (WTPart) VersionControlHelper.service.newIteration(a1);
      WTPart b1 = (WTPart) VersionControlHelper.service.newVersion(a2);
      WTPart b2 = (WTPart) VersionControlHelper.service.newIteration(b1);
      WTPart mA = bom.downstreamOf(a2);
      WTPart mA2 = (WTPart) VersionControlHelper.service.newIteration(mA);
      WTPart alternate = (WTPart) ViewHelper.service.newBranchForViewAndVariations(a2, "Manufacturing", null, Variation2.toVariation2("Alt"));

      // predecessors in the same view and variations, latest first
      QueryResult[] all = WTAssociativityHelper.getAllPredecessorsInSameViewVariations(Arrays.asList(ref(b2), ref(mA2), ref(alternate)));
      assertEquals(Arrays.asList(b1, a2, a1), list(all[0]));
      assertEquals(Collections.singletonList(mA), list(all[1]));
      assertEquals(0, all[2].size());
      // b1's single predecessor is a2, the last iteration of the previous version; mA is first in
      // its branch, so it has none.
      assertEquals(a2, WTAssociativityHelper.getPredecessorInSameViewVariations(ref(b1)).getObject());
      assertNull(WTAssociativityHelper.getPredecessorInSameViewVariations(ref(mA)));

      // the version made from A in the Manufacturing view, and none in another view
      ViewReference manufacturing = ViewReference.newViewReference(bom.manufacturing);
      // The successor of a1 in Manufacturing is matched by branch id against mA's branch. The same
      // query with Other as the fourth argument finds nothing.
      WTReference successor = WTAssociativityHelper.getSuccessorVersionInViewVariations(ref(a1), manufacturing, null, null);
      assertEquals(VersionControlHelper.getBranchIdentifier(mA), ((wt.vc.VersionForeignKey) successor.getKey()).getBranchId());
      assertNull(WTAssociativityHelper.getSuccessorVersionInViewVariations(ref(a1), manufacturing, null, Variation2.toVariation2("Other")));

      // BOM group: the iterations of the master in the version's view and variation1
      Set<Object> design = new HashSet<Object>(Arrays.asList(a1, a2, b1, b2));
      // The master form returns all four design iterations across both versions.
      WTCollection group = WTAssociativityHelper.getAllIterationsInBOMGroup(WTPart.class, a1.getMaster(), ViewReference.newViewReference(bom.design),
            null, false);
      assertEquals(design, new HashSet<Object>(group.persistableCollection()));
      // The reference form keys results by input reference. With these flags, b2 gives a2 and b2,
      // the latest iteration of each Design version, and mA gives mA2 and alternate.
      WTKeyedMap byVersion = WTAssociativityHelper.getAllIterationsInBOMGroup(new WTReference[] { ref(b2), ref(mA) }, true, false, true);
      assertEquals(new HashSet<Object>(Arrays.asList(a2, b2)), objects(byVersion.get(ref(b2))));
      assertEquals(new HashSet<Object>(Arrays.asList(mA2, alternate)), objects(byVersion.get(ref(mA))));
   }

   @Test
   public void equivalenceLinksOfAnIterationAreDeleted() throws Exception {
      BomFixture bom = new BomFixture();
      WTPart upstream = bom.part("100", bom.design);
      WTPart downstream = bom.downstreamOf(upstream);
      bom.link(upstream, downstream);
      bom.link(upstream, bom.downstreamOf(bom.part("200", bom.design)));

      // Deleting from the upstream part removes both of its links and returns the count 2. The
      // downstream part then has none left, and the store holds no EquivalenceLink.
      assertEquals(2, WTAssociativityHelper.deleteEquivalenceLink(upstream));
      assertEquals(0, WTAssociativityHelper.deleteEquivalenceLink(downstream));
      assertTrue(StandardPersistenceManager.getStore().all(EquivalenceLink.class).isEmpty());
   }

   @Test
   public void lineNumbersAndReferenceDesignatorsUnderAPart() throws Exception {
      BomFixture bom = new BomFixture();
      WTPart parent = bom.part("100", bom.design);
      // Three usages, of which only the first two get line numbers, so the third adds nothing to
      // the list.
      WTPartUsageLink first = bom.uses(parent, bom.part("110", bom.design));
      WTPartUsageLink second = bom.uses(parent, bom.part("120", bom.design));
      bom.uses(parent, bom.part("130", bom.design));
      first.setLineNumber(LineNumber.newLineNumber(10));
      second.setLineNumber(LineNumber.newLineNumber(20));
      // Two named occurrences go under first and one unnamed occurrence under second; the unnamed
      // one adds no designator.
      for (String designator : new String[] { "R1", "R2" }) {
         PartUsesOccurrence occurrence = PartUsesOccurrence.newPartUsesOccurrence(first);
         occurrence.setName(designator);
         PersistenceHelper.manager.save(occurrence);
      }
      PersistenceHelper.manager.save(PartUsesOccurrence.newPartUsesOccurrence(second));

      List<Long> lines = WTAssociativityHelper.getAllLineNumbersUnderPart(parent);
      // Sorted before comparing, so the test does not depend on the result order.
      Collections.sort(lines);
      assertEquals(Arrays.asList(10L, 20L), lines);
      List<String> designators = WTAssociativityHelper.getAllReferenceDesignatorUnderPart(parent);
      Collections.sort(designators);
      assertEquals(Arrays.asList("R1", "R2"), designators);
      // The usages form reads only the links it is given, here second, which gives 20.
      assertEquals(Collections.singletonList(20L), WTAssociativityHelper.getAllLineNumbersFromUsages(new Vector<WTPartUsageLink>(Collections.singleton(second))));
   }

   @Test
   public void classificationBindingAttributesAreDeleted() throws Exception {
      BomFixture bom = new BomFixture();
      // A binding attribute and a classification attribute are defined; colour is set without
      // being defined.
      IBAValues.defineClassificationBinding("VersionHelpers class", "VersionHelpers nodes");
      IBAValues.defineClassificationAttribute("VersionHelpers diameter");
      WTPart part = bom.part("100", bom.design);
      IBAValues.set(part, "VersionHelpers class", "Bolts");
      IBAValues.set(part, "VersionHelpers diameter", 8);
      IBAValues.set(part, "VersionHelpers colour", "red");

      // The call returns the same part it was given.
      assertEquals(part, WTAssociativityHelper.deleteClassificationAttributes(part));
      // the binding is removed; classification attributes stay unless the host property asks
      assertNull(IBAValues.get(part, "VersionHelpers class"));
      assertEquals(8, IBAValues.get(part, "VersionHelpers diameter"));
      assertEquals("red", IBAValues.get(part, "VersionHelpers colour"));
      // A null part gives null, and a collection holding a non-persistable gives an empty result.
      assertNull(WTAssociativityHelper.deleteClassificationAttributes((wt.fc.Persistable) null));
      assertTrue(WTAssociativityHelper.deleteClassificationAttributes(Collections.singleton("not persistable")).isEmpty());
   }
}
