/*
 * Tests BOM navigation commands under the latest config spec: finding the parents of selected
 * parts within an assembly, processing parts in each iterated navigation criteria mode, and
 * resolving component id paths to usages. Each test first calls makeBom for a fresh BOM. The
 * process and pathUsages helpers set up and run a command, and commands that return type instances
 * are resolved to persisted objects with object() for comparison.
 */
package com.lorlevik.core.foundation.associativity.server.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static wt.associativity.BomFixture.tii;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

import com.lorlevik.core.foundation.associativity.common.GetAllParentPartsFromAssemblyCommand;
import com.lorlevik.core.foundation.associativity.common.GetPathUsagesCommand;
import com.lorlevik.core.foundation.associativity.common.IteratedNavigationCriteriaCommand;
import com.lorlevik.core.foundation.filter.common.NavigationCriteriaHolder;
import com.lorlevik.core.meta.common.AssociationIdentifier;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;
import com.lorlevik.core.meta.container.common.AttributeContainerSpec;
import com.lorlevik.core.meta.server.TypeIdentifierUtility;
import com.lorlevik.core.meta.type.common.TypeInstance;
import com.lorlevik.core.meta.type.server.TypeInstanceUtility;

import wt.associativity.BomFixture;
import wt.associativity.NCServerHolder;
import wt.aum.AlternateUnitOfMeasure;
import wt.fc.PersistenceHelper;
import wt.part.QuantityUnit;
import wt.part.WTPart;
import wt.vc.VersionControlHelper;

/** Navigation commands on a BOM: top uses sub (S1) and bolt (B1, 2); sub uses bolt (B2, 4) and nut (N1). */
public class NavigationCommandsTest {
   /**
    * Set by makeBom, which each test calls before using these fields.
    */
   private BomFixture bom;
   private WTPart top, sub, bolt, nut;

   private void makeBom() throws Exception {
      bom = new BomFixture();
      top = bom.part("100", bom.design);
      sub = bom.part("200", bom.design);
      bolt = bom.part("300", bom.design);
      nut = bom.part("400", bom.design);
      bom.uses(top, sub, "S1", 1);
      bom.uses(top, bolt, "B1", 2);
      bom.uses(sub, bolt, "B2", 4);
      bom.uses(sub, nut, "N1", 1);
   }

   /**
    * Resolves the instance's identifier back to the persisted object.
    */
   private static Object object(TypeInstance instance) {
      return TypeIdentifierUtility.getObject(instance.getIdentifier());
   }

   /**
    * Each call wraps navigation criteria built for the latest config spec.
    */
   private static NavigationCriteriaHolder latest() {
      return new NavigationCriteriaHolder(NCServerHolder.makeForLatestConfigSpec().getNavigationCriteria());
   }

   @Test
   public void allParentPartsAreTheAssembliesUnderTheRootThatUseASelectedSubassembly() throws Exception {
      makeBom();
      // Adds mid, used by top and using sub, so sub has two parents within top.
      WTPart mid = bom.part("150", bom.design);
      bom.uses(top, mid, "M1", 1);
      bom.uses(mid, sub, "S2", 1);
      GetAllParentPartsFromAssemblyCommand cmd = new GetAllParentPartsFromAssemblyCommand();
      // Part 900 is created here but used by nothing in the BOM.
      cmd.setSelectedNodesTII(new TypeInstanceIdentifier[] { tii(sub), tii(mid), tii(nut), tii(top), tii(bom.part("900", bom.design)) });
      cmd.setRootNodeTII(tii(top));
      cmd.setNavigationCriteriaHolder(latest());

      // sub is used by top and mid, mid by top; a leaf, the root and a part outside get no entry.
      Map<TypeInstanceIdentifier, Set<TypeInstance>> map = ((GetAllParentPartsFromAssemblyCommand) cmd.execute()).getPartToParentPartsMap();
      assertEquals(2, map.size());
      Set<Object> parents = new HashSet<Object>();
      for (TypeInstance parent : map.get(tii(sub))) {
         parents.add(object(parent));
      }
      assertEquals(new HashSet<Object>(Arrays.asList(top, mid)), parents);
      assertEquals(2, map.get(tii(sub)).size());
      assertEquals(1, map.get(tii(mid)).size());
      assertSame(top, object(map.get(tii(mid)).iterator().next()));
   }

   /**
    * Wraps each part as a type instance, uses the first as the source and an empty filter, then
    * resolves the results to objects. It needs at least one part, since sources[0] is read, and it
    * passes on a null result list as null.
    */
   private static Object[] process(int processType, WTPart... sources) {
      IteratedNavigationCriteriaCommand cmd = new IteratedNavigationCriteriaCommand();
      TypeInstance[] list = new TypeInstance[sources.length];
      for (int i = 0; i < sources.length; i++) {
         list[i] = TypeInstanceUtility.newTypeInstance(tii(sources[i]));
      }
      cmd.setSourceList(list);
      cmd.setSource(tii(sources[0]));
      cmd.setNavigationCriteriaHolder(latest());
      cmd.setProcessType(processType);
      cmd.setFilter(new AttributeContainerSpec());
      TypeInstance[] result = ((IteratedNavigationCriteriaCommand) cmd.execute()).getResultList();
      if (result == null) {
         return null;
      }
      Object[] objects = new Object[result.length];
      for (int i = 0; i < result.length; i++) {
         objects[i] = object(result[i]);
      }
      return objects;
   }

   @Test
   public void iteratedNavigationCriteriaApplyTheCriteriaInEachProcessType() throws Exception {
      makeBom();
      // The newer iteration boltA2 shares bolt's version, while boltB1 is a new version made from
      // boltA2, so the latest criteria select boltB1.
      WTPart boltA2 = (WTPart) VersionControlHelper.service.newIteration(bolt);
      WTPart boltB1 = (WTPart) VersionControlHelper.service.newVersion(boltA2);
      // 0: among the given, else the most recent given; 1: the given ones selected; 2: what the
      // criteria select for the masters; 3: within the given iteration's version.
      assertEquals(Arrays.asList(boltA2), Arrays.asList(process(0, bolt, boltA2)));
      // In mode 1 with bolt and boltA2 the latest criteria select neither, giving none; with
      // boltA2 and boltB1 only boltB1 is selected.
      assertEquals(0, process(1, bolt, boltA2).length);
      assertEquals(Arrays.asList(boltB1), Arrays.asList(process(1, boltA2, boltB1)));
      assertEquals(Arrays.asList(boltB1), Arrays.asList(process(2, bolt)));
      assertEquals(Arrays.asList(boltA2), Arrays.asList(process(3, bolt)));
      // Mode 4 gives a null result list.
      assertNull(process(4, bolt));
   }

   private static HashMap[] pathUsages(WTPart assembly, boolean occurrenceMode, String... paths) {
      return pathUsages(assembly, occurrenceMode, false, paths);
   }

   /**
    * The result map is keyed by assembly identifier, and the test expects each value to be an
    * array holding one map per given path, in the order given.
    */
   private static HashMap[] pathUsages(WTPart assembly, boolean occurrenceMode, boolean attributes, String... paths) {
      GetPathUsagesCommand cmd = new GetPathUsagesCommand();
      cmd.setAssemblyTIIs(new TypeInstanceIdentifier[] { tii(assembly) });
      cmd.setComponentIDPaths(paths);
      cmd.setNavigationCriteriaHolder(latest());
      cmd.setOccurrenceMode(occurrenceMode);
      cmd.setRetrieveAttributes(attributes);
      return (HashMap[]) ((GetPathUsagesCommand) cmd.execute()).getResultMap().get(tii(assembly));
   }

   @Test
   public void pathUsagesResolveComponentIdPathsInBothModes() throws Exception {
      makeBom();
      // Ids within a path are joined with "|".
      HashMap[] found = pathUsages(top, true, "S1|B2", "B1", "S1|X9", "X9");
      assertEquals(0, found[0].get("status"));
      assertEquals("S1|B2", found[0].get("cmpId"));
      assertEquals(4.0, found[0].get("summedQty"));
      // The path's full association identifier ends at the bolt part.
      assertSame(bolt, TypeIdentifierUtility.getObject(((AssociationIdentifier) found[0].get("fullai")).getTail()));
      assertEquals(2.0, found[1].get("summedQty"));
      // An unknown id below a found one keeps the found head (3); an unknown head id stays 1.
      assertEquals(3, found[2].get("status"));
      assertEquals("S1", found[2].get("cmpId"));
      assertEquals(1, found[3].get("status"));

      // Outside occurrence mode a path stops at a part that is not a phantom (2).
      found = pathUsages(top, false, "S1|B2", "B1");
      assertEquals(2, found[0].get("status"));
      assertEquals(0, found[1].get("status"));
      // A leaf has no usages.
      assertEquals(1, pathUsages(nut, true, "B1")[0].get("status"));
   }

   @Test
   public void pathUsagesConvertAPhantomUsageThroughTheMastersAlternateUnit() throws Exception {
      makeBom();
      WTPart kit = bom.part("500", bom.design);
      kit.getMaster().setPhantom(true);
      bom.uses(top, kit, "K1", 2).getQuantity().setUnit(QuantityUnit.KG);
      // no alternate unit kg defined for the master (default unit ea): no conversion
      assertEquals(Double.NaN, pathUsages(top, true, "K1")[0].get("summedQty"));
      // With the kilogram alternate unit saved, the test expects 8.0, four times the usage amount
      // of 2.
      PersistenceHelper.manager.save(AlternateUnitOfMeasure.newAlternateUnitOfMeasure(kit.getMaster(), QuantityUnit.KG, 1, 4));
      assertEquals(8.0, pathUsages(top, true, "K1")[0].get("summedQty"));
      // With its attributes, the usage's amount is given in the unit shown.
      HashMap found = pathUsages(top, true, true, "K1")[0];
      assertEquals(8.0, found.get("quantity.amount"));
      // With attributes, the quantity unit reported is the master's default unit.
      assertEquals(kit.getMaster().getDefaultUnit(), found.get("QTY_UNIT_OBJET"));
   }

   @Test
   public void pathUsagesPutTheHeadIdInFrontOfTheSameIdBelowIt() throws Exception {
      makeBom();
      // Gives sub a usage of nut also named "S1", so "S1|S1" must match the head S1 under top and
      // then the S1 under sub.
      bom.uses(sub, nut, "S1", 1);
      HashMap found = pathUsages(top, true, "S1|S1")[0];
      assertEquals(0, found.get("status"));
      assertEquals("S1|S1", found.get("cmpId"));
   }
}
