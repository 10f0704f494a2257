/*
 * Tests server-side lookup workers, each started by class name through RemoteWorkerHandler with
 * one argument. Each test builds its data with BomFixture, a checkout or a system property, then
 * calls a worker and compares what it returns with what the platform APIs give for the same
 * objects. Workers that read parameters get a one-entry map, and several tests also pass an empty
 * or wrong-keyed map to show the worker then returns null.
 */
package com.lorlevik.core.foundation.associativity.server.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;

import com.lorlevik.core.foundation.associativity.common.AssociativityHelper;
import com.lorlevik.core.meta.common.RemoteWorkerHandler;
import com.lorlevik.core.meta.server.TypeIdentifierUtility;

import wt.associativity.BomFixture;
import wt.part.QuantityUnit;
import wt.part.WTPart;
import wt.part.WTPartUsageLink;
import wt.vc.wip.WorkInProgressHelper;

public class LookupWorkersTest {
   /**
    * The trailing dot lets run append a worker's simple class name to form its fully qualified
    * name.
    */
   private static final String PKG = "com.lorlevik.core.foundation.associativity.server.impl.";

   /**
    * Prefixes the simple name with PKG; for example, "GetAllViewsCreatedRemoteWorker" becomes that
    * class in this package. The argument is handed on unchanged.
    */
   private static Object run(String worker, Object argument) {
      return RemoteWorkerHandler.handleRemoteWorker(PKG + worker, argument);
   }

   /**
    * Builds a single-entry map; the value may be null, as in map("other", null), which gives a map
    * lacking the key a worker looks for.
    */
   private static HashMap<Object, Object> map(String key, Object value) {
      HashMap<Object, Object> map = new HashMap<Object, Object>();
      map.put(key, value);
      return map;
   }

   @Test
   public void enumeratedTypesGiveTheUnitDisplaysTheHelperKeepsFromClassLoad() {
      // The argument is an Object array holding only the locale; the worker returns a list whose
      // only element is the unit map.
      List<?> result = (List<?>) run("AcquireEnumeratedTypesRemoteWorker", new Object[] { Locale.ENGLISH });
      assertEquals(1, result.size());
      Map<?, ?> units = (Map<?, ?>) result.get(0);
      // The map holds one entry per quantity unit, keyed by the unit's toString and valued with
      // its English display, and it equals the helper's static map.
      assertEquals(QuantityUnit.getQuantityUnitSet().length, units.size());
      assertEquals(QuantityUnit.KG.getDisplay(Locale.ENGLISH), units.get(QuantityUnit.KG.toString()));
      assertEquals(units, AssociativityHelper.QUANTITY_UNIT_VALUES_DISPLAY_MAP);
   }

   @Test
   public void allViewsCreatedMapsEachViewNameToItsIdentifier() throws Exception {
      BomFixture bom = new BomFixture();
      Map<?, ?> views = (Map<?, ?>) run("GetAllViewsCreatedRemoteWorker", null);
      // The test expects the map to hold just the Design and Manufacturing views.
      assertEquals(2, views.size());
      assertEquals(TypeIdentifierUtility.getTypeInstanceIdentifier(bom.design), views.get("Design"));
      // The values are type instance identifiers, so the test resolves one back to its view object
      // to compare.
      assertEquals(bom.manufacturing, TypeIdentifierUtility.getObject(
            (com.lorlevik.core.meta.common.TypeInstanceIdentifier) views.get("Manufacturing")));
   }

   @Test
   public void esiInstallationStatusFollowsTheInstalledModules() {
      String key = "wt.util.installedModules";
      // The old value is kept so the finally block can restore it and later tests see the property
      // unchanged.
      String before = System.getProperty(key);
      try {
         System.clearProperty(key);
         assertEquals(Boolean.FALSE, run("GetEsiInstallationStatusRemoteWorker", null));
         // The value is a comma-separated list, and the worker is expected to find the module even
         // when it is not the first entry.
         System.setProperty(key, "Other, Windchill.EnterpriseSystemsIntegration");
         assertEquals(Boolean.TRUE, run("GetEsiInstallationStatusRemoteWorker", null));
      } finally {
         // Clearing is needed because System.setProperty throws a NullPointerException for a null
         // value.
         if (before == null) {
            System.clearProperty(key);
         } else {
            System.setProperty(key, before);
         }
      }
   }

   @Test
   public void parentPartOfAUsageLinkIsTheUsingIteration() throws Exception {
      BomFixture bom = new BomFixture();
      WTPart parent = bom.part("1", bom.design);
      WTPartUsageLink usage = bom.uses(parent, bom.part("2", bom.design));
      Object parentTii = run("GetParentPartFromPartUsageLinkRemoteWorker",
            map("usage_tii", TypeIdentifierUtility.getTypeInstanceIdentifier(usage)));
      assertEquals(TypeIdentifierUtility.getTypeInstanceIdentifier(parent), parentTii);
      // Without the "usage_tii" key the worker returns null.
      assertNull(run("GetParentPartFromPartUsageLinkRemoteWorker", map("other", null)));
   }

   @Test
   public void workInProgressStateDisplayOfOriginalAndWorkingCopy() throws Exception {
      BomFixture bom = new BomFixture();
      WTPart part = bom.part("1", bom.design);
      String worker = "GetWorkInProgressStateDisplayStringRemoteWorker";
      assertEquals("Checked In", run(worker, map("tii", TypeIdentifierUtility.getTypeInstanceIdentifier(part))));

      // After checkout the original reports "Checked Out", while the working copy found through
      // workingCopyOf reports "Working copy".
      WorkInProgressHelper.service.checkout(part, null, "");
      assertEquals("Checked Out", run(worker, map("tii", TypeIdentifierUtility.getTypeInstanceIdentifier(part))));
      Object copy = WorkInProgressHelper.service.workingCopyOf(part);
      assertEquals("Working copy", run(worker, map("tii", TypeIdentifierUtility.getTypeInstanceIdentifier(copy))));
      // A view is not Workable; no parameters or no identifier give null too.
      assertNull(run(worker, map("tii", TypeIdentifierUtility.getTypeInstanceIdentifier(bom.design))));
      assertNull(run(worker, null));
      assertNull(run(worker, map("other", null)));
   }
}
