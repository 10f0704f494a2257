/*
 * Checks the loader entry points that turn load-file rows into stored links, each row a Hashtable
 * from attribute name to text. createEquivalenceLink works in one step, beginEquivalenceLink and
 * endEquivalenceLink in two with a cached link between them, and createConsumptionLink handles
 * occurrence paths. Each entry point returns true on success and false on failure, and failures
 * leave a message in LoadServerHelper. setUp resets those messages, so message indexes start at 0
 * in each test. Most tests load a row naming part 100 in Design as child and its Manufacturing
 * downstream as parent.
 */
package wt.associativity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

import wt.fc.StandardPersistenceManager;
import wt.load.LoadServerHelper;
import wt.part.WTPart;

public class LoadAssociativityLinksTest {
   private BomFixture bom;
   private WTPart upstream;
   private WTPart downstream;

   @Before
   public void setUp() throws Exception {
      bom = new BomFixture();
      assertTrue(WTAssociativityHelper.service != null); // the host starts the service and its listeners
      LoadServerHelper.reset();
      upstream = bom.part("100", bom.design);
      downstream = bom.downstreamOf(upstream);
   }

   /** A row naming the upstream part as child and the downstream part as parent. */
   private Hashtable row() {
      Hashtable row = new Hashtable();
      // The child is found by number, version, iteration and view.
      row.put("childNumber", "100");
      row.put("childVersion", "A");
      row.put("childIteration", "1");
      row.put("childView", "Design");
      // The parent is given only by number and view.
      row.put("parentNumber", "100");
      row.put("parentView", "Manufacturing");
      row.put("description", "loaded");
      // Both contexts are named by view name.
      row.put("upstreamContext", "Design");
      row.put("downstreamContext", "Manufacturing");
      return row;
   }

   private int storedLinks() {
      return StandardPersistenceManager.getStore().all(EquivalenceLink.class).size();
   }

   @Test
   public void createInsertsLinkFromChildToParentWithContextsAndAttributes() throws Exception {
      Hashtable row = row();
      row.put("consumable", "no");
      // An empty second table here and null in later tests are both accepted.
      assertTrue(LoadAssociativityLinks.createEquivalenceLink(row, new Hashtable(), new Vector()));

      assertEquals(1, storedLinks());
      EquivalenceLink link = (EquivalenceLink) StandardPersistenceManager.getStore().all(EquivalenceLink.class).get(0);
      // "The link takes the child part first and the parent part second": child is upstream.
      assertSame(upstream, link.getUpstream());
      assertSame(downstream, link.getDownstream());
      assertEquals(bom.design, link.getUpstreamContext());
      assertEquals(bom.manufacturing, link.getDownstreamContext());
      assertEquals("loaded", link.getDescription());
      assertFalse("any text but true clears the flag", link.getIsConsumable());
      // On success the loader writes the typedef it used back into the row: here the default built
      // from the link class name.
      assertEquals("WCTYPE|" + EquivalenceLink.class.getName(), row.get("typedef"));
      // The loaded link is visible to the service's upstream lookup from the downstream part.
      assertSame(upstream, WTAssociativityHelper.service.findUpstreamEquivalent(downstream).nextElement());
   }

   @Test
   public void beginInsertsAndCachesTheLinkThatEndCompletes() throws Exception {
      Hashtable row = row();
      // Uppercase TRUE still sets the flag, so the comparison ignores case.
      row.put("consumable", "TRUE");
      assertTrue(LoadAssociativityLinks.beginEquivalenceLink(row, null, new Vector()));
      // beginEquivalenceLink has already stored the link and cached it under this key.
      EquivalenceLink link = (EquivalenceLink) LoadAssociativityLinks.getCachedLinkObject("EQUIVALENCELINK_CACHE_KEY:");
      assertSame(upstream, link.getUpstream());
      assertTrue(link.getIsConsumable());

      // End takes an empty row and works on the cached link; the store still holds one link, so
      // end does not insert it again.
      assertTrue(LoadAssociativityLinks.endEquivalenceLink(new Hashtable(), null, new Vector()));
      assertSame(link, LoadAssociativityLinks.getCachedLinkObject("EQUIVALENCELINK_CACHE_KEY:"));
      assertEquals(1, storedLinks());
   }

   @Test
   public void rowWithATypeIsTypedThroughTypeHelper() throws Exception {
      Hashtable row = row();
      row.put("typedef", "WCTYPE|wt.part.WTPart");
      // A typedef naming the part class is refused and nothing is stored.
      assertFalse("the link cannot take a part type", LoadAssociativityLinks.createEquivalenceLink(row, null, new Vector()));
      assertEquals(0, storedLinks());

      row.put("typedef", "WCTYPE|" + EquivalenceLink.class.getName());
      // The same row with the link class as its type is accepted.
      assertTrue(LoadAssociativityLinks.createEquivalenceLink(row, null, new Vector()));
      assertEquals(1, storedLinks());
   }

   @Test
   public void refusedRowsReportTheirErrorAndInsertNothing() throws Exception {
      Hashtable missing = row();
      missing.put("parentNumber", "999");
      // An unknown parent number fails the row, and the message names the number it searched for.
      assertFalse(LoadAssociativityLinks.createEquivalenceLink(missing, null, new Vector()));
      assertTrue(LoadServerHelper.getMessages().get(0).contains("No part found with [number=\"999\"]"));

      Hashtable wrongType = row();
      wrongType.put("typedef", "WCTYPE|wt.part.WTPart");
      assertFalse(LoadAssociativityLinks.createEquivalenceLink(wrongType, null, new Vector()));
      // The second failure in this test, so its message is at index 1.
      assertEquals("Typedef check failed", LoadServerHelper.getMessages().get(1));
      assertEquals(0, storedLinks());

      // The same row twice: the host's PRE_INSERT veto (link already exists) fails the second load.
      assertTrue(LoadAssociativityLinks.createEquivalenceLink(row(), null, new Vector()));
      assertFalse(LoadAssociativityLinks.createEquivalenceLink(row(), null, new Vector()));
      // The third failure's message sits at index 2, and only the first copy of the row was
      // stored.
      assertTrue(LoadServerHelper.getMessages().get(2).startsWith("\nCreate EquivalenceLink Failed"));
      assertEquals(1, storedLinks());
   }

   /** A consumption row: upstream A/B1/B/R1 in Design, downstream the same in Manufacturing. */
   private static Hashtable consumptionRow() {
      Hashtable row = new Hashtable();
      row.put("upStreamRootPartNumber", "A");
      row.put("downStreamRootPartNumber", "A");
      row.put("upStreamPath", "A/Design/B1/B/Design/R1");
      // The two paths are written the same way and differ only in their view segments.
      row.put("downStreamPath", "A/Manufacturing/B1/B/Manufacturing/R1");
      row.put("upStreamLeafPartView", "Design");
      row.put("downStreamLeafPartView", "Manufacturing");
      return row;
   }

   @Test
   public void consumptionRowSavesBothPathsAndInsertsTheLinkUnderTheRootEquivalence() throws Exception {
      ConsumptionBom bom = new ConsumptionBom();
      // Messages are reset again after the ConsumptionBom is built, so the first failure below is
      // message 0.
      LoadServerHelper.reset();
      // Without an equivalence link between C and its downstream, the consumption row is refused.
      assertFalse(LoadAssociativityLinks.createConsumptionLink(consumptionRow(), null, new Vector()));
      assertTrue(LoadServerHelper.getMessages().get(0).contains("No equivalence link to support that occurence link C -> C."));

      // Once C is linked to its downstream, the same row loads.
      bom.bom.link(bom.c, bom.dc);
      assertTrue(LoadAssociativityLinks.createConsumptionLink(consumptionRow(), null, new Vector()));
      java.util.List<wt.fc.Persistable> links = StandardPersistenceManager.getStore().all(ConsumptionLink.class);
      assertEquals(1, links.size());
      ConsumptionLink link = (ConsumptionLink) links.get(0);
      // The consumption link takes the equivalence identifier of the root link.
      assertEquals(bom.rootLink.getEquivalenceIdentifier(), link.getEquivalenceIdentifier());
      // Upstream, the occurrence uses r1 and its sub path uses ab1.
      assertEquals(bom.r1, link.getUpstream().getUses());
      assertEquals(bom.ab1, link.getUpstream().getSubPath().getUses());
      assertEquals(bom.dr1, link.getDownstream().getUses());
      // The downstream sub path was saved by the load, and the downstream context is the master of
      // the downstream root.
      assertTrue(wt.fc.PersistenceHelper.isPersistent(link.getDownstream().getSubPath()));
      assertEquals(bom.da.getMaster(), link.getDownstream().getContext());

      Hashtable wrongDesignator = consumptionRow();
      wrongDesignator.put("upStreamPath", "A/Design/B1/B/Design/R9");
      // A reference designator that the path cannot resolve fails the row; the message gives
      // number, view and designator, and no second link is stored.
      assertFalse(LoadAssociativityLinks.createConsumptionLink(wrongDesignator, null, new Vector()));
      assertTrue(LoadServerHelper.getMessages().get(1).contains("[number=B, view=Design, reference designator=R9]"));
      assertEquals(1, StandardPersistenceManager.getStore().all(ConsumptionLink.class).size());
   }

   @Test
   public void rowWithASoftTypeGivesTheLinkThatType() throws Exception {
      Hashtable row = row();
      // A soft type is appended after the link class name in the typedef.
      row.put("typedef", "WCTYPE|" + EquivalenceLink.class.getName() + "|com.example.Released");
      assertTrue(LoadAssociativityLinks.createEquivalenceLink(row, null, new Vector()));
      Object link = StandardPersistenceManager.getStore().all(EquivalenceLink.class).get(0);
      // The stored link's type definition has the same external form as the row's typedef.
      assertEquals(row.get("typedef"), BomFixture.tii(link).getDefinitionIdentifier().toExternalForm());
   }
}
