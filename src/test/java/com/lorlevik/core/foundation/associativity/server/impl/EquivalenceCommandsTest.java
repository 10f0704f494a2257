/*
 * Tests the equivalence-link commands: lookup in either direction and across iterations, update to
 * the latest upstream iteration, creation from a pair of paths in the two trees, and the check
 * that an occurrence link has an equivalence link between its leaves. Each test builds its own
 * BomFixture, links parts with bom.link and runs a command through execute(). Results are then
 * read back by resolving returned TypeInstances with TypeIdentifierUtility, or by counting
 * EquivalenceLink objects in StandardPersistenceManager's store. Tests for failure catch the
 * RuntimeException and assert on its deepest cause, found by rootCause.
 */
package com.lorlevik.core.foundation.associativity.server.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static wt.associativity.BomFixture.criteriaFor;
import static wt.associativity.BomFixture.tii;

import java.util.Collections;
import java.util.List;

import org.junit.Test;

import com.lorlevik.core.foundation.associativity.common.AddEquivalenceLinkForDualTreeCommand;
import com.lorlevik.core.foundation.associativity.common.AssociativityHelper;
import com.lorlevik.core.foundation.associativity.common.EquivalenceLinkExistsForOccurenceLink;
import com.lorlevik.core.foundation.associativity.common.GetEquivalenceLinkCommand;
import com.lorlevik.core.foundation.associativity.common.UpdateEquivalenceLinkCommand;
import com.lorlevik.core.foundation.occurrence.common.OccurrenceHelper;
import com.lorlevik.core.meta.common.AssociationIdentifier;
import com.lorlevik.core.meta.common.AttributeTypeIdentifier;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;
import com.lorlevik.core.meta.common.impl.WCAssociationIdentifier;
import com.lorlevik.core.meta.container.common.AttributeContainerSpec;
import com.lorlevik.core.meta.server.TypeIdentifierUtility;
import com.lorlevik.core.meta.type.common.TypeInstance;

import wt.associativity.BomFixture;
import wt.associativity.EquivalenceLink;
import wt.fc.Persistable;
import wt.fc.StandardPersistenceManager;
import wt.part.LoadPart;
import wt.part.WTPart;
import wt.part.WTPartUsageLink;
import wt.vc.VersionControlHelper;
import wt.vc.views.View;

public class EquivalenceCommandsTest {
   /** The path parent part, usage link, child master, child part. */
   private static TypeInstanceIdentifier usagePath(WTPart parent, WTPartUsageLink usage, WTPart child) {
      OccurrenceHelper.ConstantsApi c = OccurrenceHelper.getConstants();
      // Builds only one level: parent part, usage link, child master, child iteration.
      TypeInstanceIdentifier path = WCAssociationIdentifier.join(tii(parent), c.PARENT_PART_TO_LINK_ATI, tii(usage));
      path = WCAssociationIdentifier.join(path, c.LINK_TO_CHILD_ATI, tii(child.getMaster()));
      return WCAssociationIdentifier.join(path, c.MASTER_TO_ITERATION_ATI, tii(child));
   }

   /**
    * Follows getCause to the end, so assertions see the exception raised first, beneath the
    * command and handler wrappers.
    */
   private static Throwable rootCause(Throwable failure) {
      while (failure.getCause() != null) {
         failure = failure.getCause();
      }
      return failure;
   }

   /**
    * Gives every source its own identifier, each paired with the same downstream context, so both
    * arrays have the same length. The criteria come from that same view.
    */
   private static GetEquivalenceLinkCommand getLinks(AttributeContainerSpec filter, View context, Object... sources) throws Exception {
      GetEquivalenceLinkCommand cmd = new GetEquivalenceLinkCommand();
      TypeInstanceIdentifier[] tiis = new TypeInstanceIdentifier[sources.length];
      TypeInstanceIdentifier[] contexts = new TypeInstanceIdentifier[sources.length];
      for (int i = 0; i < sources.length; i++) {
         tiis[i] = tii(sources[i]);
         contexts[i] = tii(context);
      }
      cmd.setSourcePartTIIs(tiis);
      cmd.setDownstreamContexts(contexts);
      cmd.setNavigationCriteriaHolder(criteriaFor(context));
      cmd.setProcessType(-1);
      cmd.setFilter(filter);
      return (GetEquivalenceLinkCommand) cmd.execute();
   }

   @Test
   public void getEquivalenceLinkGivesTheLinksOfEachSourceAsTypeInstances() throws Exception {
      BomFixture bom = new BomFixture();
      WTPart upstream = bom.part("100", bom.design);
      EquivalenceLink link = bom.link(upstream, bom.downstreamOf(upstream));
      WTPart alone = bom.part("200", bom.design);

      // Two sources give two rows. The unlinked part gets an empty row, not null.
      TypeInstance[][] found = getLinks(new AttributeContainerSpec(), bom.manufacturing, upstream, alone).getAllEquivalentResults();
      assertEquals(2, found.length);
      assertEquals(1, found[0].length);
      assertEquals(link, TypeIdentifierUtility.getObject(found[0][0].getIdentifier()));
      assertEquals(0, found[1].length);

      // One context for two sources, with no criteria or filter set. execute must throw rather
      // than return empty rows.
      GetEquivalenceLinkCommand oneContext = new GetEquivalenceLinkCommand();
      oneContext.setSourcePartTIIs(new TypeInstanceIdentifier[] { tii(upstream), tii(alone) });
      oneContext.setDownstreamContexts(new TypeInstanceIdentifier[] { tii(bom.manufacturing) });
      try {
         oneContext.execute();
         fail("a failed lookup came back as if it had found nothing");
      } catch (RuntimeException expected) {
      }
   }

   @Test
   public void getEquivalenceLinkAnswersRepeatedSourcesInTheCallersOrder() throws Exception {
      BomFixture bom = new BomFixture();
      WTPart first = bom.part("100", bom.design);
      WTPart second = bom.part("200", bom.design);
      EquivalenceLink firstLink = bom.link(first, bom.downstreamOf(first));
      EquivalenceLink secondLink = bom.link(second, bom.downstreamOf(second));

      // Repeated sources are answered at each position, in the caller's order, rather than merged.
      TypeInstance[][] found = getLinks(new AttributeContainerSpec(), bom.manufacturing, second, first, second).getAllEquivalentResults();
      assertEquals(3, found.length);
      assertEquals(secondLink, TypeIdentifierUtility.getObject(found[0][0].getIdentifier()));
      assertEquals(firstLink, TypeIdentifierUtility.getObject(found[1][0].getIdentifier()));
      assertEquals(secondLink, TypeIdentifierUtility.getObject(found[2][0].getIdentifier()));
   }

   @Test
   public void getEquivalenceLinkFromTheDownstreamSideFindsTheUpstreamLink() throws Exception {
      BomFixture bom = new BomFixture();
      WTPart upstream = bom.part("100", bom.design);
      WTPart downstream = bom.downstreamOf(upstream);
      EquivalenceLink link = bom.link(upstream, downstream);

      GetEquivalenceLinkCommand cmd = new GetEquivalenceLinkCommand();
      // Reverses the direction: the source is the downstream part, and the contexts and criteria
      // come from the upstream Design view.
      cmd.setRetrieveDownstream(false);
      cmd.setSourcePartTIIs(new TypeInstanceIdentifier[] { tii(downstream) });
      cmd.setUpstreamContexts(new TypeInstanceIdentifier[] { tii(bom.design) });
      cmd.setNavigationCriteriaHolder(criteriaFor(bom.design));
      cmd.setProcessType(-1);
      cmd.setFilter(new AttributeContainerSpec());
      TypeInstance[] found = ((GetEquivalenceLinkCommand) cmd.execute()).getEquivalentResults();
      assertEquals(1, found.length);
      assertEquals(link, TypeIdentifierUtility.getObject(found[0].getIdentifier()));
   }

   @Test
   public void getEquivalenceLinkLooksAtEarlierIterationsOnlyWhenAsked() throws Exception {
      BomFixture bom = new BomFixture();
      WTPart upstream = bom.part("100", bom.design);
      EquivalenceLink link = bom.link(upstream, bom.downstreamOf(upstream));
      // The new iteration has no link of its own. The link stays on the earlier iteration.
      WTPart latest = (WTPart) VersionControlHelper.service.newIteration(upstream);

      GetEquivalenceLinkCommand cmd = new GetEquivalenceLinkCommand();
      cmd.setSourcePartTIIs(new TypeInstanceIdentifier[] { tii(latest) });
      cmd.setNavigationCriteriaHolder(criteriaFor(bom.manufacturing));
      cmd.setProcessType(-1);
      cmd.setFilter(new AttributeContainerSpec());
      // By default only the given iteration is checked, so nothing is found.
      assertEquals(0, ((GetEquivalenceLinkCommand) cmd.execute()).getEquivalentResults().length);

      // The same command with the flag set also finds the link of the earlier iteration.
      cmd.setCheckPreviousSourceIteration(true);
      TypeInstance[] found = ((GetEquivalenceLinkCommand) cmd.execute()).getEquivalentResults();
      assertEquals(1, found.length);
      assertEquals(link, TypeIdentifierUtility.getObject(found[0].getIdentifier()));
   }

   @Test
   public void getEquivalenceLinkNestsTheRequestedAttributesOfBothParts() throws Exception {
      BomFixture bom = new BomFixture();
      WTPart upstream = bom.part("100", bom.design);
      WTPart downstream = bom.downstreamOf(upstream);
      bom.link(upstream, downstream);
      // An attribute path from the link to the upstream part and on to its view name.
      AttributeTypeIdentifier toUpstreamView = AssociativityHelper.UPSTREAM_EQUIVALENCE_TO_PART_ATI.merge(AssociativityHelper.PART_TO_VIEW_NAME_ATI);
      // The downstream part is reached through the inverse of the part-to-downstream association,
      // then on to its view name.
      AttributeTypeIdentifier toDownstreamView = AssociativityHelper.PART_TO_DOWNSTREAM_EQUIVALENCE_ATI.getInverse().merge(AssociativityHelper.PART_TO_VIEW_NAME_ATI);
      AttributeContainerSpec filter = new AttributeContainerSpec(new AttributeTypeIdentifier[] { toUpstreamView, toDownstreamView });

      TypeInstance link = getLinks(filter, bom.manufacturing, upstream).getAllEquivalentResults()[0][0];
      assertEquals("Design", link.get(toUpstreamView));
      assertEquals("Manufacturing", link.get(toDownstreamView));
   }

   @Test
   public void updateEquivalenceLinkMovesTheLinkToTheLatestUpstreamIteration() throws Exception {
      BomFixture bom = new BomFixture();
      WTPart upstream = bom.part("100", bom.design);
      WTPart downstream = bom.downstreamOf(upstream);
      EquivalenceLink old = bom.link(upstream, downstream);
      // A newer upstream iteration leaves the existing link on an outdated one.
      WTPart latest = (WTPart) VersionControlHelper.service.newIteration(upstream);

      UpdateEquivalenceLinkCommand cmd = new UpdateEquivalenceLinkCommand();
      cmd.setSource(tii(downstream));
      cmd.setFilter(new AttributeContainerSpec());
      TypeInstance result = ((UpdateEquivalenceLinkCommand) cmd.execute()).getResult();

      AttributeTypeIdentifier toLink = AssociativityHelper.PART_TO_DOWNSTREAM_EQUIVALENCE_ATI;
      // The result is the downstream part's type instance, with its equivalence link nested under
      // the part-to-downstream association.
      EquivalenceLink moved = (EquivalenceLink) TypeIdentifierUtility.getObject((TypeInstanceIdentifier) result.get(toLink));
      assertEquals(tii(downstream), result.getIdentifier());
      // A new link replaces the old one. It now points from the latest iteration to the unchanged
      // downstream part.
      assertNotEquals(old, moved);
      assertEquals(latest, moved.getUpstream());
      assertEquals(downstream, moved.getDownstream());
      // The merged path reads the upstream part through the link in one step.
      assertEquals(tii(latest), result.get(AssociativityHelper.PART_TO_DOWNSTREAM_EQUIVALENCE_ATI.merge(AssociativityHelper.UPSTREAM_EQUIVALENCE_TO_PART_ATI)));
   }

   @Test
   public void updateEquivalenceLinkKeepsALinkThatIsUpToDate() throws Exception {
      BomFixture bom = new BomFixture();
      WTPart upstream = bom.part("100", bom.design);
      WTPart downstream = bom.downstreamOf(upstream);
      EquivalenceLink link = bom.link(upstream, downstream);

      UpdateEquivalenceLinkCommand cmd = new UpdateEquivalenceLinkCommand();
      cmd.setSource(tii(downstream));
      cmd.setFilter(new AttributeContainerSpec());
      TypeInstance result = ((UpdateEquivalenceLinkCommand) cmd.execute()).getResult();

      assertEquals(tii(link), result.get(AssociativityHelper.PART_TO_DOWNSTREAM_EQUIVALENCE_ATI));
      // Still one link in the store: an up-to-date link is returned as it is, and no second link
      // is created.
      assertEquals(1, StandardPersistenceManager.getStore().all(EquivalenceLink.class).size());

      WTPart deleted = bom.part("200", bom.manufacturing);
      // A deleted part as the source must make execute throw rather than return without a result.
      wt.fc.PersistenceHelper.manager.delete(deleted);
      cmd.setSource(tii(deleted));
      try {
         cmd.execute();
         fail("a failed update came back without its result");
      } catch (RuntimeException expected) {
      }
   }

   /** A command linking the tails of the Design path 1-2 and the Manufacturing path 1-2. */
   private static AddEquivalenceLinkForDualTreeCommand dualTree(BomFixture bom) throws Exception {
      WTPart upParent = bom.part("1", bom.design);
      WTPart upChild = bom.part("2", bom.design);
      // Both paths have one level, and their tails, part 2 on each side, are what get linked.
      WTPart downParent = bom.downstreamOf(upParent);
      WTPart downChild = bom.downstreamOf(upChild);
      AddEquivalenceLinkForDualTreeCommand cmd = new AddEquivalenceLinkForDualTreeCommand();
      cmd.setUpstreamPathTIIs(Collections.singletonList(usagePath(upParent, bom.uses(upParent, upChild), upChild)));
      cmd.setDownstreamPathTIIs(Collections.singletonList(usagePath(downParent, bom.uses(downParent, downChild), downChild)));
      cmd.setUpstreamNavigationCriteriaHolder(criteriaFor(bom.design));
      cmd.setDownstreamNavigationCriteriaHolder(criteriaFor(bom.manufacturing));
      return cmd;
   }

   @Test
   public void addEquivalenceLinkForDualTreeLinksTheTailsOfTheLeftAndRightPaths() throws Exception {
      BomFixture bom = new BomFixture();
      AddEquivalenceLinkForDualTreeCommand cmd = dualTree(bom);
      cmd.execute();

      assertTrue(cmd.isSuccessful());
      List<Persistable> links = StandardPersistenceManager.getStore().all(EquivalenceLink.class);
      assertEquals(1, links.size());
      EquivalenceLink link = (EquivalenceLink) links.get(0);
      // The link joins the tails of the paths, not the parents.
      assertEquals(LoadPart.getPart("2", "A", "1", "Design"), link.getUpstream());
      assertEquals(LoadPart.getPart("2", "A", "1", "Manufacturing"), link.getDownstream());
      // The link's contexts are the two views whose criteria were set.
      assertEquals(bom.design, link.getUpstreamContext());
      assertEquals(bom.manufacturing, link.getDownstreamContext());
   }

   @Test
   public void addEquivalenceLinkForDualTreeFailsOnAnExistingLinkAndEachCommandKeepsItsOwnOutcome() throws Exception {
      BomFixture bom = new BomFixture();
      AddEquivalenceLinkForDualTreeCommand first = dualTree(bom);
      first.execute();
      // Gets the same paths as the first command but no criteria, and runs against the link the
      // first command made.
      AddEquivalenceLinkForDualTreeCommand again = new AddEquivalenceLinkForDualTreeCommand();
      again.setUpstreamPathTIIs(first.getUpstreamPathTIIs());
      again.setDownstreamPathTIIs(first.getDownstreamPathTIIs());
      try {
         again.execute();
         fail("an existing link was created again");
      } catch (RuntimeException e) {
         assertTrue(rootCause(e).getMessage(), rootCause(e).getMessage().startsWith("The equivalence link "));
      }
      // The failure is recorded on the second command only. The first keeps its success, and the
      // store still holds one link.
      assertFalse(again.isSuccessful());
      assertTrue(first.isSuccessful());
      assertEquals(1, StandardPersistenceManager.getStore().all(EquivalenceLink.class).size());
   }

   @Test
   public void equivalenceLinkExistsForOccurenceLinkAnswersTheDownstreamPath() throws Exception {
      BomFixture bom = new BomFixture();
      WTPart upParent = bom.part("1", bom.design);
      WTPart upChild = bom.part("2", bom.design);
      WTPart downParent = bom.downstreamOf(upParent);
      WTPart downChild = bom.downstreamOf(upChild);
      // Both the parents and the leaves are linked, so the occurrence link between the leaves is
      // allowed.
      bom.link(upParent, downParent);
      bom.link(upChild, downChild);

      EquivalenceLinkExistsForOccurenceLink cmd = new EquivalenceLinkExistsForOccurenceLink();
      cmd.setUpstreamPath((AssociationIdentifier) usagePath(upParent, bom.uses(upParent, upChild), upChild));
      AssociationIdentifier downPath = (AssociationIdentifier) usagePath(downParent, bom.uses(downParent, downChild), downChild);
      cmd.setDownstreamPath(downPath);
      cmd = (EquivalenceLinkExistsForOccurenceLink) cmd.execute();

      // The result's identifier is the downstream path that was asked about.
      assertEquals(downPath, cmd.getResult().getIdentifier());
   }

   @Test
   public void equivalenceLinkExistsForOccurenceLinkFailsWithMessage7WhenTheLeavesAreNotEquivalent() throws Exception {
      BomFixture bom = new BomFixture();
      WTPart upParent = bom.part("1", bom.design);
      WTPart upChild = bom.part("2", bom.design);
      WTPart downParent = bom.downstreamOf(upParent);
      // The downstream leaf is an unrelated Manufacturing part. Part 2's own equivalent is never
      // used in the path.
      WTPart other = bom.part("3", bom.manufacturing);
      bom.link(upParent, downParent);
      bom.link(upChild, bom.downstreamOf(upChild));

      EquivalenceLinkExistsForOccurenceLink cmd = new EquivalenceLinkExistsForOccurenceLink();
      cmd.setUpstreamPath((AssociationIdentifier) usagePath(upParent, bom.uses(upParent, upChild), upChild));
      cmd.setDownstreamPath((AssociationIdentifier) usagePath(downParent, bom.uses(downParent, other), other));
      try {
         cmd.execute();
         fail("the occurrence link was allowed without an equivalence link");
      } catch (RuntimeException e) {
         // The message names the downstream leaf first and the upstream leaf second.
         assertEquals("No equivalence link allows the occurrence link between " + other.getIdentity() + " and " + upChild.getIdentity() + ".",
               rootCause(e).getMessage());
      }
      // A failed check leaves no result on the command.
      assertNull(cmd.getResult());
   }
}
