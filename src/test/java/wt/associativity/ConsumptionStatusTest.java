/*
 * Checks the consumption status the service reports for paths. A path no link reaches gets 0, a
 * path consumed whole gets 2, and a path consumed only in a sub-context gets 1 until its parent
 * occurrence is consumed as well. Single, collection and array forms are compared on the same
 * ConsumptionBom.
 */
package wt.associativity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import wt.fc.collections.WTArrayList;
import wt.occurrence.PathOccurrence;

/** Not, partially and fully consumed paths. */
public class ConsumptionStatusTest {
   private static final BomService SERVICE = WTAssociativityHelper.service;

   @Test
   public void aPathConsumedWholeIsConsumedAndAnUnlinkedOneIsNot() throws Exception {
      ConsumptionBom bom = new ConsumptionBom();
      bom.consume(bom.up(bom.r1), bom.down(bom.dr1));

      // the upstream status is the one of a downstream path toward the upstream, and back
      assertEquals(2, SERVICE.getUpstreamConsumptionStatus(bom.down(bom.dr1), false, null));
      // The downstream path consumed by the R1 link reports 2; its R2' sibling and the upstream
      // path, which has no upstream link, report 0.
      assertEquals(0, SERVICE.getUpstreamConsumptionStatus(bom.down(bom.dr2), false, null));
      assertEquals(0, SERVICE.getUpstreamConsumptionStatus(bom.up(bom.r1), false, null));
      assertEquals(2, SERVICE.getDownstreamConsumptionStatus(bom.up(bom.r1), false, null));
      WTArrayList ups = new WTArrayList();
      ups.add(bom.up(bom.r2));
      ups.add(bom.up(bom.r1));
      assertArrayEquals(new int[] { 0, 2 }, SERVICE.getDownstreamConsumptionStatus(ups, null));

      // The third argument fills row 0 with upstream statuses and the fourth fills row 1 with
      // downstream ones; a false flag leaves its row null.
      int[][] status = SERVICE.getConsumptionStatus(new PathOccurrence[] { bom.down(bom.dr1), bom.down(bom.dr2) }, new boolean[2], true, false, null, null);
      assertArrayEquals(new int[] { 2, 0 }, status[0]);
      assertNull(status[1]);
   }

   @Test
   public void aPathConsumedInASubContextIsPartlyConsumedUntilItsUpperPartIsConsumedToo() throws Exception {
      ConsumptionBom bom = new ConsumptionBom();
      bom.bom.link(bom.b, bom.db);
      bom.consume(bom.up(bom.r1), bom.down(bom.dr1)); // truncated to the context B

      // The link was cut back to B, so R1 is consumed under B but B1 itself is not yet consumed,
      // which gives status 1.
      assertEquals(1, SERVICE.getDownstreamConsumptionStatus(bom.up(bom.r1), false, null));
      PathOccurrence[] paths = { bom.up(bom.r1), bom.up(bom.r2) };
      assertArrayEquals(new int[] { 1, 0 }, SERVICE.getConsumptionStatus(paths, new boolean[2], true, true, null, null)[1]);

      // Consuming B1 under A' as well completes the path, which raises R1 to 2.
      bom.consume(ConsumptionBom.path(bom.a, bom.ab1), ConsumptionBom.path(bom.da, bom.dab1));
      assertEquals(2, SERVICE.getDownstreamConsumptionStatus(bom.up(bom.r1), false, null));
      paths = new PathOccurrence[] { bom.up(bom.r1), bom.up(bom.r1) };
      // The same path twice gets 2 with its per-path flag false and 1 with it true, so that flag
      // alone changes the reported status.
      assertArrayEquals(new int[] { 2, 1 }, SERVICE.getConsumptionStatus(paths, new boolean[] { false, true }, false, true, null, null)[1]);
   }
}
