/*
 * Checks how the service creates equivalence links from arrays of parts or from paths, and how it
 * chooses the contexts a new link gets. Each path lists a part and then its ancestors.
 * getCommonEquivalenceContexts takes the contexts of a stored link between ancestors on the two
 * paths when there is one. Otherwise the contexts come from the views of the tail parts or, for
 * parts without a view, from each side's navigation criteria. Created links are read back from the
 * store in the order they were stored.
 */
package wt.associativity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import wt.fc.PersistenceHelper;
import wt.fc.StandardPersistenceManager;
import wt.part.WTPart;
import wt.part.WTPartStandardConfigSpec;
import wt.util.WTException;
import wt.vc.views.View;
import wt.vc.views.ViewHelper;

/**
 * Both createEquivalenceLinks overloads and getCommonEquivalenceContexts take the downstream side
 * first; getCommonEquivalenceContextsMulti takes the upstream paths first.
 */
public class EquivalenceLinkCreateTest {
   /** The host starts the service, which registers its store listeners. */
   @BeforeClass
   public static void startService() {
      assertNotNull(WTAssociativityHelper.service);
   }

   private static List<EquivalenceLink> links() {
      // The raw cast lets the store's list of persistables be read as links; only EquivalenceLink
      // objects are asked for.
      return (List) StandardPersistenceManager.getStore().all(EquivalenceLink.class);
   }

   /**
    * Saves a part with no view, so a context lookup cannot take a view from it and must fall back
    * on the criteria.
    */
   private static WTPart noViewPart(String number) throws WTException {
      return (WTPart) PersistenceHelper.manager.save(WTPart.newWTPart(number, "Part " + number));
   }

   /**
    * Wraps a standard part config spec for the view into the NCServerHolder form that the service
    * takes as one side's criteria.
    */
   private static NCServerHolder ncFor(View view) {
      return NCServerHolder.makeForConfigSpec(WTPartStandardConfigSpec.newWTPartStandardConfigSpec(view));
   }

   /**
    * Only the bundle key is checked here; the message text is not compared.
    */
   private static void assertRefused(String key, WTPart[] downstreams, WTPart[] upstreams) throws Exception {
      try {
         WTAssociativityHelper.service.createEquivalenceLinks(downstreams, upstreams);
         fail("expected refusal " + key);
      } catch (WTException e) {
         assertEquals(key, e.getKey());
      }
   }

   @Test
   public void arrayFormSavesConsumableLinksAndRefusesWhenAllExist() throws Exception {
      BomFixture bom = new BomFixture();
      WTPart upstream = bom.part("100", bom.design);
      WTPart otherUpstream = bom.part("200", bom.design);
      WTPart downstream = bom.downstreamOf(upstream);

      // One downstream and two upstreams should give two links.
      WTAssociativityHelper.service.createEquivalenceLinks(new WTPart[] {downstream}, new WTPart[] {upstream, otherUpstream});

      assertEquals(2, links().size());
      for (EquivalenceLink link : links()) {
         assertSame(downstream, link.getDownstream());
         // Contexts follow the parts' views, Design upstream and Manufacturing downstream, and
         // every link created this way is consumable.
         assertSame(bom.design, link.getUpstreamContext());
         assertSame(bom.manufacturing, link.getDownstreamContext());
         assertTrue(link.getIsConsumable());
      }
      // The links are stored in the order of the upstream array.
      assertEquals(Arrays.asList(upstream, otherUpstream), Arrays.asList(links().get(0).getUpstream(), links().get(1).getUpstream()));

      // Nothing left to link: 7 names the single pair, 17 is for several parts.
      assertRefused("7", new WTPart[] {downstream}, new WTPart[] {upstream});
      assertRefused("17", new WTPart[] {downstream}, new WTPart[] {upstream, otherUpstream});
      // Neither refusal stored a link.
      assertEquals(2, links().size());
   }

   @Test
   public void pathFormTakesTheContextsOfTheLinkBetweenAncestors() throws Exception {
      BomFixture bom = new BomFixture();
      // Plant is a view under Manufacturing; plantAssembly is the Plant branch of assembly.
      View plant = ViewHelper.service.addView("Plant", bom.manufacturing);
      WTPart assembly = bom.part("100", bom.design);
      WTPart child = bom.part("110", bom.design);
      WTPart plantAssembly = (WTPart) ViewHelper.service.newBranchForViewAndVariations(assembly, "Plant", null, null);
      WTPart downstreamChild = bom.downstreamOf(child);
      // The ancestor link is given Design and Plant as contexts, unlike the Manufacturing view of
      // downstreamChild, so the tests can see which source wins.
      EquivalenceLink assemblyLink = EquivalenceLink.newEquivalenceLink(assembly, plantAssembly);
      assemblyLink.setUpstreamContext(bom.design);
      assemblyLink.setDownstreamContext(plant);
      PersistenceHelper.manager.save(assemblyLink);
      List<WTPart> downstreamPath = Arrays.asList(downstreamChild, plantAssembly);
      List<WTPart> upstreamPath = Arrays.asList(child, assembly);

      // No link joins the tails child and downstreamChild, so the result comes from assemblyLink
      // between the ancestors, whose contexts override the tail view and the criteria.
      BomService.CommonEquivalenceContext common = WTAssociativityHelper.service.getCommonEquivalenceContexts(downstreamPath, upstreamPath,
            ncFor(bom.manufacturing), ncFor(bom.design));
      assertSame(assemblyLink, common.equivalenceLink);
      assertSame(bom.design, common.upstreamContext);
      assertSame(plant, common.downstreamContext);

      WTAssociativityHelper.service.createEquivalenceLinks(Collections.singletonList(downstreamPath), Collections.singletonList(upstreamPath),
            ncFor(bom.manufacturing), ncFor(bom.design));

      // Index 1, because assemblyLink was stored first.
      EquivalenceLink created = links().get(1);
      assertEquals(2, links().size());
      assertSame(child, created.getUpstream());
      assertSame(downstreamChild, created.getDownstream());
      assertSame(bom.design, created.getUpstreamContext());
      // The new child link takes Plant from assemblyLink, not Manufacturing from downstreamChild
      // or from the criteria.
      assertSame(plant, created.getDownstreamContext());
      assertTrue(created.getIsConsumable());
   }

   @Test
   public void withoutALinkTheContextsComeFromTheTailViewsOrTheCriteria() throws Exception {
      BomFixture bom = new BomFixture();
      WTPart upstream = noViewPart("100");
      WTPart downstream = noViewPart("200");

      // Tails without a view: each side's criteria give its context.
      BomService.CommonEquivalenceContext common = WTAssociativityHelper.service.getCommonEquivalenceContexts(
            Collections.singletonList(downstream), Collections.singletonList(upstream), ncFor(bom.manufacturing), ncFor(bom.design));
      // No stored link joins the two single-part paths.
      assertNull(common.equivalenceLink);
      assertSame(bom.design, common.upstreamContext);
      assertSame(bom.manufacturing, common.downstreamContext);

      WTPart designPart = bom.part("300", bom.design);
      WTPart manufacturingPart = bom.part("400", bom.manufacturing);
      // With null criteria, both contexts come from the views of the tail parts.
      common = WTAssociativityHelper.service.getCommonEquivalenceContexts(Collections.singletonList(manufacturingPart),
            Collections.singletonList(designPart), null, null);
      assertSame(bom.design, common.upstreamContext);
      assertSame(bom.manufacturing, common.downstreamContext);
   }

   @Test
   public void multiGivesOneContextPerUpstreamPath() throws Exception {
      BomFixture bom = new BomFixture();
      View plant = ViewHelper.service.addView("Plant", bom.manufacturing);
      WTPart assembly = bom.part("100", bom.design);
      WTPart child = bom.part("110", bom.design);
      WTPart plantAssembly = (WTPart) ViewHelper.service.newBranchForViewAndVariations(assembly, "Plant", null, null);
      WTPart downstreamChild = bom.downstreamOf(child);
      EquivalenceLink assemblyLink = EquivalenceLink.newEquivalenceLink(assembly, plantAssembly);
      assemblyLink.setUpstreamContext(bom.design);
      assemblyLink.setDownstreamContext(plant);
      PersistenceHelper.manager.save(assemblyLink);
      WTPart unlinked = noViewPart("500");

      // Two upstream paths are matched against one downstream path, with one set of criteria per
      // upstream path; the result holds one context per upstream path, in the same order.
      List<BomService.CommonEquivalenceContext> contexts = WTAssociativityHelper.service.getCommonEquivalenceContextsMulti(
            Arrays.asList(Arrays.asList(child, assembly), Collections.singletonList(unlinked)), Arrays.asList(downstreamChild, plantAssembly),
            ncFor(plant), Arrays.asList(ncFor(bom.design), ncFor(bom.design)));

      assertEquals(2, contexts.size());
      assertSame(assemblyLink, contexts.get(0).equivalenceLink);
      assertSame(bom.design, contexts.get(0).upstreamContext);
      assertSame(plant, contexts.get(0).downstreamContext);
      // The unlinked path gets Design from its criteria but Manufacturing downstream, the view of
      // downstreamChild, even though the downstream criteria are for Plant.
      assertNull(contexts.get(1).equivalenceLink);
      assertSame(bom.design, contexts.get(1).upstreamContext);
      assertSame(bom.manufacturing, contexts.get(1).downstreamContext);
   }
}
