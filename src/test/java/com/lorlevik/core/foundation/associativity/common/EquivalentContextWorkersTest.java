/*
 * Tests the two remote workers that find where an upstream and a downstream BOM path meet through
 * equivalence links. One worker gives the common equivalence context of a downstream context path
 * and each target; the other gives the nearest consumable linked pair of two paths. JUnit makes a
 * new instance for each test, so the constructor builds a fresh fixture every time: a Design BOM
 * in which UA uses UB, their Manufacturing parts DA and DB, and one link from UA to DA. Each test
 * then adds or changes links and calls the workers, either by class name through
 * RemoteWorkerHandler or through the BOMHelper wrappers, and checks the maps and arrays they
 * return.
 */
package com.lorlevik.core.foundation.associativity.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static wt.associativity.BomFixture.tii;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;

import com.lorlevik.core.foundation.filter.common.NavigationCriteriaHolder;
import com.lorlevik.core.meta.common.AssociationIdentifier;
import com.lorlevik.core.meta.common.AssociationTypeIdentifier;
import com.lorlevik.core.meta.common.RemoteWorkerHandler;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;
import com.lorlevik.core.meta.common.impl.WCAssociationIdentifier;
import com.lorlevik.core.meta.common.impl.WCIdentifierFactory;

import wt.associativity.BomFixture;
import wt.associativity.EquivalenceLink;
import wt.associativity.WTAssociativityHelper;
import wt.fc.PersistenceHelper;
import wt.filter.NavigationCriteria;
import wt.part.WTPart;
import wt.part.WTPartStandardConfigSpec;
import wt.vc.views.View;
import wt.vc.views.ViewHelper;

public class EquivalentContextWorkersTest {
   /**
    * Class names under which RemoteWorkerHandler finds the workers. The tests call them directly
    * with hand-made argument arrays to check how input of the wrong shape is answered.
    */
   private static final String COMMON = "com.lorlevik.core.foundation.associativity.common.GetCommonEquivalentContextRemoteWorker";
   private static final String NEAREST = "com.lorlevik.core.foundation.associativity.common.GetNearestEquivalentConsumableAncestorRemoteWorker";

   // Upstream BOM UA uses UB (Design); downstream DA uses DB (Manufacturing); UA-DA linked.
   private final BomFixture bom;
   /**
    * da and db come from bom.downstreamOf of ua and ub. Only ua and da are linked here, so a path
    * pair with no further links meets at that top pair.
    */
   private final WTPart ua, ub, da, db;
   private final EquivalenceLink topLink;
   /**
    * Two-level paths, each one parent, usage link and child, built by path().
    */
   private final AssociationIdentifier upPath, downPath;

   public EquivalentContextWorkersTest() throws Exception {
      bom = new BomFixture();
      // Referencing the static service field loads WTAssociativityHelper, so any static setup it
      // has runs before the fixture stores parts and links.
      WTAssociativityHelper.service.getClass();
      ua = bom.part("100", bom.design);
      ub = bom.part("110", bom.design);
      da = bom.downstreamOf(ua);
      db = bom.downstreamOf(ub);
      upPath = path(ua, ub);
      downPath = path(da, db);
      topLink = bom.link(ua, da);
   }

   /** The path parent, usage link, child of a new usage link. */
   private AssociationIdentifier path(WTPart parent, WTPart child) throws Exception {
      // Both association types are looked up by their external forms: usedBy leads from the parent
      // to the usage link, and uses leads from the link to the child. join chains the two hops
      // into one identifier.
      AssociationTypeIdentifier usedBy = (AssociationTypeIdentifier) WCIdentifierFactory.INSTANCE
            .get("WCTYPE|wt.part.WTPart~MBA|usedBy@WCTYPE|wt.part.WTPartUsageLink");
      AssociationTypeIdentifier uses = (AssociationTypeIdentifier) WCIdentifierFactory.INSTANCE
            .get("WCTYPE|wt.part.WTPartUsageLink~MBA|uses^WCTYPE|wt.part.WTPart");
      return WCAssociationIdentifier.join(usedBy.newAssociationIdentifier(tii(parent), tii(bom.uses(parent, child))), uses, tii(child));
   }

   /**
    * Criteria whose single config spec is the standard part config spec for the given view.
    * Callers pass one holder per target, at the same index as the target.
    */
   private static NavigationCriteriaHolder criteriaFor(View view) {
      NavigationCriteria criteria = NavigationCriteria.newNavigationCriteria();
      criteria.setConfigSpecs(Collections.singletonList(WTPartStandardConfigSpec.newWTPartStandardConfigSpec(view)));
      return new NavigationCriteriaHolder(criteria);
   }

   /**
    * Saves an extra link with Design and Manufacturing as its contexts and the given consumable
    * flag. The later tests show that the nearest-ancestor worker skips links that are not
    * consumable.
    */
   private EquivalenceLink consumableLink(WTPart upstream, WTPart downstream, boolean consumable) throws Exception {
      EquivalenceLink link = EquivalenceLink.newEquivalenceLink(upstream, downstream);
      link.setUpstreamContext(bom.design);
      link.setDownstreamContext(bom.manufacturing);
      link.setIsConsumable(consumable);
      return (EquivalenceLink) PersistenceHelper.manager.save(link);
   }

   @Test
   public void commonContextIsTakenFromTheConsumableLinkOnThePathsOrElseFromTheTails() throws Exception {
      // A new view and a part stored without a view. No link reaches the second target, so its
      // contexts have to come from the criteria and the paths.
      View concept = ViewHelper.service.addView("Concept", null);
      WTPart noView = (WTPart) PersistenceHelper.manager.save(WTPart.newWTPart("300", "No view"));
      TypeInstanceIdentifier[] targets = { upPath, tii(noView) };

      // The worker takes the downstream context path, the targets, a null third argument and one
      // criteria holder per target. For each target it returns an array of upstream view,
      // downstream view, upstream part and downstream part.
      Map<?, ?> result = (Map<?, ?>) RemoteWorkerHandler.handleRemoteWorker(COMMON,
            new Object[] { downPath, targets, null, new NavigationCriteriaHolder[] { criteriaFor(bom.design), criteriaFor(concept) } });

      assertEquals(2, result.size());
      // upPath and downPath meet at the UA-DA link, so the result holds that link's two contexts
      // and its two parts.
      assertArrayEquals(new Object[] { tii(bom.design), tii(bom.manufacturing), tii(ua), tii(da) }, (Object[]) result.get(upPath));
      // No link: the upstream context comes from the target's criteria (its tail has no view),
      // the downstream one from the view of the context path's tail.
      assertArrayEquals(new Object[] { tii(concept), tii(bom.manufacturing), null, null }, (Object[]) result.get(tii(noView)));
   }

   @Test
   public void bomHelperWrappersGiveTheSameContextsRemotelyAndInProcess() throws Exception {
      TypeInstanceIdentifier[] targets = { upPath };
      NavigationCriteriaHolder[] criteria = { criteriaFor(bom.design) };
      // The in-process wrapper and the server wrapper run through the same loop, so both must give
      // the same context for upPath.
      for (Map<TypeInstanceIdentifier, BOMHelper.CommonEquivalenceContext> contexts : java.util.Arrays.asList(
            BOMHelper.getCommonEquivalenceContexts(downPath, targets, null, criteria),
            BOMHelper.getCommonEquivalenceContextsServer(downPath, targets, null, criteria))) {
         BOMHelper.CommonEquivalenceContext context = contexts.get(upPath);
         assertTrue(context.isValid() && context.hasEquivalentParts());
         assertEquals(tii(da), context.downstreamContextPartTII);
         assertEquals(tii(bom.design), context.upstreamContextViewTII);
      }
      // Criteria not matching the targets one to one: nothing is asked.
      assertTrue(BOMHelper.getCommonEquivalenceContexts(downPath, targets, null, new NavigationCriteriaHolder[0]).isEmpty());
      assertTrue(BOMHelper.getCommonEquivalenceContextsServer(downPath, null, null, criteria).isEmpty());
      assertNull(RemoteWorkerHandler.handleRemoteWorker(COMMON, "not an array"));
   }

   @Test
   public void nearestConsumableAncestorIsTheClosestLinkedPairOfThePaths() throws Exception {
      // Only the lower pair UB-DB gets a consumable link, on top of the fixture's UA-DA link.
      consumableLink(ub, db, true);
      // A second tail parent paired with the same downstream path reads the same links again.
      AssociationIdentifier otherUpPath = path(ua, ub);
      Map<AssociationIdentifier, TypeInstanceIdentifier[]> nearest = BOMHelper.getCommonEquivalentContextParts(
            new AssociationIdentifier[] { upPath, otherUpPath }, new TypeInstanceIdentifier[] { downPath, downPath });
      // The pair nearest the tails wins: UB-DB, not UA-DA.
      assertArrayEquals(new Object[] { tii(ub), tii(db) }, nearest.get(upPath));
      assertArrayEquals(new Object[] { tii(ub), tii(db) }, nearest.get(otherUpPath));
   }

   @Test
   public void linksThatAreNotConsumableAreSkippedAndEmptyInputsAskNothing() throws Exception {
      // The lower link exists but is not consumable.
      consumableLink(ub, db, false);
      Map<AssociationIdentifier, TypeInstanceIdentifier[]> nearest = BOMHelper.getCommonEquivalentContextParts(
            new AssociationIdentifier[] { upPath }, new TypeInstanceIdentifier[] { downPath });
      // With UB-DB skipped, the top pair UA-DA is the nearest one.
      assertArrayEquals(new Object[] { tii(ua), tii(da) }, nearest.get(upPath));

      // Once the top link is stored as not consumable, no pair remains, and the result is an empty
      // map rather than a null entry.
      topLink.setIsConsumable(false);
      PersistenceHelper.manager.modify(topLink);
      assertTrue(BOMHelper.getCommonEquivalentContextParts(new AssociationIdentifier[] { upPath }, new TypeInstanceIdentifier[] { downPath }).isEmpty());
      // A null path with a null downstream array asks nothing. An empty path array sent through
      // the handler gives null.
      assertTrue(BOMHelper.getCommonEquivalentContextParts(new AssociationIdentifier[] { null }, null).isEmpty());
      assertNull(RemoteWorkerHandler.handleRemoteWorker(NEAREST, new Object[] { new AssociationIdentifier[0], null }));
   }
}
