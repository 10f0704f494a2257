/*
 * Tests BOM navigation through the associativity service on one small structure that each test
 * builds first with makeBom. The tests check children, child rows, where-used parents, a parts map
 * keyed by collected-from objects, assembly usages and the common parent against fixed expected
 * lists. Most calls use the shared LATEST criteria. The second test builds view-based criteria
 * with manufacturing() to show which iteration is picked for each master and how unresolved
 * masters appear. The third test reaches the common parent both through the service and through a
 * remote worker fed a map of criteria and type instance identifiers. Lists are compared in order,
 * so the service's result order is part of what is checked.
 */
package wt.associativity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.lorlevik.core.foundation.filter.common.NavigationCriteriaHolder;
import com.lorlevik.core.meta.common.RemoteWorkerHandler;
import com.lorlevik.core.meta.server.TypeIdentifierUtility;

import wt.fc.Persistable;
import wt.fc.QueryResult;
import wt.filter.NavigationCriteria;
import wt.navigation.cs.CSCollectedFromObj;
import wt.part.WTPart;
import wt.part.WTPartUsageLink;
import wt.vc.VersionControlHelper;
import wt.vc.config.ViewConfigSpec;

/** Navigation on a BOM: top uses sub and bolt, sub uses bolt and nut; bolt has a second iteration. */
public class NavigationTest {
   /**
    * The tests call methods of StandardBomService, so the helper's service is cast to that type;
    * if the service has another type, class initialization fails with ClassCastException.
    */
   private static final StandardBomService SERVICE = (StandardBomService) WTAssociativityHelper.service;
   /**
    * Shared by all tests, since it holds no per-test state; with it, each master resolves to its
    * latest iteration, which is why bolt2 and not bolt shows up as a child.
    */
   private static final NCServerHolder LATEST = NCServerHolder.makeForLatestConfigSpec();
   private BomFixture bom;
   private WTPart top, sub, bolt, bolt2, nut;
   private WTPartUsageLink topSub, topBolt;

   private void makeBom() throws Exception {
      bom = new BomFixture();
      top = bom.part("100", bom.design);
      sub = bom.part("200", bom.design);
      bolt = bom.part("300", bom.design);
      nut = bom.part("400", bom.design);
      bom.uses(sub, bolt, "B2", 4);
      bom.uses(sub, nut, "N1", 1);
      topSub = bom.uses(top, sub, "S1", 1);
      topBolt = bom.uses(top, bolt, "B1", 2);
      bolt2 = (WTPart) VersionControlHelper.service.newIteration(bolt);
   }

   /**
    * Drains the QueryResult in its own order, so results can be compared with assertEquals; the
    * QueryResult is used up afterwards.
    */
   private static List<Object> list(QueryResult qr) {
      List<Object> list = new ArrayList<Object>();
      while (qr.hasMoreElements()) {
         list.add(qr.nextElement());
      }
      return list;
   }

   @Test
   public void navigationGivesChildrenRowsWhereUsedAndUsages() throws Exception {
      makeBom();
      // With true the call returns bare parts: sub, then bolt2 in place of bolt, in the order the
      // S1 and B1 links were made.
      assertEquals(Arrays.<Object>asList(sub, bolt2), list(SERVICE.getPartsFromPart(top, LATEST, true)));
      // With false the result is rows instead, each an Object array of usage link then child, so
      // row 1 is topBolt with bolt2.
      List<Object> rows = list(SERVICE.getChildrenFromParent(top, LATEST, "WTPART_OCCURENCE", "feature", false));
      assertEquals(2, rows.size());
      assertSame(topBolt, ((Object[]) rows.get(1))[0]);
      assertSame(bolt2, ((Object[]) rows.get(1))[1]);
      assertEquals(Arrays.<Object>asList(sub, top), list(SERVICE.getChildrenFromParent(bolt2, LATEST, "WTPART_WHERE_USED",
            new HashSet<String>(Arrays.asList("a")), true)));
      // Starting from the older iteration bolt gives the same parents, sub then top, as starting
      // from bolt2.
      assertEquals(Arrays.<Object>asList(sub, top), list(SERVICE.getWhereUsedPartsFromPart(bolt, LATEST, true)));
      // top has no parent, so the result is empty rather than null.
      assertEquals(0, SERVICE.getWhereUsedPartsFromPart(top, LATEST, true).size());

      // The map's values keep the child order, and the key for sub carries only the topSub link.
      Map<CSCollectedFromObj, Persistable> map = SERVICE.getPartsMapFromPart(top, LATEST, null, true);
      assertEquals(Arrays.asList(sub, bolt2), new ArrayList<Persistable>(map.values()));
      assertEquals(Collections.singletonList(topSub), map.keySet().iterator().next().getLinks());

      // Usages are keyed by the name given to bom.uses, so B1 maps to topBolt; nut uses nothing
      // and gives an empty map.
      HashMap<String, WTPartUsageLink> usages = SERVICE.getAssemblyUsages(top);
      assertEquals(2, usages.size());
      assertSame(topBolt, usages.get("B1"));
      assertTrue(SERVICE.getAssemblyUsages(nut).isEmpty());
   }

   /**
    * Builds criteria from one ViewConfigSpec on the manufacturing view. With parentIncluded true,
    * masters that have no manufacturing iteration fall back to the parent view. With useDefault
    * true, unresolved masters come out as their latest iteration.
    */
   private static NCServerHolder manufacturing(BomFixture bom, boolean parentIncluded, boolean useDefault) throws Exception {
      ViewConfigSpec spec = ViewConfigSpec.newViewConfigSpec(bom.manufacturing);
      spec.setParentIncluded(parentIncluded);
      NavigationCriteria nc = NavigationCriteria.newNavigationCriteria();
      nc.setConfigSpecs(Collections.singletonList(spec));
      nc.setUseDefaultForUnresolved(useDefault);
      return new NCServerHolder(null, nc);
   }

   @Test
   public void criteriaPickTheIterationOfEachMasterAndLeaveUnresolvedMasters() throws Exception {
      makeBom();
      // boltM branches bolt2 into manufacturing, and top2 is a newer design iteration of top with
      // no manufacturing branch.
      WTPart boltM = bom.downstreamOf(bolt2);
      WTPart top2 = (WTPart) VersionControlHelper.service.newIteration(top);

      // Manufacturing bolt; sub falls back to the parent view.
      assertEquals(Arrays.<Object>asList(sub, boltM), list(SERVICE.getPartsFromPart(top2, manufacturing(bom, true, false), true)));
      // Without the parent view nut stays a master: in the rows, not among the objects, or its
      // latest iteration when the criteria use the default for unresolved objects.
      NCServerHolder strict = manufacturing(bom, false, false);
      // Rows (false) keep nut's entry, but in row 1 the child slot holds nut's master, because the
      // strict criteria find no iteration for it.
      assertSame(nut.getMaster(), ((Object[]) list(SERVICE.getPartsFromPart(sub, strict, false)).get(1))[1]);
      // As objects (true) only boltM is returned, and the unresolved nut is dropped.
      assertEquals(Arrays.<Object>asList(boltM), list(SERVICE.getPartsFromPart(sub, strict, true)));
      assertEquals(1, SERVICE.getPartsMapFromPart(sub, strict, null, true).size());
      // With useDefault the same call resolves nut to its latest iteration, so the map contains
      // nut itself.
      assertTrue(SERVICE.getPartsMapFromPart(sub, manufacturing(bom, false, true), null, true).containsValue(nut));
      // Where-used keeps the parent iterations the criteria choose: top2, not top.
      assertEquals(Arrays.<Object>asList(sub, top2), list(SERVICE.getWhereUsedPartsFromPart(bolt, LATEST, true)));
      // Neither sub nor top has a manufacturing iteration and the parent view is excluded, so bolt
      // has no where-used parent.
      assertEquals(0, SERVICE.getWhereUsedPartsFromPart(bolt, strict, true).size());
   }

   @Test
   public void commonParentIsTheFirstSharedAncestorThroughServiceAndWorker() throws Exception {
      makeBom();
      WTPart alone = bom.part("900", bom.design);
      // nut and bolt2 share sub as their nearest parent. With bolt2 and top, top is returned
      // because it is itself in the list. alone has no parent in common with nut, so the result is
      // null.
      assertSame(sub, SERVICE.getCommonParent(Arrays.asList(nut, bolt2), LATEST));
      assertSame(top, SERVICE.getCommonParent(Arrays.asList(bolt2, top), LATEST));
      assertNull(SERVICE.getCommonParent(Arrays.asList(nut, alone), LATEST));

      // The worker is named by its full class name. Its argument map needs the
      // NavigationCriteriaHolder and part_tiis keys.
      String worker = "com.lorlevik.core.foundation.associativity.server.impl.GetCommonParentRemoteWorker";
      HashMap<String, Object> argument = new HashMap<String, Object>();
      argument.put("NavigationCriteriaHolder", new NavigationCriteriaHolder(LATEST.getNavigationCriteria()));
      // Parts go in as a set of type instance identifiers, and the worker answers with the
      // identifier of the common parent, not the part.
      argument.put("part_tiis", new HashSet<Object>(Arrays.asList(TypeIdentifierUtility.getTypeInstanceIdentifiers(new Object[] { nut, bolt2 }))));
      assertEquals(TypeIdentifierUtility.getTypeInstanceIdentifier(sub), RemoteWorkerHandler.handleRemoteWorker(worker, argument));
      argument.put("part_tiis", new HashSet<Object>(Arrays.asList(TypeIdentifierUtility.getTypeInstanceIdentifiers(new Object[] { alone, top }))));
      assertNull(RemoteWorkerHandler.handleRemoteWorker(worker, argument));
      // An empty identifier set also gives null.
      argument.put("part_tiis", new HashSet<Object>());
      assertNull(RemoteWorkerHandler.handleRemoteWorker(worker, argument));
   }
}
