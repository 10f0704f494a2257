/*
 * Tests the BOM compare report in two stages: CompareReportCommand walks a Design structure and
 * its Manufacturing counterpart, and its list result then feeds CompareReportDisplayCommand for
 * summary or detail rows. makeBoms fills the fixture fields that compare and the assertions read,
 * so each test calls it first. The rows and side helpers turn each report row into one "id x
 * quantity | id x quantity" string, so an assertion checks a whole row at once. The second test
 * adds a usage in metres to show how a quantity is converted through an alternate unit.
 */
package com.lorlevik.core.foundation.associativity.server.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.lorlevik.core.foundation.associativity.common.BOMCompareComponent;
import com.lorlevik.core.foundation.associativity.common.BOMCompareList;
import com.lorlevik.core.foundation.associativity.common.BOMCompareRow;
import com.lorlevik.core.foundation.associativity.common.CompareReportCommand;
import com.lorlevik.core.foundation.associativity.common.CompareReportDisplayCommand;
import com.lorlevik.core.foundation.filter.common.NavigationCriteriaHolder;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;
import com.lorlevik.core.meta.server.TypeIdentifierUtility;

import wt.associativity.BomFixture;
import wt.aum.AlternateUnitOfMeasure;
import wt.fc.PersistenceHelper;
import wt.filter.NavigationCriteria;
import wt.part.QuantityUnit;
import wt.part.WTPart;
import wt.vc.config.ViewConfigSpec;
import wt.vc.views.View;

/**
 * Compare an upstream BOM with its downstream BOM: top uses sub (1) and bolt (2 upstream, 3
 * downstream); sub uses bolt (4) and, upstream, nut, which downstream is replaced by a washer.
 * Every part but nut and washer has an equivalent.
 */
public class CompareReportTest {
   private BomFixture bom;
   /**
    * The up parts live in the Design view and the dn parts are their Manufacturing counterparts
    * from downstreamOf. The nut exists only upstream and the washer only downstream, so neither
    * gets an equivalence link.
    */
   private WTPart upTop, upSub, upBolt, upNut, dnTop, dnSub, dnBolt, washer;

   private void makeBoms() throws Exception {
      bom = new BomFixture();
      upTop = bom.part("100", bom.design);
      upSub = bom.part("200", bom.design);
      upBolt = bom.part("300", bom.design);
      upNut = bom.part("400", bom.design);
      // Branched before the upstream links exist, so the downstream parts get their own links.
      dnTop = bom.downstreamOf(upTop);
      dnSub = bom.downstreamOf(upSub);
      dnBolt = bom.downstreamOf(upBolt);
      // Bolt sits under top directly and again under sub, so its upstream total per top is 2 + 1 ×
      // 4 = 6. Downstream it is 3 + 1 × 4 = 7, as the summary assertion for bolt expects.
      bom.uses(upTop, upSub, "S1", 1);
      bom.uses(upTop, upBolt, "B1", 2);
      bom.uses(upSub, upBolt, "B2", 4);
      bom.uses(upSub, upNut, "N1", 1);
      washer = bom.part("500", bom.manufacturing);
      bom.uses(dnTop, dnSub, "S1", 1);
      bom.uses(dnTop, dnBolt, "B1", 3);
      bom.uses(dnSub, dnBolt, "B2", 4);
      bom.uses(dnSub, washer, "W1", 1);
      // Only top, sub and bolt get equivalence links, which is why nut and washer come out as
      // one-sided rows.
      bom.link(upTop, dnTop);
      bom.link(upSub, dnSub);
      bom.link(upBolt, dnBolt);
   }

   /**
    * Wraps a single view config spec in the holder, so each side of the compare resolves parts in
    * its own view.
    */
   private static NavigationCriteriaHolder criteriaFor(View view) throws Exception {
      ViewConfigSpec spec = ViewConfigSpec.newViewConfigSpec(view);
      NavigationCriteria nc = NavigationCriteria.newNavigationCriteria();
      nc.setConfigSpecs(Collections.singletonList(spec));
      return new NavigationCriteriaHolder(nc);
   }

   /**
    * The persisted identifier string, the same form the report components return from getObjectID,
    * so ids compare directly as strings.
    */
   private static String id(WTPart part) {
      return part.getPersistInfo().getObjectIdentifier().getStringValue();
   }

   /**
    * Left is upstream top under Design criteria and right is downstream top under Manufacturing
    * criteria. execute returns the command with its results filled, hence the cast.
    */
   private CompareReportCommand compare() throws Exception {
      CompareReportCommand cmd = new CompareReportCommand();
      cmd.setLeftSide(new TypeInstanceIdentifier[] { TypeIdentifierUtility.getTypeInstanceIdentifier(upTop) });
      cmd.setRightSide(new TypeInstanceIdentifier[] { TypeIdentifierUtility.getTypeInstanceIdentifier(dnTop) });
      cmd.setLeftNavigationCriteriaHolder(criteriaFor(bom.design));
      cmd.setRightNavigationCriteriaHolder(criteriaFor(bom.manufacturing));
      return (CompareReportCommand) cmd.execute();
   }

   /**
    * detail and summary are always set as opposites, so one call yields one kind of row; after a
    * detail run getSummaryDisplay is null. The two ids pick the part pair the rows are built for.
    */
   private static CompareReportDisplayCommand display(ArrayList lists, boolean detail, WTPart left, WTPart right) throws Exception {
      CompareReportDisplayCommand cmd = new CompareReportDisplayCommand();
      cmd.setList(lists);
      cmd.setDetail(detail);
      cmd.setSummary(!detail);
      cmd.setLeftIds(new String[] { id(left) });
      cmd.setRightIds(new String[] { id(right) });
      return (CompareReportDisplayCommand) cmd.execute();
   }

   /** Each row as "left ids and quantities | right ids and quantities", keyed by its first id. */
   private static Map<String, String> rows(List<?> rows) throws Exception {
      Map<String, String> text = new HashMap<String, String>();
      for (Object o : rows) {
         BOMCompareRow row = (BOMCompareRow) o;
         // A row with no left components, such as washer's, is keyed by its first right component.
         // With both sides present the left id wins, so the bolt row is keyed by upBolt.
         BOMCompareList first = row.getLeftSide().isEmpty() ? row.getRightSide() : row.getLeftSide();
         text.put(first.get(0).getObjectID(), side(row.getLeftSide()) + "|" + side(row.getRightSide()));
      }
      return text;
   }

   private static String side(BOMCompareList list) throws Exception {
      StringBuilder text = new StringBuilder();
      for (BOMCompareComponent c : list) {
         // Quantities are appended as doubles, so a usage of 1 prints as "1.0", for example
         // "<id>x6.0".
         text.append(c.getObjectID()).append('x').append(c.getQty());
      }
      return text.toString();
   }

   @Test
   public void compareReportBuildsBothTreesWithAllocationsAndRowsShowTheDifferences() throws Exception {
      makeBoms();
      CompareReportCommand compared = compare();

      // The trees: each component allocated to its equivalent on the other side; nut to none.
      BOMCompareComponent root = compared.getLeftResult().get(0);
      assertEquals(id(dnTop), root.getAllocations().get(0).getObjectID());
      BOMCompareComponent leftBolt = root.getChildren().find(id(upBolt), true);
      // A tree node carries its own usage quantity (2 under top), not the sum of 6 over the whole
      // structure.
      assertEquals(2.0, leftBolt.getQty(), 0);
      assertEquals(id(dnBolt), leftBolt.getAllocations().get(0).getObjectID());
      // Nut has no equivalent, so nothing is allocated to it.
      assertTrue(!root.getChildren().find(id(upNut)).hasAllocations());
      // Allocation also works from the right tree: downstream sub points back to upstream sub.
      assertEquals(id(upSub), compared.getRightResult().get(0).getChildren().find(id(dnSub), true).getAllocations().get(0).getObjectID());

      // Summary rows: equivalents side by side with summed quantities; nut and washer alone.
      Map<String, String> summary = rows(display(compared.getListResult(), false, upTop, dnTop).getSummaryDisplay());
      // Five rows: top, sub, bolt, nut and washer. Equivalent pairs share a row.
      assertEquals(5, summary.size());
      assertEquals(id(upTop) + "x1.0|" + id(dnTop) + "x1.0", summary.get(id(upTop)));
      assertEquals(id(upSub) + "x1.0|" + id(dnSub) + "x1.0", summary.get(id(upSub)));
      assertEquals(id(upBolt) + "x6.0|" + id(dnBolt) + "x7.0", summary.get(id(upBolt)));
      assertEquals(id(upNut) + "x1.0|", summary.get(id(upNut)));
      assertEquals("|" + id(washer) + "x1.0", summary.get(id(washer)));

      // Detail rows for the bolt: its quantity in each equivalent assembly.
      CompareReportDisplayCommand detail = display(compared.getListResult(), true, upBolt, dnBolt);
      Map<String, String> perAssembly = rows(detail.getDetailDisplay());
      assertEquals(2, perAssembly.size());
      // The top row carries bolt's total through the whole structure (6 against 7), while the sub
      // row carries only sub's own 4 against 4.
      assertEquals(id(upTop) + "x6.0|" + id(dnTop) + "x7.0", perAssembly.get(id(upTop)));
      assertEquals(id(upSub) + "x4.0|" + id(dnSub) + "x4.0", perAssembly.get(id(upSub)));
      assertNull(detail.getSummaryDisplay());

      // A left id line with no right line to pair with fails instead of coming back without rows.
      detail.setLeftIdList(new ArrayList(Collections.singletonList(new String[] { id(upBolt) })));
      detail.setRightIdList(new ArrayList());
      try {
         detail.execute();
         fail("the display came back without its rows");
      } catch (RuntimeException expected) {
      }
   }

   @Test
   public void compareReportConvertsAQuantityThroughThePartsAlternateUnit() throws Exception {
      makeBoms();
      WTPart cable = bom.part("600", bom.design);
      // The usage is 1.5 in metres, while the cable's default unit is each.
      bom.uses(upSub, cable, "C1", 1.5).getQuantity().setUnit(QuantityUnit.M);
      // no alternate unit m defined for the cable (default unit ea): -1
      assertEquals(-1, compare().getLeftResult().find(id(cable)).getQty(), 0);
      PersistenceHelper.manager.save(AlternateUnitOfMeasure.newAlternateUnitOfMeasure(cable.getMaster(), QuantityUnit.M, 1, 2));
      // Once the alternate unit with factors 1 and 2 is saved, 1.5 m comes out as 3, which matches
      // 1.5 × 2 ÷ 1.
      assertEquals(3, compare().getLeftResult().find(id(cable)).getQty(), 0);
   }
}
