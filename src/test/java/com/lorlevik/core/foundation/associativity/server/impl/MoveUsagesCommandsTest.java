/*
 * Tests two commands that move usage links within the Manufacturing-view BOM: cut and paste under
 * the DA–DE–E path, and inserting a new part N under DA that takes over moved usages. JUnit
 * creates a new instance for each test, so the constructor builds a fresh ConsumptionBom, adds DE,
 * and sets the downstream navigation criteria each test uses. The helpers build association
 * identifier paths from parts, links and occurrences, find occurrences by name, and look up the
 * single consumption link of a downstream path. After a command runs, the tests refresh the links
 * to read their persisted parent, quantity and occurrences, and check that consumption links stay
 * on the right occurrence or that a failing command moves nothing.
 */
package com.lorlevik.core.foundation.associativity.server.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static wt.associativity.BomFixture.tii;

import java.util.Collections;
import java.util.HashSet;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;

import org.junit.Test;

import com.lorlevik.core.foundation.associativity.common.CutAndPastePartWithAssociativeBOMLinksCommand;
import com.lorlevik.core.foundation.associativity.common.SplitUsageDataHolder;
import com.lorlevik.core.foundation.filter.common.NavigationCriteriaHolder;
import com.lorlevik.core.foundation.occurrence.common.OccurrenceHelper;
import com.lorlevik.core.meta.common.AssociationIdentifier;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;
import com.lorlevik.core.meta.common.impl.WCAssociationIdentifier;

import wt.associativity.ConsumptionBom;
import wt.associativity.ConsumptionLink;
import wt.associativity.WTAssociativityHelper;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.collections.WTCollection;
import wt.filter.NavigationCriteria;
import wt.part.PartUsesOccurrence;
import wt.part.WTPart;
import wt.part.WTPartStandardConfigSpec;
import wt.part.WTPartUsageLink;
import wt.vc.wip.WorkInProgressHelper;

import com.lorlevik.core.foundation.associativity.common.ConstructNewChildUnderParentAndMoveUsagesCommand;
import com.lorlevik.core.foundation.struct.common.StructureDefinition;
import com.lorlevik.core.meta.common.AssociationTypeIdentifier;
import com.lorlevik.core.meta.common.impl.WCIdentifierFactory;
import com.lorlevik.core.meta.container.common.State;
import com.lorlevik.core.meta.type.common.TypeInstance;
import com.lorlevik.core.meta.type.common.TypeInstanceFactory;

/**
 * Cut and paste, and a new child inserted to take moved usages, on the downstream BOM of
 * ConsumptionBom (DA uses DB "B1", DB uses DC "R1", "R2"), with DA also using DE ("E1") and the
 * downstream R1 consuming the upstream R1.
 */
public class MoveUsagesCommandsTest {
   private final ConsumptionBom cb;
   private final NavigationCriteriaHolder downstream;
   private final WTPart de;
   private final WTPartUsageLink dadb, dade;
   private final PartUsesOccurrence e1;

   /**
    * Runs once per test, so changes a test makes to the BOM never reach another test.
    */
   public MoveUsagesCommandsTest() throws Exception {
      cb = new ConsumptionBom();
      // Makes the downstream R1 consume the upstream R1, so the tests can check that this
      // consumption follows R1 when it moves.
      cb.consume(cb.up(cb.r1), cb.down(cb.dr1));
      dadb = (WTPartUsageLink) cb.dab1.getLink();
      de = cb.bom.part("E", cb.bom.manufacturing);
      dade = cb.bom.uses(cb.da, de, "DE", 1);
      e1 = cb.bom.occurrence(dade, "E1");
      // The criteria select parts through a standard config spec on the Manufacturing view, which
      // is the downstream BOM the commands navigate.
      NavigationCriteria criteria = NavigationCriteria.newNavigationCriteria();
      criteria.setConfigSpecs(Collections.singletonList(WTPartStandardConfigSpec.newWTPartStandardConfigSpec(cb.bom.manufacturing)));
      downstream = new NavigationCriteriaHolder(criteria);
   }

   /** The usage path from the root over each usage link to its child. */
   private static AssociationIdentifier usagePath(WTPart root, Object... linkThenChild) {
      OccurrenceHelper.ConstantsApi c = OccurrenceHelper.getConstants();
      TypeInstanceIdentifier path = tii(root);
      // Arguments come in pairs, a link then its child; each pair appends three hops, from parent
      // to link, from link to the child's master, and from master to the child iteration. For
      // example, usagePath(DA, dadb, DB) gives DA, dadb, DB master, DB. An odd count throws
      // ArrayIndexOutOfBoundsException.
      for (int i = 0; i < linkThenChild.length; i += 2) {
         WTPart child = (WTPart) linkThenChild[i + 1];
         path = WCAssociationIdentifier.join(path, c.PARENT_PART_TO_LINK_ATI, tii(linkThenChild[i]));
         path = WCAssociationIdentifier.join(path, c.LINK_TO_CHILD_ATI, tii(child.getMaster()));
         path = WCAssociationIdentifier.join(path, c.MASTER_TO_ITERATION_ATI, tii(child));
      }
      return (AssociationIdentifier) path;
   }

   /** The occurrence path from the root over each occurrence (and its usage link) to its child. */
   private static AssociationIdentifier occurrencePath(WTPart root, Object... occurrenceThenChild) {
      OccurrenceHelper.ConstantsApi c = OccurrenceHelper.getConstants();
      TypeInstanceIdentifier path = tii(root);
      // Each pair is an occurrence then its child: the hops go from parent to the occurrence's
      // usage link, from link to the occurrence, and from the occurrence to the actual child.
      for (int i = 0; i < occurrenceThenChild.length; i += 2) {
         PartUsesOccurrence occurrence = (PartUsesOccurrence) occurrenceThenChild[i];
         path = WCAssociationIdentifier.join(path, c.PARENT_PART_TO_LINK_ATI, tii(occurrence.getLink()));
         path = WCAssociationIdentifier.join(path, c.LINK_TO_USES_ATI, tii(occurrence));
         path = WCAssociationIdentifier.join(path, c.USES_TO_ACTUAL_CHILD_ATI, tii(occurrenceThenChild[i + 1]));
      }
      return (AssociationIdentifier) path;
   }

   /**
    * Scans the link's uses occurrences and returns the first whose name matches, or null if none
    * does; name must not be null.
    */
   private static PartUsesOccurrence occurrence(WTPartUsageLink link, String name) {
      QueryResult qr = wt.occurrence.OccurrenceHelper.service.getUsesOccurrences(link);
      while (qr.hasMoreElements()) {
         PartUsesOccurrence occ = (PartUsesOccurrence) qr.nextElement();
         if (name.equals(occ.getName())) {
            return occ;
         }
      }
      return null;
   }

   /**
    * Collects the names of the link's uses occurrences; being a set, a repeated name counts once.
    */
   private static Set<String> names(WTPartUsageLink link) {
      Set<String> names = new HashSet<String>();
      QueryResult qr = wt.occurrence.OccurrenceHelper.service.getUsesOccurrences(link);
      while (qr.hasMoreElements()) {
         names.add(((PartUsesOccurrence) qr.nextElement()).getName());
      }
      return names;
   }

   /**
    * Always pastes under the path DA, dade, DE using the downstream criteria, and returns the
    * executed command so its result getters can be read.
    */
   private CutAndPastePartWithAssociativeBOMLinksCommand cutAndPaste(AssociationIdentifier... cut) throws Exception {
      CutAndPastePartWithAssociativeBOMLinksCommand cmd = new CutAndPastePartWithAssociativeBOMLinksCommand();
      cmd.setCutPartPathsAIs(cut);
      cmd.setDestinationParentPathTII(usagePath(cb.da, dade, de));
      cmd.setDownstreamNavigationCriteriaHolder(downstream);
      return (CutAndPastePartWithAssociativeBOMLinksCommand) cmd.execute();
   }

   /** The one consumption link of the downstream path DA, E1, occurrence; its upstream leaf. */
   private Object consumedUpstreamLeaf(PartUsesOccurrence occurrence) throws Exception {
      // The downstream path runs from DA through the given occurrence under E1; the test requires
      // exactly one consumption link and returns the upstream occurrence that link consumes.
      WTCollection links = WTAssociativityHelper.service.findAllConsumptionLinkFromDownstream(ConsumptionBom.path(cb.da, occurrence, e1));
      assertEquals(1, links.size());
      Iterator it = links.persistableIterator();
      return ((ConsumptionLink) it.next()).getUpstream().getUses();
   }

   @Test
   public void cutPartsMoveUnderTheNewParentWithTheirOccurrencesAndConsumptionLinks() throws Exception {
      CutAndPastePartWithAssociativeBOMLinksCommand cmd = cutAndPaste(usagePath(cb.da, dadb, cb.db, cb.dbdc, cb.dc));

      // Refreshing the original link shows the link itself was moved: its parent is now DE, and it
      // keeps quantity 2 with both occurrences.
      WTPartUsageLink moved = (WTPartUsageLink) PersistenceHelper.manager.refresh(cb.dbdc);
      assertTrue(PersistenceHelper.isEquivalent(de, moved.getUsedBy()));
      assertEquals(2.0, moved.getQuantity().getAmount(), 0);
      assertEquals(new HashSet<String>(Arrays.asList("R1", "R2")), names(moved));
      // The old-to-new map holds one entry, pairing the cut link's identifier with that of the
      // moved link.
      assertEquals(Collections.singletonMap(tii(cb.dbdc), tii(moved)), cmd.getOldUsageToNewUsageTIIMap());
      // Moving a whole usage needs no split and replaces no occurrence.
      assertTrue(cmd.getSplitUsageDataHolderList().isEmpty());
      assertTrue(cmd.getAllOccurrenceReplacements().isEmpty());
      // The moved R1, now under E, consumes the upstream R1 again; R2 consumed nothing.
      assertEquals(cb.r1, consumedUpstreamLeaf(occurrence(moved, "R1")));
      assertTrue(WTAssociativityHelper.service.findAllConsumptionLinkFromDownstream(ConsumptionBom.path(cb.da, occurrence(moved, "R2"), e1)).isEmpty());
   }

   @Test
   public void cuttingOneOfTheOccurrencesSplitsItsUsageOnTheCheckedOutParent() throws Exception {
      // DB is checked out first because splitting a usage changes its parent; the link is read
      // from the working copy, where DB has one usage.
      WTPart dbCopy = (WTPart) WorkInProgressHelper.service.checkout(cb.db, null, null).getWorkingCopy();
      WTPartUsageLink usage = (WTPartUsageLink) PersistenceHelper.manager.navigate(dbCopy, "uses", WTPartUsageLink.class, false).nextElement();
      // Only R1 is cut, through an occurrence path that runs via the working copy.
      CutAndPastePartWithAssociativeBOMLinksCommand cmd = cutAndPaste(occurrencePath(cb.da, cb.dab1, dbCopy, occurrence(usage, "R1"), cb.dc));

      // A single split is expected: a new usage under the working copy keeps R2, while the
      // original link moves to DE carrying R1.
      assertEquals(1, cmd.getSplitUsageDataHolderList().size());
      SplitUsageDataHolder split = cmd.getSplitUsageDataHolderList().get(0);
      assertEquals(tii(usage), split.getOriginalUsageTII());
      WTPartUsageLink left = (WTPartUsageLink) com.lorlevik.core.command.server.delegate.ServerCommandDelegateUtility.refresh(split.getSplitUsageTII());
      assertTrue(PersistenceHelper.isEquivalent(dbCopy, left.getUsedBy()));
      assertEquals(Collections.singleton("R2"), names(left));
      WTPartUsageLink moved = (WTPartUsageLink) PersistenceHelper.manager.refresh(usage);
      assertTrue(PersistenceHelper.isEquivalent(de, moved.getUsedBy()));
      // The moved link's quantity falls from 2 to 1 because it carries only one of the two
      // occurrences.
      assertEquals(1.0, moved.getQuantity().getAmount(), 0);
      assertEquals(cb.r1, consumedUpstreamLeaf(occurrence(moved, "R1")));
   }

   @Test
   public void aSplitOnAParentNotCheckedOutFailsAndMovesNothing() throws Exception {
      // Cutting one occurrence from a checked-in DB must throw a RuntimeException mentioning "must
      // be checked out".
      try {
         cutAndPaste(occurrencePath(cb.da, cb.dab1, cb.db, cb.dr1, cb.dc));
         fail("split on a checked in parent allowed");
      } catch (RuntimeException e) {
         assertTrue(e.getMessage(), e.getMessage().contains("must be checked out"));
      }
      // After the failure the usage is still under DB with both occurrences, so nothing was partly
      // moved.
      assertTrue(PersistenceHelper.isEquivalent(cb.db, cb.dbdc.getUsedBy()));
      assertEquals(new HashSet<String>(Arrays.asList("R1", "R2")), names(cb.dbdc));
   }

   /** A new part N (Manufacturing) to be used by DA, as a type instance with its new usage link. */
   private TypeInstance newChildUnderDa() throws Exception {
      // Builds an unsaved part N in the Manufacturing view and a new usage link from DA to N's
      // master. It then joins an identifier path from N through that link to DA, using the inverse
      // of the link-to-occurrence-child association and the inverse of the parent-to-link
      // association. The type instance stores DA at that path and marks the path NEW.
      WTPart part = WTPart.newWTPart("N", "Part N");
      part.setView(cb.bom.manufacturing);
      WTPartUsageLink link = WTPartUsageLink.newWTPartUsageLink(cb.da, part.getMaster());
      AssociationTypeIdentifier childToLink = ((AssociationTypeIdentifier) WCIdentifierFactory.INSTANCE
            .get("WCTYPE|wt.part.WTPartUsageLink~SCA|occurrenceChild@WCTYPE|wt.part.WTPart")).getInverse();
      AssociationIdentifier toParent = WCAssociationIdentifier.join(WCAssociationIdentifier.join(tii(part), childToLink, tii(link)),
            OccurrenceHelper.getConstants().PARENT_PART_TO_LINK_ATI.getInverse(), tii(cb.da));
      TypeInstance ti = TypeInstanceFactory.newTypeInstance(tii(part));
      ti.put(toParent, tii(cb.da));
      ti.setState(toParent, State.NEW);
      return ti;
   }

   /**
    * Moves the DA–DB usage under the new N. The structure definition supplies the child-to-parent
    * association the command needs to build its result, and keepCheckedOut decides whether N is
    * left as a working copy.
    */
   private ConstructNewChildUnderParentAndMoveUsagesCommand insert(boolean keepCheckedOut) throws Exception {
      ConstructNewChildUnderParentAndMoveUsagesCommand cmd = new ConstructNewChildUnderParentAndMoveUsagesCommand();
      cmd.setNewChildPartTI(newChildUnderDa());
      cmd.setPartsToMovePathAIList(new AssociationIdentifier[] { usagePath(cb.da, dadb, cb.db) });
      cmd.setDownstreamNavigationCriteriaHolder(downstream);
      StructureDefinition structure = new StructureDefinition();
      structure.setActualChildToParentATI(OccurrenceHelper.getConstants().ACTUAL_CHILD_THRU_LINK_TO_PARENT_PART_ATI);
      cmd.setStructureDefinition(structure);
      cmd.setKeepNewlyInsertedPartCheckedOut(keepCheckedOut);
      return (ConstructNewChildUnderParentAndMoveUsagesCommand) cmd.execute();
   }

   @Test
   public void anInsertedChildTakesTheMovedUsagesAndIsCheckedInOrKeptCheckedOut() throws Exception {
      // Both rounds share one fixture, so the first round puts DB back under DA before the second.
      for (boolean keep : new boolean[] { false, true }) {
         ConstructNewChildUnderParentAndMoveUsagesCommand cmd = insert(keep);

         WTPartUsageLink moved = (WTPartUsageLink) PersistenceHelper.manager.refresh(dadb);
         WTPart inserted = moved.getUsedBy();
         assertEquals("N", inserted.getNumber());
         assertEquals(keep, WorkInProgressHelper.isWorkingCopy(inserted));
         // The moved link keeps its single occurrence B1.
         assertEquals(Collections.singleton("B1"), names(moved));
         // The result is the new usage path DA, usage link, N.
         TypeInstance result = cmd.getResult();
         assertEquals(tii(cb.da), result.getIdentifier());
         // The result is DA's type instance holding one path over the inverse child-to-parent
         // association; that path's context is the new DA–N usage link.
         AssociationIdentifier[] paths = result.getAssociationIdentifiers(OccurrenceHelper.getConstants().ACTUAL_CHILD_THRU_LINK_TO_PARENT_PART_ATI.getInverse());
         assertEquals(1, paths.length);
         WTPartUsageLink newUsage = (WTPartUsageLink) com.lorlevik.core.command.server.delegate.ServerCommandDelegateUtility.refresh(paths[0].getContext());
         assertTrue(PersistenceHelper.isEquivalent(cb.da, newUsage.getUsedBy()));
         assertTrue(PersistenceHelper.isEquivalent(inserted.getMaster(), newUsage.getUses()));
         assertEquals(null, cmd.getPartNamesLosingUsageOptionInfo());
         if (!keep) {
            // Move DB back under DA for the second round.
            WTPartUsageLink back = (WTPartUsageLink) PersistenceHelper.manager.refresh(dadb);
            // Sets DA as the parent again and saves, undoing the first round's move.
            back.setUsedBy(cb.da);
            PersistenceHelper.manager.modify(back);
         }
      }
   }

   @Test
   public void twoUsagesCutFromOneParentKeepEachConsumptionOnItsOwnOccurrence() throws Exception {
      // Adds a second usage under DB, to F with occurrence S1 and no consumption, so two usages
      // are cut from one parent at once.
      WTPart df = cb.bom.part("F", cb.bom.manufacturing);
      WTPartUsageLink dbdf = cb.bom.uses(cb.db, df, "DBF", 2);
      cb.bom.occurrence(dbdf, "S1");
      cutAndPaste(usagePath(cb.da, dadb, cb.db, cb.dbdc, cb.dc), usagePath(cb.da, dadb, cb.db, dbdf, df));

      WTPartUsageLink moved = (WTPartUsageLink) PersistenceHelper.manager.refresh(cb.dbdc);
      // R1 still consumes the upstream R1 and R2 still consumes nothing, so consumption links are
      // not swapped between moved occurrences.
      assertEquals(cb.r1, consumedUpstreamLeaf(occurrence(moved, "R1")));
      assertTrue(WTAssociativityHelper.service.findAllConsumptionLinkFromDownstream(ConsumptionBom.path(cb.da, occurrence(moved, "R2"), e1)).isEmpty());
   }

   @Test
   public void anInsertedChildTakesAMovedUsageWhoseOccurrenceIsConsumed() throws Exception {
      // Makes DA's B1 occurrence consume A's, so the insert must carry a consumed occurrence under
      // N.
      cb.consume(ConsumptionBom.path(cb.a, cb.ab1), ConsumptionBom.path(cb.da, cb.dab1));
      insert(true);

      WTPartUsageLink moved = (WTPartUsageLink) PersistenceHelper.manager.refresh(dadb);
      assertEquals("N", moved.getUsedBy().getNumber());
      // The new usage DA-N got its one occurrence; the path through it to B1 is still consumed.
      Object newUsage = PersistenceHelper.manager.navigate(moved.getUsedBy().getMaster(), "usedBy", WTPartUsageLink.class, false).nextElement();
      QueryResult occurrences = wt.occurrence.OccurrenceHelper.service.getUsesOccurrences((WTPartUsageLink) newUsage);
      assertEquals(1, occurrences.size());
      PartUsesOccurrence n1 = (PartUsesOccurrence) occurrences.nextElement();
      // The consumption is now found on the path from DA through N's single occurrence and then
      // B1.
      WTCollection links = WTAssociativityHelper.service.findAllConsumptionLinkFromDownstream(ConsumptionBom.path(cb.da, occurrence(moved, "B1"), n1));
      assertEquals(1, links.size());
   }

   @Test
   public void anInsertFailingAfterTheMoveLeavesTheUsageUnderItsParent() throws Exception {
      ConstructNewChildUnderParentAndMoveUsagesCommand cmd = new ConstructNewChildUnderParentAndMoveUsagesCommand();
      cmd.setNewChildPartTI(newChildUnderDa());
      cmd.setPartsToMovePathAIList(new AssociationIdentifier[] { usagePath(cb.da, dadb, cb.db) });
      cmd.setDownstreamNavigationCriteriaHolder(downstream);
      // The structure definition lacks a child-to-parent association, so the command fails once it
      // reaches building its result.
      cmd.setStructureDefinition(new StructureDefinition());
      try {
         cmd.execute();
         // The catch is left empty because any RuntimeException passes; fail throws an
         // AssertionError, which is not a RuntimeException and so still escapes.
         fail("a result without a child-to-parent association built");
      } catch (RuntimeException e) {
      }
      // After the failure the usage is still under DA, so the move was undone.
      assertTrue(PersistenceHelper.isEquivalent(cb.da, ((WTPartUsageLink) PersistenceHelper.manager.refresh(dadb)).getUsedBy()));
   }
}
