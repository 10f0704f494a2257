/*
 * Tests copying equivalence links forward from a downstream part onto a new branch of it in a
 * Plant view placed under Manufacturing. Each test starts from one Design part linked to its
 * Manufacturing branch, branches that into Plant, and calls a delegate taken from the factory. The
 * resulting links are read straight from the store. The tests cover the copy's contexts and
 * identifier, copying the children's links, refusing duplicates, a child the criteria cannot
 * resolve, and the array form's per-source result.
 */
package wt.associativity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import wt.fc.Persistable;
import wt.fc.StandardPersistenceManager;
import wt.part.WTPart;
import wt.util.WTException;
import wt.vc.Iterated;
import wt.vc.views.View;
import wt.vc.views.ViewHelper;
import wt.vc.views.ViewReference;

public class CopyEquivalenceLinkForwardTest {
   private final BomFixture bom;
   private final View plant;
   private final WTPart upstream;
   private final WTPart downstream;
   private final EquivalenceLink original;

   /**
    * JUnit builds a new instance for each test, so every test gets its own fixture, Plant view and
    * original link.
    */
   public CopyEquivalenceLinkForwardTest() throws Exception {
      bom = new BomFixture();
      // Starting the service registers the listener that numbers equivalence links.
      WTAssociativityHelper.service.getClass();
      plant = ViewHelper.service.addView("Plant", bom.manufacturing);
      upstream = bom.part("100", bom.design);
      downstream = bom.downstreamOf(upstream);
      original = bom.link(upstream, downstream);
   }

   /**
    * Scans every stored equivalence link and keeps those whose downstream is this exact object, so
    * a copy on the new node is told apart from the original by identity.
    */
   private static List<EquivalenceLink> linksTo(Iterated downstream) {
      List<EquivalenceLink> found = new ArrayList<EquivalenceLink>();
      for (Persistable p : StandardPersistenceManager.getStore().all(EquivalenceLink.class)) {
         if (((EquivalenceLink) p).getDownstream() == downstream) {
            found.add((EquivalenceLink) p);
         }
      }
      return found;
   }

   /**
    * A new Plant branch of the part; the source part remains, so after a copy both carry links.
    */
   private WTPart branchInPlant(WTPart source) throws Exception {
      return (WTPart) ViewHelper.service.newBranchForViewAndVariations(source, plant.getName(), null, null);
   }

   /**
    * The factory chooses the delegate from the node; for a part the first test shows it is the
    * default delegate.
    */
   private static CopyEquivalenceLinkForwardDelegate delegateFor(Iterated node) {
      return new BomDelegateFactory().getCopyEquivalenceLinkForwardDelegate(node);
   }

   @Test
   public void copiesTheSourceLinksOntoTheNewNodeInItsView() throws Exception {
      WTPart newNode = branchInPlant(downstream);
      CopyEquivalenceLinkForwardDelegate delegate = delegateFor(newNode);
      assertTrue(delegate instanceof DefaultCopyEquivalenceLinkForwardDelegate);

      // The last two flags here mean no child links and change views, so the copy targets the new
      // node in its own Plant view.
      delegate.copyEquivalenceLinkForward(downstream, newNode, NCServerHolder.makeForLatestConfigSpec(), false, true);

      List<EquivalenceLink> copies = linksTo(newNode);
      assertEquals(1, copies.size());
      EquivalenceLink copy = copies.get(0);
      assertSame(upstream, copy.getUpstream());
      assertEquals(bom.design, copy.getUpstreamContext());
      assertEquals(plant, copy.getDownstreamContext());
      // In another context the copy stands for another equivalence: it gets an identifier of its own.
      assertTrue(copy.getEquivalenceIdentifier() > original.getEquivalenceIdentifier());
      // The copy is added; the source part still has only its original link.
      assertEquals(1, linksTo(downstream).size());
   }

   @Test
   public void withoutChangeViewsTheCopyKeepsTheContextsAndTheEquivalenceIdentifier() throws Exception {
      WTPart newNode = branchInPlant(downstream);
      // With the last flag false the copy keeps Manufacturing as its downstream context even
      // though the new node lies in Plant.
      delegateFor(newNode).copyEquivalenceLinkForward(downstream, newNode, NCServerHolder.makeForLatestConfigSpec(), false, false);
      EquivalenceLink copy = linksTo(newNode).get(0);
      assertEquals(bom.manufacturing, copy.getDownstreamContext());
      // Same masters and contexts: the copy keeps the equivalence identifier.
      assertEquals(original.getEquivalenceIdentifier(), copy.getEquivalenceIdentifier());
   }

   @Test
   public void withChildLinksTheChildrensLinksAreCopiedIntoTheNewNodesView() throws Exception {
      WTPart upstreamChild = bom.part("110", bom.design);
      WTPart downstreamChild = bom.part("110-M", bom.manufacturing);
      EquivalenceLink childLink = bom.link(upstreamChild, downstreamChild);
      // The downstream part now uses a Manufacturing child that has its own link to a Design part.
      bom.uses(downstream, downstreamChild);
      WTPart newNode = branchInPlant(downstream);

      // With child links on, the child's link is copied as well; the copy still points at the same
      // child part but gets Plant as its downstream context.
      delegateFor(newNode).copyEquivalenceLinkForward(downstream, newNode, NCServerHolder.makeForLatestConfigSpec(), true, true);

      List<EquivalenceLink> childLinks = linksTo(downstreamChild);
      assertEquals(2, childLinks.size());
      // The copy is whichever of the two links is not the original child link.
      EquivalenceLink copy = childLinks.get(childLinks.get(0) == childLink ? 1 : 0);
      assertSame(upstreamChild, copy.getUpstream());
      assertEquals(plant, copy.getDownstreamContext());

      // Copying again would duplicate existing links: the store's insert check vetoes the copy.
      try {
         delegateFor(newNode).copyEquivalenceLinkForward(downstream, newNode, NCServerHolder.makeForLatestConfigSpec(), true, true);
         fail("the copies exist already");
      } catch (WTException expected) {
      }
      // The refused call added no link to the node or to the child.
      assertEquals(1, linksTo(newNode).size());
      assertEquals(2, linksTo(downstreamChild).size());
   }

   @Test
   public void aChildWithNoIterationInTheCriteriaDoesNotStopTheCopy() throws Exception {
      // The child is a Design part, which a config spec for the Manufacturing view does not pick.
      bom.uses(downstream, bom.part("120", bom.design));
      WTPart newNode = branchInPlant(downstream);

      delegateFor(newNode).copyEquivalenceLinkForward(downstream, newNode,
            NCServerHolder.makeForConfigSpec(wt.vc.config.ViewConfigSpec.newViewConfigSpec(bom.manufacturing)), true, true);
      // The unresolved child is skipped, and the node's own link is still copied.
      assertEquals(1, linksTo(newNode).size());
   }

   @Test
   public void arrayFormReportsWhichSourcesHadLinksCopiedAndRefusesInvalidCopies() throws Exception {
      WTPart unlinked = bom.downstreamOf(bom.part("200", bom.design));
      WTPart newNode = branchInPlant(downstream);
      WTPart otherNode = branchInPlant(unlinked);
      NCServerHolder latest = NCServerHolder.makeForLatestConfigSpec();
      DefaultCopyEquivalenceLinkForwardDelegate delegate = (DefaultCopyEquivalenceLinkForwardDelegate) delegateFor(newNode);
      ViewReference plantRef = ViewReference.newViewReference(plant);

      // Sources, new nodes, criteria and target views pair by index, and each flag tells whether
      // any link was copied for that source; the unlinked part has nothing to copy.
      boolean[] copied = delegate.copyEquivalenceLinkForward(new Iterated[] { downstream, unlinked },
            new Iterated[] { newNode, otherNode }, new NCServerHolder[] { latest, latest }, new ViewReference[] { plantRef, plantRef });
      assertArrayEquals(new boolean[] { true, false }, copied);
      List<EquivalenceLink> copies = linksTo(newNode);
      assertEquals(1, copies.size());
      assertEquals(plant, copies.get(0).getDownstreamContext());

      // The same copy again already exists (message 7), and a visited view that is not below the
      // upstream context is refused (message 9): nothing is copied.
      View unrelated = ViewHelper.service.addView("Unrelated", null);
      // Index 0 repeats the copy made just above, and index 1 targets a view that has no parent.
      copied = delegate.copyEquivalenceLinkForward(new Iterated[] { downstream, downstream }, new Iterated[] { newNode, newNode },
            new NCServerHolder[] { latest, latest }, new ViewReference[] { plantRef, ViewReference.newViewReference(unrelated) });
      assertArrayEquals(new boolean[] { false, false }, copied);
      assertEquals(1, linksTo(newNode).size());
   }
}
