package com.lorlevik.core.foundation.associativity.server.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static wt.associativity.BomFixture.tii;

import java.util.Collections;
import java.util.HashMap;

import org.junit.Test;

import com.lorlevik.core.foundation.associativity.common.BOMHelper;
import com.lorlevik.core.foundation.filter.common.NavigationCriteriaHolder;
import com.lorlevik.core.foundation.occurrence.common.OccurrenceHelper;
import com.lorlevik.core.meta.common.AssociationIdentifier;
import com.lorlevik.core.meta.common.RemoteWorkerHandler;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;
import com.lorlevik.core.meta.common.impl.WCAssociationIdentifier;
import com.lorlevik.core.meta.type.common.TypeInstance;
import com.lorlevik.core.meta.type.common.TypeInstanceFactory;

import wt.associativity.BomFixture;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.filter.NavigationCriteria;
import wt.part.WTPart;
import wt.part.WTPartStandardConfigSpec;
import wt.part.WTPartUsageLink;

/** Downstream BOM DA uses DB uses DC; upstream UA uses UB; DX uses DC outside DA's BOM. */
public class SameBomWorkerTest {
   /**
    * The worker is looked up by this class name, so renaming the worker class means changing this
    * string too.
    */
   private static final String WORKER = "com.lorlevik.core.foundation.associativity.server.impl.ValidatePartsBelongToSameBomRemoteWorker";
   private final BomFixture bom;
   private final WTPart ua, ub, da, db, dc, dx;
   private final NavigationCriteriaHolder downstream;

   /**
    * UA and UB are design parts, and DA and DB are their downstream counterparts. DC and DX exist
    * only in the manufacturing view, so DC can be reached from DA only through DB.
    */
   public SameBomWorkerTest() throws Exception {
      bom = new BomFixture();
      ua = bom.part("100", bom.design);
      ub = bom.part("110", bom.design);
      bom.uses(ua, ub);
      da = bom.downstreamOf(ua);
      db = bom.downstreamOf(ub);
      dc = bom.part("120", bom.manufacturing);
      dx = bom.part("130", bom.manufacturing);
      bom.uses(da, db);
      bom.uses(db, dc);
      bom.uses(dx, dc);
      NavigationCriteria criteria = NavigationCriteria.newNavigationCriteria();
      // The worker walks DA's structure with this manufacturing config spec. Paths it cannot
      // reproduce under DA do not belong to the BOM.
      criteria.setConfigSpecs(Collections.singletonList(WTPartStandardConfigSpec.newWTPartStandardConfigSpec(bom.manufacturing)));
      downstream = new NavigationCriteriaHolder(criteria);
   }

   private static TypeInstance ti(Object object) {
      return TypeInstanceFactory.newTypeInstance(tii(object));
   }

   /** The stored usage link from parent to child, made when there is none. */
   private WTPartUsageLink usage(WTPart parent, WTPart child) throws Exception {
      // Passing false returns the usage links themselves rather than the parts on the other side,
      // so each link's master can be compared.
      QueryResult qr = PersistenceHelper.manager.navigate(parent, "uses", WTPartUsageLink.class, false);
      while (qr.hasMoreElements()) {
         WTPartUsageLink link = (WTPartUsageLink) qr.nextElement();
         // A usage link points at the child's master, not at an iteration, so the comparison uses
         // the master.
         if (PersistenceHelper.isEquivalent(link.getUses(), child.getMaster())) {
            return link;
         }
      }
      // If no link is found, one is stored as a side effect. path(da, dc) relies on this to create
      // the link that the second test deletes.
      return bom.uses(parent, child);
   }

   /** The usage path through the parts. */
   private AssociationIdentifier path(WTPart... parts) throws Exception {
      // Each step adds three segments: parent to link, link to child master, and master to
      // iteration. For example, path(da, db, dc) has 1 + 2 × 3 = 7 segments.
      OccurrenceHelper.ConstantsApi c = OccurrenceHelper.getConstants();
      TypeInstanceIdentifier path = tii(parts[0]);
      for (int i = 1; i < parts.length; i++) {
         WTPartUsageLink usage = usage(parts[i - 1], parts[i]);
         path = WCAssociationIdentifier.join(path, c.PARENT_PART_TO_LINK_ATI, tii(usage));
         path = WCAssociationIdentifier.join(path, c.LINK_TO_CHILD_ATI, tii(parts[i].getMaster()));
         path = WCAssociationIdentifier.join(path, c.MASTER_TO_ITERATION_ATI, tii(parts[i]));
      }
      return (AssociationIdentifier) path;
   }

   /**
    * DOWNSTREAM_PART is always DA. The two arrays are read in parallel, and each slot carries
    * either a part or a path, with null in the other array.
    */
   private Object validate(AssociationIdentifier targetPath, TypeInstance[] parts, AssociationIdentifier[] paths) throws Exception {
      HashMap<String, Object> map = new HashMap<String, Object>();
      map.put("DOWNSTREAM_PART", ti(da));
      map.put("DOWNSTREAM_PATH", targetPath);
      map.put("UPSTREAM_PARTS", parts);
      map.put("UPSTREAM_PATHS", paths);
      map.put("DOWNSTREAM_NAVIGATION_CRITERIA_HOLDER", downstream);
      return RemoteWorkerHandler.handleRemoteWorker(WORKER, map);
   }

   @Test
   public void partsOfOneBomBelongTogetherAndAPartOfAnotherDoesNot() throws Exception {
      // The target is DA's usage of DB, and every check below is judged against that position in
      // DA's structure.
      AssociationIdentifier target = path(da, db);
      // DB's child DC, found under DA in the downstream structure; DB itself given as a part.
      assertEquals(Boolean.TRUE, validate(target, new TypeInstance[] { null, ti(db) },
            new AssociationIdentifier[] { path(da, db, dc), null }));
      // This path starts at DB, which lies under the target, so DC is still inside DA's BOM.
      assertTrue(BOMHelper.isUpStreamDownStreamPartsFromSameBom(ti(da), target, new TypeInstance[] { ti(dc) },
            new AssociationIdentifier[] { path(db, dc) }, downstream));

      // DX's path shares no part with DA's BOM; UA's path is the same masters in another view.
      assertFalse(BOMHelper.isUpStreamDownStreamPartsFromSameBom(ti(da), target, new TypeInstance[] { ti(dc) },
            new AssociationIdentifier[] { path(dx, dc) }, downstream));
      // The single null part slot leaves only UA's path to be judged.
      assertEquals(Boolean.FALSE, validate(target, new TypeInstance[1], new AssociationIdentifier[] { path(ua, ub) }));
      // Without a target path the downstream part alone is compared; an empty list passes.
      assertEquals(Boolean.TRUE, validate(null, new TypeInstance[1], new AssociationIdentifier[] { path(da, db, dc) }));
      // With empty arrays there is nothing to refute, so the result is TRUE.
      assertEquals(Boolean.TRUE, validate(target, new TypeInstance[0], new AssociationIdentifier[0]));
   }

   @Test
   public void aPathWhoseUsageIsNotInTheDownstreamStructureDoesNotBelong() throws Exception {
      // DA uses DC only on a path whose usage link is gone: the structure under DA has no DC.
      AssociationIdentifier stale = path(da, dc);
      // The path is built before the link is deleted, so its identifier still names the deleted
      // link.
      PersistenceHelper.manager.delete(usage(da, dc));
      assertEquals(Boolean.FALSE, validate(path(da, db), new TypeInstance[1], new AssociationIdentifier[] { stale }));
      // A failing worker (no criteria map) reads as false through BOMHelper.
      assertFalse(BOMHelper.isUpStreamDownStreamPartsFromSameBom(ti(da), null, null, null, downstream));
   }
}
