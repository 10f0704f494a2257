/*
 * Tests the service's equivalence lookups over Design parts linked to their Manufacturing
 * branches. The lookups covered are finding links or equivalent objects for many sources with
 * views paired by index, and splitting results by process type under a config spec. They also
 * include falling back to a predecessor iteration's links, listing out-of-date equivalents, and
 * plain one-step navigation. A fresh fixture is built before each test, and results are turned
 * into object lists so they compare with asList.
 */
package wt.associativity;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.QueryResult;
import wt.fc.WTReference;
import wt.fc.collections.WTCollection;
import wt.part.WTPart;
import wt.part.WTPartStandardConfigSpec;
import wt.vc.VersionControlHelper;
import wt.vc.views.View;
import wt.vc.views.ViewReference;

public class EquivalenceFindTest {
   private BomFixture bom;

   @Before
   public void setUp() throws Exception {
      bom = new BomFixture();
   }

   @Test
   public void findEquivalentAnswersEveryObjectPerViewPair() throws Exception {
      WTPart up1 = bom.part("100", bom.design);
      WTPart down1 = bom.downstreamOf(up1);
      EquivalenceLink link1 = bom.link(up1, down1);
      WTPart up2 = bom.part("200", bom.design);
      EquivalenceLink link2 = bom.link(up2, bom.downstreamOf(up2));

      // Two objects without views: both are queried (the second one once stayed null).
      QueryResult[][] links = WTAssociativityHelper.service.findEquivalent(refs(up1, up2), null, null, false, true, null);
      // Row i answers object i and column j answers view pair j; with no views there is one
      // column, and false in the fourth argument returns the links rather than the linked objects.
      assertEquals(asList(link1), objects(links[0][0]));
      assertEquals(asList(link2), objects(links[1][0]));

      // Views pair by index: (Design, Design) matches no link, (none, Manufacturing) gives the part.
      QueryResult[][] parts = WTAssociativityHelper.service.findEquivalent(refs(up1), views(bom.design), views(bom.design, bom.manufacturing),
            true, true, null);
      // True in the fourth argument returns the equivalent objects instead of the links.
      assertEquals(0, parts[0][0].size());
      assertEquals(asList(down1), objects(parts[0][1]));

      // From the downstream side; one row of views serves every object, other row counts none.
      assertEquals(asList(up1), objects(WTAssociativityHelper.service.findEquivalent(refs(down1), null, null, true, false, null)[0][0]));
      // A single row of views serves both sources, so up2 still gets its answer in row 1.
      QueryResult[][] shared = WTAssociativityHelper.service.findEquivalent(refs(up1, up2), views(bom.design), null, false, true, null);
      assertEquals(asList(link2), objects(shared[1][0]));
      ViewReference[][] threeRows = { views(bom.design)[0], views(bom.design)[0], views(bom.design)[0] };
      // Three rows for two sources match neither one row per source nor one shared row, so the
      // call returns null.
      assertNull(WTAssociativityHelper.service.findEquivalent(refs(up1, up2), threeRows, null, false, true, null));
   }

   @Test
   public void findEquivalenceAppliesTheOtherSidesConfigSpecPerProcessType() throws Exception {
      WTPart up = bom.part("100", bom.design);
      WTPart downA = bom.downstreamOf(up);
      EquivalenceLink link = bom.link(up, downA);
      WTPart downB = (WTPart) VersionControlHelper.service.newVersion(downA);

      // Process types -1 to 2 are asked in one call, and the map holds one result per type; downB
      // is a newer version of the linked downA, picked by the latest-in-Manufacturing spec but not
      // linked itself.
      Map<Integer, QueryResult> byType = WTAssociativityHelper.service.findEquivalence(ObjectReference.newObjectReference(up), latestIn(bom.manufacturing),
            null, null, false, new HashSet<Integer>(asList(-1, 0, 1, 2)), true, null);
      assertEquals(asList(link), objects(byType.get(-1))); // no config spec
      assertEquals(asList(link), objects(byType.get(0))); // spec picks none of the linked: the most recent linked
      assertEquals(0, byType.get(1).size()); // only linked iterations the spec picks
      assertEquals(asList(downB), objects(byType.get(2))); // what the spec picks, as iterations
   }

   @Test
   public void aSourceIterationWithoutLinksFallsBackToItsPredecessorsLinks() throws Exception {
      WTPart up1 = bom.part("100", bom.design);
      WTPart down = bom.downstreamOf(up1);
      bom.link(up1, down);
      WTPart up2 = (WTPart) VersionControlHelper.service.newIteration(up1);
      NCServerHolder nch = latestIn(bom.manufacturing);

      // up2 is a new iteration with no links of its own, so with the fallback argument false
      // nothing is found.
      assertEquals(0, WTAssociativityHelper.service.findAndFilterEquivalent(refs(up2), nch, null, null, true, 2, false, true, null)[0].size());
      // With fallback true the search uses up1's link and returns down.
      QueryResult[] fallback = WTAssociativityHelper.service.findAndFilterEquivalent(refs(up2), nch, null, null, true, 2, true, true, null);
      assertEquals(asList(down), objects(fallback[0]));
      // The out-of-date lookup also reaches down through the predecessor, because up2 has no link
      // of its own.
      assertEquals(asList(down), objects(WTAssociativityHelper.service.findOutOfDateEquivalence(ObjectReference.newObjectReference(up2), nch, null, null, true, null)));
   }

   @Test
   public void sourcesFallingBackToTheirPredecessorsKeepTheOneRowOfViews() throws Exception {
      WTPart a1 = bom.part("100", bom.design);
      WTPart downA = bom.downstreamOf(a1);
      bom.link(a1, downA);
      WTPart b1 = bom.part("200", bom.design);
      WTPart downB = bom.downstreamOf(b1);
      bom.link(b1, downB);
      WTPart a2 = (WTPart) VersionControlHelper.service.newIteration(a1);
      WTPart b2 = (WTPart) VersionControlHelper.service.newIteration(b1);

      // With fallback on for two sources, the single view row still serves both, and each source
      // gets its own predecessor's equivalent.
      QueryResult[] fallback = WTAssociativityHelper.service.findAndFilterEquivalent(refs(a2, b2), latestIn(bom.manufacturing), views(bom.design), null,
            true, 2, true, true, null);
      assertEquals(asList(downA), objects(fallback[0]));
      assertEquals(asList(downB), objects(fallback[1]));
   }

   @Test
   public void findOutOfDateEquivalenceListsUnlinkedLatestAndLostEquivalents() throws Exception {
      WTPart up1 = bom.part("100", bom.design);
      WTPart down = bom.downstreamOf(up1);
      bom.link(up1, down);
      WTPart up2 = (WTPart) VersionControlHelper.service.newIteration(up1);
      WTPart other = bom.part("200", bom.manufacturing);
      bom.link(up2, other);
      WTPart otherB = (WTPart) VersionControlHelper.service.newVersion(other);

      // otherB: the spec's pick for a linked master, not linked itself; down: only the predecessor's.
      WTCollection outOfDate = WTAssociativityHelper.service.findOutOfDateEquivalence(ObjectReference.newObjectReference(up2), latestIn(bom.manufacturing),
            null, null, true, null);
      // The result holds exactly these two objects, otherB first and then down.
      assertEquals(asList(otherB, down), objects(outOfDate));

      // A part linked in its own iteration, whose equivalent the spec still picks, has nothing out
      // of date.
      WTPart current = bom.part("300", bom.design);
      bom.link(current, bom.downstreamOf(current));
      assertEquals(0, WTAssociativityHelper.service.findOutOfDateEquivalence(ObjectReference.newObjectReference(current), latestIn(bom.manufacturing),
            null, null, true, null).size());
   }

   @Test
   public void findUpstreamAndDownstreamEquivalentNavigateTheLinks() throws Exception {
      WTPart up = bom.part("100", bom.design);
      WTPart down = bom.downstreamOf(up);
      bom.link(up, down);
      // Each call follows links in one direction only.
      assertEquals(asList(down), objects(WTAssociativityHelper.service.findDownstreamEquivalent(up)));
      assertEquals(asList(up), objects(WTAssociativityHelper.service.findUpstreamEquivalent(down)));
      // down sits only at the downstream end of its link, so looking further downstream from it
      // finds nothing.
      assertEquals(0, WTAssociativityHelper.service.findDownstreamEquivalent(down).size());
   }

   /**
    * Criteria that choose the latest parts in one view.
    */
   private static NCServerHolder latestIn(View view) {
      return NCServerHolder.makeForConfigSpec(WTPartStandardConfigSpec.newWTPartStandardConfigSpec(view));
   }

   /**
    * References in the order given, which is the row order of the results.
    */
   private static ObjectReference[] refs(Persistable... objects) throws Exception {
      ObjectReference[] refs = new ObjectReference[objects.length];
      for (int i = 0; i < objects.length; i++) {
         refs[i] = ObjectReference.newObjectReference(objects[i]);
      }
      return refs;
   }

   /**
    * Wraps the views as one row, the shape the find methods take.
    */
   private static ViewReference[][] views(View... views) throws Exception {
      ViewReference[] row = new ViewReference[views.length];
      for (int i = 0; i < views.length; i++) {
         row[i] = ViewReference.newViewReference(views[i]);
      }
      return new ViewReference[][] { row };
   }

   /**
    * Drains the result, so it can be read only once; references are resolved so that links and
    * parts compare with the objects the test holds.
    */
   private static List<Object> objects(QueryResult result) {
      List<Object> objects = new ArrayList<Object>();
      while (result.hasMoreElements()) {
         Object next = result.nextElement();
         objects.add(next instanceof WTReference ? ((WTReference) next).getObject() : next);
      }
      return objects;
   }

   /**
    * Does the same for collections, in iteration order.
    */
   private static List<Object> objects(WTCollection collection) throws Exception {
      List<Object> objects = new ArrayList<Object>();
      for (Iterator it = collection.persistableIterator(); it.hasNext();) {
         objects.add(it.next());
      }
      return objects;
   }
}
