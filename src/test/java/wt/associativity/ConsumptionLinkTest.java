/*
 * Exercises consumption links between upstream and downstream path occurrences built on
 * ConsumptionBom's two three-level structures. The tests check link creation and how paths are cut
 * back to the nearest consumable equivalence. They also look links up from either side, singly, in
 * bulk and as the opposite path, and check that reading removes a link whose occurrence was
 * deleted. Finally, they check that consuming one upstream occurrence twice under one downstream
 * parent is refused and that positions carry across. The transform test depends on criteria placed
 * in the method context before the link is saved.
 */
package wt.associativity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import wt.fc.PersistenceHelper;
import wt.fc.collections.WTCollection;
import wt.occurrence.PathOccurrence;
import wt.part.PartPathOccurrence;

/** Creating consumption links and finding them. */
public class ConsumptionLinkTest {
   /**
    * Taken from the helper once for the class; every test calls this same instance.
    */
   private static final BomService SERVICE = WTAssociativityHelper.service;

   @Test
   public void createConsumptionLinkKeepsPathsUnderTheRootEquivalenceAndStoresThemWithTheLink() throws Exception {
      ConsumptionBom bom = new ConsumptionBom();
      PartPathOccurrence up = bom.up(bom.r1);
      PartPathOccurrence down = bom.down(bom.dr1);

      // Creating the link keeps the very path objects passed in and saves nothing yet; saving the
      // link next is what stores both paths, together with the upstream path's parent sub-path.
      ConsumptionLink link = SERVICE.createConsumptionLink(up, down);
      assertSame(up, link.getUpstream());
      assertSame(down, link.getDownstream());
      assertFalse(PersistenceHelper.isPersistent(up));

      PersistenceHelper.manager.save(link);
      assertTrue(PersistenceHelper.isPersistent(link.getUpstream()));
      // Only the roots A and A' are linked, so both paths keep their full length: the downstream
      // leaf is still R1' and the upstream parent is still B1.
      assertTrue(PersistenceHelper.isPersistent(link.getDownstream().getSubPath()));
      assertEquals(bom.dr1, link.getDownstream().getUses());
      assertEquals(bom.ab1, link.getUpstream().getSubPath().getUses());
   }

   @Test
   public void createConsumptionLinkCutsBothPathsBackToTheNearestConsumableEquivalent() throws Exception {
      ConsumptionBom bom = new ConsumptionBom();
      // Linking B to B' gives an equivalence closer than the root link, so both paths are cut at
      // it: the upstream becomes R1 in context B with no parent sub-path, and the downstream
      // becomes R1' in context B'.
      bom.bom.link(bom.b, bom.db);
      ConsumptionLink link = SERVICE.createConsumptionLink(bom.up(bom.r1), bom.down(bom.dr1));
      assertNull(link.getUpstream().getSubPath());
      assertEquals(bom.b.getMaster(), link.getUpstream().getContext());
      assertEquals(bom.r1, link.getUpstream().getUses());
      assertEquals(bom.db.getMaster(), link.getDownstream().getContext());
      assertEquals(bom.dr1, link.getDownstream().getUses());

      // a consumable equivalence that is not consumable leaves both paths whole
      bom = new ConsumptionBom();
      // With the B link marked not consumable, creation falls back to the root link, so the
      // upstream keeps its B1 parent and the downstream keeps the root master as context (A' is
      // branched from A, so the master is the same on both sides).
      bom.bom.link(bom.b, bom.db).setIsConsumable(false);
      link = SERVICE.createConsumptionLink(bom.up(bom.r1), bom.down(bom.dr1));
      assertEquals(bom.ab1, link.getUpstream().getSubPath().getUses());
      assertEquals(bom.a.getMaster(), link.getDownstream().getContext());
   }

   @Test
   public void findsGiveTheLinksAndTheConsumedPathsOnTheOtherSide() throws Exception {
      ConsumptionBom bom = new ConsumptionBom();
      ConsumptionLink link = bom.consume(bom.up(bom.r1), bom.down(bom.dr1));

      // Each lookup builds a new, unsaved path, yet it still finds the stored link, so the finds
      // match paths by what they denote rather than by object identity.
      assertEquals(Collections.singletonList(link), list(SERVICE.findAllConsumptionLinkFromDownstream(bom.down(bom.dr1))));
      assertEquals(Collections.singletonList(link), list(SERVICE.findAllConsumptionLinkFromUpstream(bom.up(bom.r1), null)));
      // R2 was never consumed, so its upstream lookup is empty.
      assertTrue(SERVICE.findAllConsumptionLinkFromUpstream(bom.up(bom.r2)).isEmpty());

      PathOccurrence down1 = bom.down(bom.dr1);
      PathOccurrence down2 = bom.down(bom.dr2);
      // The array form maps each queried path to its links; a path with no link gets no entry at
      // all, so down2 reads as null rather than as an empty list.
      Map<PathOccurrence, List<ConsumptionLink>> byPath = SERVICE.findAllConsumptionLinkFromDownstream(new PathOccurrence[] { down1, down2 });
      assertEquals(Collections.singletonList(link), byPath.get(down1));
      assertNull(byPath.get(down2));
      // Only the R1 path is queried, so the first value of the map is its list.
      assertEquals(Collections.singletonList(link),
            SERVICE.findAllConsumptionLinkFromUpstream(new PathOccurrence[] { bom.up(bom.r1) }).values().iterator().next());

      // These return the path on the other side of each link rather than the link itself.
      assertEquals(Collections.singletonList(link.getUpstream()), list(SERVICE.findUpstreamFromDownstream(bom.down(bom.dr1))));
      assertEquals(Collections.singletonList(link.getDownstream()), list(SERVICE.findDownstreamFromUpstream(bom.up(bom.r1))));
   }

   @Test
   public void readingDeletesALinkWhosePathLostItsOccurrence() throws Exception {
      ConsumptionBom bom = new ConsumptionBom();
      bom.consume(bom.up(bom.r1), bom.down(bom.dr1));
      // Deleting the downstream occurrence leaves the stored link pointing at a path whose uses no
      // longer exists.
      PersistenceHelper.manager.delete(bom.dr1);

      // A find from the intact upstream side meets the broken link, returns nothing, and deletes
      // it, as the empty store of consumption links shows.
      assertTrue(SERVICE.findAllConsumptionLinkFromUpstream(bom.up(bom.r1)).isEmpty());
      assertTrue(wt.fc.StandardPersistenceManager.getStore().all(ConsumptionLink.class).isEmpty());
   }

   /** Criteria picking the parts of the view. */
   static NCServerHolder inView(wt.vc.views.View view) throws Exception {
      // A standard part config spec limited to one view, wrapped as the criteria that the
      // validation and propagation methods take.
      wt.part.WTPartStandardConfigSpec spec = (wt.part.WTPartStandardConfigSpec) wt.part.WTPartStandardConfigSpec.newWTPartStandardConfigSpec();
      spec.setView(view);
      return NCServerHolder.makeForConfigSpec(spec);
   }

   @Test
   public void consumingAnUpstreamOccurrenceTwiceUnderOneDownstreamParentIsRefused() throws Exception {
      ConsumptionBom bom = new ConsumptionBom();
      bom.consume(bom.up(bom.r1), bom.down(bom.dr1));
      NCServerHolder manufacturing = inView(bom.bom.manufacturing);
      java.util.Vector<wt.part.WTPart> parents = new java.util.Vector<wt.part.WTPart>(Collections.singletonList(bom.da));

      // One link already consumes R1 under A', so asking again with A' as the parent returns an
      // English message naming part C; a null result means no conflict.
      String message = SERVICE.validateSameOccurrenceLink(bom.up(bom.r1), parents, manufacturing, java.util.Locale.ENGLISH);
      assertEquals("The upstream occurrence of Part C (C) is already consumed under this downstream parent.", message);
      // The array form returns the same message when one entry conflicts; the free R2 path and the
      // null entry do not change it.
      assertEquals(message, SERVICE.validateSameOccurrenceLink(new PathOccurrence[] { bom.up(bom.r2), bom.up(bom.r1), null }, parents,
            manufacturing, java.util.Locale.ENGLISH));
      // R2 is unconsumed, the B' parent holds no consumption of R1, and a null array has nothing
      // to check, so all three pass.
      assertNull(SERVICE.validateSameOccurrenceLink(bom.up(bom.r2), parents, manufacturing, java.util.Locale.ENGLISH));
      java.util.Vector<wt.part.WTPart> other = new java.util.Vector<wt.part.WTPart>(Collections.singletonList(bom.db));
      assertNull(SERVICE.validateSameOccurrenceLink(new PathOccurrence[] { bom.up(bom.r1) }, other, manufacturing, java.util.Locale.ENGLISH));
      assertNull(SERVICE.validateSameOccurrenceLink((PathOccurrence[]) null, parents, manufacturing, java.util.Locale.ENGLISH));
   }

   /**
    * An identity matrix moved by x along X only, so a position can be checked through its m03
    * entry alone.
    */
   static javax.vecmath.Matrix4d shift(double x) {
      javax.vecmath.Matrix4d m = new javax.vecmath.Matrix4d();
      m.setIdentity();
      m.setTranslation(new javax.vecmath.Vector3d(x, 0, 0));
      return m;
   }

   @Test
   public void aStoredLinkGivesTheDownstreamOccurrenceTheUpstreamPositionUnderItsOwnParent() throws Exception {
      ConsumptionBom bom = new ConsumptionBom();
      // The positions are B1 at 10 under A, R1 at 25 under B, and B1' at 4 under A'; nothing is
      // set on R1' or R2'.
      bom.ab1.setTransform(shift(10));
      bom.r1.setTransform(shift(25));
      bom.dab1.setTransform(shift(4));
      NCServerHolder design = inView(bom.bom.design);
      NCServerHolder manufacturing = inView(bom.bom.manufacturing);

      // without the criteria in the method context the stored link moves nothing
      bom.consume(bom.up(bom.r2), bom.down(bom.dr2));
      assertFalse(bom.dr2.isHasTransform());

      // With both criteria in the method context the save propagates: R1 sits at 10 + 25 = 35
      // under A, and under B1' at 4 it must be 35 - 4 = 31 to keep that position.
      wt.method.MethodContext.getContext().put(WTAssociativityHelper.UPSTREAM_NC_SERVER_HOLDER, design);
      wt.method.MethodContext.getContext().put(WTAssociativityHelper.DOWNSTREAM_NC_SERVER_HOLDER, manufacturing);
      bom.consume(bom.up(bom.r1), bom.down(bom.dr1));
      assertEquals(31.0, bom.dr1.toMatrix4d().m03, 1e-9);

      // Moving R1 to 40 puts it at 10 + 40 = 50 under A, so the direct propagation sets R1' to 50
      // - 4 = 46.
      bom.r1.setTransform(shift(40));
      SERVICE.propagateTransformationMatrix(bom.up(bom.r1), bom.down(bom.dr1), design, manufacturing);
      assertEquals(46.0, bom.dr1.toMatrix4d().m03, 1e-9);
      // R2 at 1 lies at 10 + 1 = 11 under A, so once both criteria are given, R2' becomes 11 - 4 =
      // 7.
      bom.r2.setTransform(shift(1));
      ConsumptionLink link2 = (ConsumptionLink) SERVICE.findAllConsumptionLinkFromUpstream(bom.up(bom.r2)).persistableIterator().next();
      // Without downstream criteria this propagation leaves R2' untouched.
      SERVICE.propagateTransformationMatrix(link2, design, null);
      assertFalse(bom.dr2.isHasTransform());
      SERVICE.propagateTransformationMatrix(link2, design, manufacturing);
      assertEquals(7.0, bom.dr2.toMatrix4d().m03, 1e-9);

      // A light-weight path is listed leaf first, R1 then B1, which gives 40 + 10 = 50; the
      // downstream parent path B1' is at 4, so R2' is set to 46.
      LightWeightPath upstream = new LightWeightPath();
      upstream.add(bom.r1);
      upstream.add(bom.ab1);
      LightWeightPath downParent = new LightWeightPath();
      downParent.add(bom.dab1);
      SERVICE.propagateTransformationMatrix(new LightWeightPath[] { upstream }, new wt.occurrence.UsesOccurrence[] { bom.dr2 }, downParent);
      assertEquals(46.0, bom.dr2.toMatrix4d().m03, 1e-9);
   }

   /**
    * Copies the collection's persistables in iteration order, so single-link results can be
    * compared with a one-element list.
    */
   private static List<Object> list(WTCollection collection) throws Exception {
      List<Object> objects = new java.util.ArrayList<Object>();
      for (java.util.Iterator it = collection.persistableIterator(); it.hasNext();) {
         objects.add(it.next());
      }
      return objects;
   }
}
