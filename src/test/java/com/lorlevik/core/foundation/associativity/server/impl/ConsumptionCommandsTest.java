/*
 * Runs the consumption commands and one remote worker through execute() or RemoteWorkerHandler
 * against a ConsumptionBom fixture. In the fixture, upstream occurrences on the path a→b→c are
 * consumed by downstream occurrences on the path da→db→dc. The helpers build the two path shapes
 * the commands accept. occurrencePath joins usage link, uses occurrence and child part for each
 * level. usagePath joins usage link, child master and child iteration for each level, as a
 * structure expansion gives it. Each test builds its own fixture, records consumption links with
 * consume, sets paths and per-side navigation criteria on the command, and then executes it.
 * Several tests also check how the handler wraps a failure.
 */
package com.lorlevik.core.foundation.associativity.server.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static wt.associativity.BomFixture.tii;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

import org.junit.Test;

import com.lorlevik.core.foundation.associativity.common.BOMHelper;
import com.lorlevik.core.foundation.associativity.common.GetConsumptionStatusCommand;
import com.lorlevik.core.foundation.associativity.common.PreserveOccurrencesCommand;
import com.lorlevik.core.foundation.associativity.common.ValidateSameOccurrenceLinkCommand;
import com.lorlevik.core.foundation.filter.common.NavigationCriteriaHolder;
import com.lorlevik.core.foundation.occurrence.common.OccurrenceHelper;
import com.lorlevik.core.meta.common.AssociationIdentifier;
import com.lorlevik.core.meta.common.RemoteWorkerHandler;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;
import com.lorlevik.core.meta.common.impl.WCAssociationIdentifier;
import com.lorlevik.core.meta.server.TypeIdentifierUtility;

import wt.associativity.ConsumptionBom;
import wt.part.PartUsesOccurrence;
import wt.part.WTPart;
import wt.part.WTPartUsageLink;
import wt.vc.config.ViewConfigSpec;
import wt.vc.views.View;

/** The consumption commands and workers run through execute() and the handler. */
public class ConsumptionCommandsTest {
   /**
    * Wraps one view config spec in the holder, so each side of a command resolves parts in its own
    * view.
    */
   private static NavigationCriteriaHolder criteriaFor(View view) throws Exception {
      ViewConfigSpec spec = ViewConfigSpec.newViewConfigSpec(view);
      wt.filter.NavigationCriteria nc = wt.filter.NavigationCriteria.newNavigationCriteria();
      nc.setConfigSpecs(Collections.singletonList(spec));
      return new NavigationCriteriaHolder(nc);
   }

   /** The occurrence path AI from a root part: per level the usage link, uses occurrence, child part. */
   private static AssociationIdentifier occurrencePath(Object root, Object... linkUsesPart) {
      OccurrenceHelper.ConstantsApi c = OccurrenceHelper.getConstants();
      TypeInstanceIdentifier path = tii(root);
      // The arguments come in triples, one triple per level. upPath's six arguments therefore give
      // the two-level path a→b→c.
      for (int i = 0; i < linkUsesPart.length; i += 3) {
         // Each join appends to the path built so far. The order of the three joins makes the tail
         // of each level the child part, which the next level starts from.
         path = WCAssociationIdentifier.join(path, c.PARENT_PART_TO_LINK_ATI, tii(linkUsesPart[i]));
         path = WCAssociationIdentifier.join(path, c.LINK_TO_USES_ATI, tii(linkUsesPart[i + 1]));
         path = WCAssociationIdentifier.join(path, c.USES_TO_ACTUAL_CHILD_ATI, tii(linkUsesPart[i + 2]));
      }
      return (AssociationIdentifier) path;
   }

   /**
    * The upstream path a→b→c runs through occurrence ab1 of a's link and then through the given
    * leaf occurrence on usage bc. Only the leaf varies: r1 or r2.
    */
   private static AssociationIdentifier upPath(ConsumptionBom bom, PartUsesOccurrence leaf) {
      return occurrencePath(bom.a, bom.ab1.getLink(), bom.ab1, bom.b, bom.bc, leaf, bom.c);
   }

   /**
    * The same path shape on the downstream side: da→db→dc through dab1 and then dr1 or dr2.
    */
   private static AssociationIdentifier downPath(ConsumptionBom bom, PartUsesOccurrence leaf) {
      return occurrencePath(bom.da, bom.dab1.getLink(), bom.dab1, bom.db, bom.dbdc, leaf, bom.dc);
   }

   @Test
   public void consumptionStatusCommandGivesTheStatusOfEachPathInTheAskedRows() throws Exception {
      ConsumptionBom bom = new ConsumptionBom();
      // Only r1 is consumed (by dr1); r2 stays unconsumed, so the two sources should get different
      // statuses.
      bom.consume(bom.up(bom.r1), bom.down(bom.dr1));
      GetConsumptionStatusCommand cmd = new GetConsumptionStatusCommand();
      cmd.setSources(new AssociationIdentifier[] { upPath(bom, bom.r1), upPath(bom, bom.r2) });
      cmd.setUpstreamNavigationCriteriaHolder(criteriaFor(bom.bom.design));
      cmd.setDownstreamNavigationCriteriaHolder(criteriaFor(bom.bom.manufacturing));
      cmd.setDownstream(true);
      int[][] results = ((GetConsumptionStatusCommand) cmd.execute()).getResults();
      // Entries follow the order of the sources: r1, which dr1 consumes, then r2, which nothing
      // consumes.
      assertArrayEquals(new int[] { 2, 0 }, results[1]);
      assertArrayEquals(new int[] { 3, 3 }, results[0]); // not asked: not calculated
   }

   /** A row whose first occurrence is not stored yet has no persisted path; the rows after it keep their place. */
   @Test
   public void consumptionStatusKeepsTheRowsAfterAPathThroughAnUnstoredOccurrence() throws Exception {
      ConsumptionBom bom = new ConsumptionBom();
      bom.consume(bom.up(bom.r1), bom.down(bom.dr1));
      // A dummy uses occurrence built from ab1's link with index "0". Nothing stored matches it,
      // so a path through it has no persisted counterpart.
      TypeInstanceIdentifier dummy = OccurrenceHelper.buildDummyUsesOccurrence(tii(bom.ab1.getLink()), "0", true);
      GetConsumptionStatusCommand cmd = new GetConsumptionStatusCommand();
      // The first source runs through the dummy and ends at r2. The second is the real path to r1.
      cmd.setSources(new AssociationIdentifier[] { occurrencePath(bom.a, bom.ab1.getLink(), dummy, bom.b, bom.bc, bom.r2, bom.c), upPath(bom, bom.r1) });
      cmd.setUpstreamNavigationCriteriaHolder(criteriaFor(bom.bom.design));
      cmd.setDownstreamNavigationCriteriaHolder(criteriaFor(bom.bom.manufacturing));
      cmd.setDownstream(true);
      // r1's status is still at index 1, so the unresolvable first path did not shift the rows
      // after it. Its own entry reads like an unconsumed path.
      assertArrayEquals(new int[] { 0, 2 }, ((GetConsumptionStatusCommand) cmd.execute()).getResults()[1]);
   }

   @Test
   public void consumptionLinkCommandNestsTheLinksOfThePathInTheTailPart() throws Exception {
      ConsumptionBom bom = new ConsumptionBom();
      wt.associativity.ConsumptionLink link = bom.consume(bom.up(bom.r1), bom.down(bom.dr1));
      com.lorlevik.core.foundation.associativity.common.GetConsumptionLinkCommand cmd = new com.lorlevik.core.foundation.associativity.common.GetConsumptionLinkCommand();
      // The upstream path to r1. The command is expected to return the tail part c with the
      // consumption link r1→dr1 nested in it.
      cmd.setPath(upPath(bom, bom.r1));
      cmd.setUpstreamNavigationCriteriaHolder(criteriaFor(bom.bom.design));
      cmd.setActualNavigationCriteriaHolder(criteriaFor(bom.bom.design));
      cmd.setDownstreamNavigationCriteriaHolder(criteriaFor(bom.bom.manufacturing));
      cmd.setFilter(new com.lorlevik.core.meta.container.common.AttributeContainerSpec());
      com.lorlevik.core.meta.type.common.TypeInstance part = (com.lorlevik.core.meta.type.common.TypeInstance) ((com.lorlevik.core.foundation.associativity.common.GetConsumptionLinkCommand) cmd.execute()).getResult();
      assertEquals(bom.c, TypeIdentifierUtility.getObject(part.getIdentifier()));
      // Exactly one upstream-consumption association is nested, and its tail resolves to the link.
      // The downstream side is empty because c is on the upstream side of that link.
      AssociationIdentifier[] upstreamSide = part.getAssociationIdentifiers(com.lorlevik.core.foundation.associativity.common.AssociativityHelper.PART_TO_UPSTREAM_CONSUMPTION_ATI);
      assertEquals(1, upstreamSide.length);
      assertEquals(link, TypeIdentifierUtility.getObject(upstreamSide[0].getTail()));
      assertEquals(0, part.getAssociationIdentifiers(com.lorlevik.core.foundation.associativity.common.AssociativityHelper.PART_TO_DOWNSTREAM_CONSUMPTION_ATI).length);
   }

   @Test
   public void pathsFromConsumptionLinksGiveTheOtherSidePaths() throws Exception {
      ConsumptionBom bom = new ConsumptionBom();
      wt.associativity.ConsumptionLink link = bom.consume(bom.up(bom.r1), bom.down(bom.dr1));
      com.lorlevik.core.foundation.associativity.common.GetPathsFromConsumptionLinksCommand cmd =
            new com.lorlevik.core.foundation.associativity.common.GetPathsFromConsumptionLinksCommand();
      // The source is the upstream r1 path extended by the upstream-consumption association up to
      // the link itself.
      cmd.setConsumptionLinkTIIs(new TypeInstanceIdentifier[] {
            WCAssociationIdentifier.join(upPath(bom, bom.r1), com.lorlevik.core.foundation.associativity.common.AssociativityHelper.PART_TO_UPSTREAM_CONSUMPTION_ATI, tii(link)) });
      cmd.setDownstream(true);
      // setDownstream(true) with Manufacturing criteria asks for the paths on the other side of
      // the link.
      cmd.setNavigationCriteriaHolder(criteriaFor(bom.bom.manufacturing));
      AssociationIdentifier[] paths = ((com.lorlevik.core.foundation.associativity.common.GetPathsFromConsumptionLinksCommand) cmd.execute()).getPathAIs();
      assertEquals(1, paths.length);
      // The one returned path is rooted at da and carries dr1, the occurrence that consumes r1.
      assertEquals(bom.dr1, BOMServerHelper.getPartUsesOccurrencesArray(paths[0])[0]);
      assertEquals(bom.da, TypeIdentifierUtility.getObject(paths[0].getRootContext()));
   }

   @Test
   public void consumedPartsCommandGivesTheConsumedUpstreamPathsAndTheirCommonParent() throws Exception {
      ConsumptionBom bom = new ConsumptionBom();
      bom.consume(bom.up(bom.r1), bom.down(bom.dr1));
      bom.consume(bom.up(bom.r2), bom.down(bom.dr2));
      com.lorlevik.core.foundation.associativity.common.GetConsumedPartsCommand cmd = new com.lorlevik.core.foundation.associativity.common.GetConsumedPartsCommand();
      // Both downstream paths are given. Each leads back to its upstream path through its own
      // consumption link.
      cmd.setPaths(new AssociationIdentifier[] { downPath(bom, bom.dr1), downPath(bom, bom.dr2) });
      cmd.setDownstream(true);
      cmd.setComputeCommonParent(true);
      cmd.setNavigationCriteriaHolder(criteriaFor(bom.bom.design));
      cmd = (com.lorlevik.core.foundation.associativity.common.GetConsumedPartsCommand) cmd.execute();
      // The upstream paths come back in the order of the input paths: dr1 gives r1's path and dr2
      // gives r2's.
      assertEquals(java.util.Arrays.asList(upPath(bom, bom.r1), upPath(bom, bom.r2)), java.util.Arrays.asList(cmd.getOtherSidePaths()));
      // Both upstream paths start at a, and a is the common parent the command reports.
      assertEquals(tii(bom.a), cmd.getCommonParentTII());
      try {
         // A fresh command with no paths set must throw rather than report that nothing was
         // consumed.
         new com.lorlevik.core.foundation.associativity.common.GetConsumedPartsCommand().execute();
         fail("a command without paths came back as if nothing was consumed");
      } catch (wt.util.WTRuntimeException expected) {
      }
   }

   @Test
   public void validateSameOccurrenceLinkCommandGivesMessage16ForAnOccurrenceConsumedUnderTheParent() throws Exception {
      ConsumptionBom bom = new ConsumptionBom();
      bom.consume(bom.up(bom.r1), bom.down(bom.dr1));
      ValidateSameOccurrenceLinkCommand cmd = new ValidateSameOccurrenceLinkCommand();
      cmd.setUpstreamPath(upPath(bom, bom.r1));
      // The downstream side is just the parent part da, not a full path.
      cmd.setDownstreamPath(tii(bom.da));
      cmd.setDownStreamNavigationCriteriaHolder(criteriaFor(bom.bom.manufacturing));
      // The locale fixes the language of the message compared below.
      cmd.setLocale(Locale.ENGLISH);
      assertEquals("The upstream occurrence of Part C (C) is already consumed under this downstream parent.",
            ((ValidateSameOccurrenceLinkCommand) cmd.execute()).getResultMessage());

      cmd.setUpstreamPath(upPath(bom, bom.r2));
      // The command is reused, so the previous message is cleared first; the null check then
      // reflects only this run.
      cmd.setResultMessage(null);
      // r2 is not consumed under da, so no message is produced.
      assertNull(((ValidateSameOccurrenceLinkCommand) cmd.execute()).getResultMessage());
   }

   @Test
   public void updatePositioningWorkerMovesTheConsumingOccurrencesAndTellsWhatItFound() throws Exception {
      ConsumptionBom bom = new ConsumptionBom();
      bom.consume(bom.up(bom.r1), bom.down(bom.dr1));
      // Moves upstream r1 by 25 along x. The worker should copy this position onto the consuming
      // occurrence dr1.
      bom.r1.setTransform(shift(25));
      HashMap<String, Object> args = new HashMap<String, Object>();
      args.put("PATHS_AI_ARRAY", new AssociationIdentifier[] { downPath(bom, bom.dr1) });
      args.put("DOWNSTREAM_NAVIGATION_CRITERIA_HOLDER", criteriaFor(bom.bom.manufacturing));
      String worker = "com.lorlevik.core.foundation.associativity.common.UpdatePositioningRemoteWorker";
      // Without the upstream criteria the worker returns a status string instead of throwing.
      assertEquals("EXECUTION_FAILED_NO_RIGHT_PARAMS_PASSED", RemoteWorkerHandler.handleRemoteWorker(worker, args));

      args.put("UPSTREAM_NAVIGATION_CRITERIA_HOLDER", criteriaFor(bom.bom.design));
      assertEquals("SUCCESS", RemoteWorkerHandler.handleRemoteWorker(worker, args));
      // m03 is the x translation of the matrix, so dr1 now sits at the shifted position of r1.
      assertEquals(25.0, bom.dr1.toMatrix4d().m03, 1e-9);

      args.put("PATHS_AI_ARRAY", new AssociationIdentifier[] { downPath(bom, bom.dr2) });
      // dr2 consumes nothing, so the worker reports that it found no consumption link.
      assertEquals("OCC_LINK_NOT_FOUND", RemoteWorkerHandler.handleRemoteWorker(worker, args));
   }

   /**
    * An identity matrix with translation (x, 0, 0), so only m03 differs from identity.
    */
   private static javax.vecmath.Matrix4d shift(double x) {
      javax.vecmath.Matrix4d m = new javax.vecmath.Matrix4d();
      m.setIdentity();
      m.setTranslation(new javax.vecmath.Vector3d(x, 0, 0));
      return m;
   }

   @Test
   public void usagePathsBecomeOnePathPerOccurrenceFillingTheQuantityWithDummies() throws Exception {
      ConsumptionBom bom = new ConsumptionBom();
      OccurrenceHelper.ConstantsApi c = OccurrenceHelper.getConstants();
      WTPart d = bom.bom.part("D", bom.bom.design);
      // Quantity 3 but only one named occurrence, S1, so two of the three units have no stored
      // occurrence.
      WTPartUsageLink bd = bom.bom.uses(bom.b, d, "BD", 3);
      PartUsesOccurrence s1 = bom.bom.occurrence(bd, "S1");
      // The usage path b → usage link bd → d's master → d, the same shape usagePath builds.
      TypeInstanceIdentifier usage = WCAssociationIdentifier.join(tii(bom.b), c.PARENT_PART_TO_LINK_ATI, tii(bd));
      usage = WCAssociationIdentifier.join(usage, c.LINK_TO_CHILD_ATI, tii(d.getMaster()));
      usage = WCAssociationIdentifier.join(usage, c.MASTER_TO_ITERATION_ATI, tii(d));

      // One path per unit of quantity. The stored S1 comes first and dummies fill the rest.
      AssociationIdentifier[] paths = BOMHelper.createOccurrenceLinksFromUsageLinks((AssociationIdentifier) usage, criteriaFor(bom.bom.design));
      assertEquals(3, paths.length);
      assertEquals(s1, BOMServerHelper.getPartUsesOccurrencesArray(paths[0])[0]);
      assertEquals(d, TypeIdentifierUtility.getObject(paths[0].getTail()));
      // The second path's occurrence is a dummy at index 1.
      assertEquals(Integer.valueOf(1), OccurrenceHelper.getIndexOfDummyOccurrence(((AssociationIdentifier) paths[1].getContext()).getTail()));
      // No stored uses occurrence can be read from the third path.
      assertNull(BOMServerHelper.getPartUsesOccurrencesArray(paths[2]));

      // The array form keeps positions: a null entry gives a null list at the same index, next to
      // the three paths for the real usage.
      java.util.List<java.util.List<AssociationIdentifier>> all = BOMHelper.createOccurrenceLinksFromUsageLinks(
            new AssociationIdentifier[] { (AssociationIdentifier) usage, null }, criteriaFor(bom.bom.design));
      assertEquals(3, all.get(0).size());
      assertNull(all.get(1));
   }

   /** The usage path from the root over (usage link, child part) pairs, as a structure expansion gives it. */
   private static AssociationIdentifier usagePath(Object root, Object... linkPart) {
      OccurrenceHelper.ConstantsApi c = OccurrenceHelper.getConstants();
      TypeInstanceIdentifier path = tii(root);
      // The arguments come in pairs of usage link and child part. The child must be a WTPart
      // because its master is joined before the iteration.
      for (int i = 0; i < linkPart.length; i += 2) {
         path = WCAssociationIdentifier.join(path, c.PARENT_PART_TO_LINK_ATI, tii(linkPart[i]));
         path = WCAssociationIdentifier.join(path, c.LINK_TO_CHILD_ATI, tii(((WTPart) linkPart[i + 1]).getMaster()));
         path = WCAssociationIdentifier.join(path, c.MASTER_TO_ITERATION_ATI, tii(linkPart[i + 1]));
      }
      return (AssociationIdentifier) path;
   }

   /**
    * Cutting C' (both occurrences, a usage path) from B' for E: phase one gathers the upstream
    * path of the consumed occurrence and warns of the unconsumed one; phase two consumes it again
    * from the occurrence pasted under E.
    */
   @Test
   public void preserveOccurrencesKeepsTheConsumptionOfACutPartPastedUnderAnotherParent() throws Exception {
      ConsumptionBom bom = new ConsumptionBom();
      wt.associativity.ConsumptionLink link = bom.consume(bom.up(bom.r1), bom.down(bom.dr1));
      NavigationCriteriaHolder down = criteriaFor(bom.bom.manufacturing);
      WTPart de = bom.bom.part("E", bom.bom.manufacturing);
      // E is a new child of da with occurrence E1. It is the destination where the cut part is
      // pasted.
      WTPartUsageLink dade = bom.bom.uses(bom.da, de, "DE", 1);
      PartUsesOccurrence e1 = bom.bom.occurrence(dade, "E1");
      PreserveOccurrencesCommand cmd = new PreserveOccurrencesCommand();
      cmd.setSource(com.lorlevik.core.meta.type.common.TypeInstanceFactory.newTypeInstance(tii(bom.da)));
      // A usage path rather than an occurrence path, so it covers both occurrences of dc, dr1 and
      // dr2.
      AssociationIdentifier[] cut = { usagePath(bom.da, bom.dab1.getLink(), bom.db, bom.dbdc, bom.dc) };
      try {
         // The downstream occurrences cannot be resolved under Design criteria, so setting the
         // paths fails at once.
         cmd.setSourcePathAIs(cut, criteriaFor(bom.bom.design));
         fail("the Manufacturing occurrences are not valid under Design criteria");
      } catch (wt.util.WTRuntimeException e) { // the worker's message 20, as the handler passes it on
         assertEquals("An existing occurrence is not valid under the navigation criteria.", e.getCause().getMessage());
      }
      cmd.setSourcePathAIs(cut, down);
      assertEquals(2, cmd.getSourcePathAIs().length); // one path per occurrence of C'
      // The destination usage path is resolved to its occurrence e1.
      cmd.setDestinationPathTII(usagePath(bom.da, dade, de), down);
      assertEquals(e1, BOMServerHelper.getPartUsesOccurrencesArray((AssociationIdentifier) cmd.getDestinationPathTII())[0]);
      cmd.setGetOccurrenceLinksToPreserve(true);
      bom.consume(ConsumptionBom.path(bom.db, bom.dr1), bom.down(bom.dr1)); // from inside the cut portion: not kept
      // Phase one only gathers the consumptions and warnings. Nothing is created yet.
      cmd = (PreserveOccurrencesCommand) cmd.execute();
      // Part C is warned about because dr2, its other occurrence, is not consumed.
      assertEquals(Collections.singletonList("Part C"), cmd.getPartsWithWarning());
      // dc maps to r1's upstream path as occurrences, listed leaf first: r1, then ab1.
      assertEquals(Collections.singletonList(java.util.Arrays.asList(tii(bom.r1), tii(bom.ab1))), cmd.getCutPartsAndUpstreamPathAIs().get(tii(bom.dc)));
      assertEquals(Collections.singletonList(tii(link.getUpstream())), cmd.getCutPartsAndUpstreamPathOccurrenceTIIs().get(tii(bom.dc)).get(0));

      // The paste: a new usage E→dc with an occurrence named R1, reported to the command as the
      // new usage of dc.
      PartUsesOccurrence pasted = bom.bom.occurrence(bom.bom.uses(de, bom.dc, "EC", 1), "R1");
      HashMap<TypeInstanceIdentifier, java.util.List<TypeInstanceIdentifier>> pastedUsages = new HashMap<TypeInstanceIdentifier, java.util.List<TypeInstanceIdentifier>>();
      pastedUsages.put(tii(bom.dc), Collections.singletonList(tii(pasted.getLink())));
      cmd.setNewlyPastedPartAndUsages(pastedUsages);
      // Phase two flags: gathering off and creation on, on the same command, so the data gathered
      // in phase one is used.
      cmd.setGetOccurrenceLinksToPreserve(false);
      cmd.setCreateOccurrenceLinks(true);
      cmd.execute();
      wt.fc.collections.WTCollection downs = wt.associativity.WTAssociativityHelper.service.findDownstreamFromUpstream(link.getUpstream());
      // The upstream side of the original link is now consumed twice: by the original dr1 and by
      // the pasted occurrence.
      assertEquals(2, downs.size());
      boolean found = false;
      for (Object o : downs.persistableCollection()) {
         wt.part.PartPathOccurrence path = (wt.part.PartPathOccurrence) o;
         // The new one must be the pasted occurrence, reached through e1 under E.
         found |= pasted.equals(path.getUses()) && e1.equals(path.getSubPath().getUses());
      }
      assertTrue("consumed again under E", found);

      // Phase one on a fresh command with no cut paths set.
      PreserveOccurrencesCommand noPaths = new PreserveOccurrencesCommand();
      noPaths.setGetOccurrenceLinksToPreserve(true);
      try {
         noPaths.execute();
         fail("phase one needs the cut paths");
      } catch (wt.util.WTRuntimeException e) { // the delegate's CommandException, wrapping what failed
         assertTrue(e.getCause() instanceof com.lorlevik.core.command.common.CommandException && e.getCause().getCause() instanceof NullPointerException);
      }
   }

   /** Cut parts pasted right under a part given without a path (phase two of preserving occurrences, run by the move) keep their consumption. */
   @Test
   public void cutPartsPastedUnderAPartGivenWithoutPathKeepTheirConsumption() throws Exception {
      ConsumptionBom bom = new ConsumptionBom();
      wt.associativity.ConsumptionLink link = bom.consume(bom.up(bom.r1), bom.down(bom.dr1));
      com.lorlevik.core.foundation.associativity.common.CutAndPastePartWithAssociativeBOMLinksCommand cmd =
            new com.lorlevik.core.foundation.associativity.common.CutAndPastePartWithAssociativeBOMLinksCommand();
      cmd.setCutPartPathsAIs(new AssociationIdentifier[] { usagePath(bom.da, bom.dab1.getLink(), bom.db, bom.dbdc, bom.dc) });
      // The destination is the bare part da, not a path, so the pasted usage is directly under da.
      cmd.setDestinationParentPathTII(tii(bom.da));
      cmd.setDownstreamNavigationCriteriaHolder(criteriaFor(bom.bom.manufacturing));
      cmd.execute();
      int underA = 0;
      for (Object o : wt.associativity.WTAssociativityHelper.service.findDownstreamFromUpstream(link.getUpstream()).persistableCollection()) {
         wt.part.PartPathOccurrence path = (wt.part.PartPathOccurrence) o;
         // Counts consuming occurrences that have no sub path and whose usage link's parent is da,
         // that is, pasted directly under da.
         if (path.getSubPath() == null && bom.da.equals(((WTPartUsageLink) ((PartUsesOccurrence) path.getUses()).getLink()).getUsedBy())) {
            underA++;
         }
      }
      // Exactly one consumption is recreated under da.
      assertEquals(1, underA);
   }

   /**
    * Only the second occurrence R2 of C' is consumed; cut and pasted under A' and under the
    * path A'/E, its link is on the pasted R2, not R1.
    */
   @Test
   public void aConsumedOccurrenceAfterAnUnconsumedOneKeepsItsLinkOnItsOwnPastedOccurrence() throws Exception {
      // The same check for two kinds of destination: bare part da, and the usage path da→E.
      for (boolean underPath : new boolean[] { false, true }) {
         ConsumptionBom bom = new ConsumptionBom();
         // Only r2 is consumed, so the unconsumed r1 comes first in occurrence order.
         wt.associativity.ConsumptionLink link = bom.consume(bom.up(bom.r2), bom.down(bom.dr2));
         WTPart de = bom.bom.part("E", bom.bom.manufacturing);
         WTPartUsageLink dade = bom.bom.uses(bom.da, de, "DE", 1);
         bom.bom.occurrence(dade, "E1");
         com.lorlevik.core.foundation.associativity.common.CutAndPastePartWithAssociativeBOMLinksCommand cmd =
               new com.lorlevik.core.foundation.associativity.common.CutAndPastePartWithAssociativeBOMLinksCommand();
         cmd.setCutPartPathsAIs(new AssociationIdentifier[] { usagePath(bom.da, bom.dab1.getLink(), bom.db, bom.dbdc, bom.dc) });
         cmd.setDestinationParentPathTII(underPath ? usagePath(bom.da, dade, de) : tii(bom.da));
         cmd.setDownstreamNavigationCriteriaHolder(criteriaFor(bom.bom.manufacturing));
         cmd.execute();
         java.util.List<String> pasted = new java.util.ArrayList<String>();
         for (Object o : wt.associativity.WTAssociativityHelper.service.findDownstreamFromUpstream(link.getUpstream()).persistableCollection()) {
            PartUsesOccurrence uses = (PartUsesOccurrence) ((wt.part.PartPathOccurrence) o).getUses();
            // Keeps only the consuming occurrences under the destination parent: E when a path is
            // given, da otherwise.
            if ((underPath ? de : bom.da).equals(((WTPartUsageLink) uses.getLink()).getUsedBy())) {
               pasted.add(uses.getName());
            }
         }
         // The link follows the pasted occurrence named R2. It is not moved to the first pasted
         // occurrence, R1.
         assertEquals(Collections.singletonList("R2"), pasted);
      }
   }
}
