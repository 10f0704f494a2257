/*
 * Drives the BOM transformation end to end. It covers the initial rows that
 * GetInitialEquivalenceLinksDataRemoteWorker returns for the selected upstream parts, the
 * check-out of parts, and BOMTransformationCommand runs under each paste-as, reuse mode,
 * propagation and target-folder setting. Each test builds a fresh BomFixture and stores parts in
 * one Product container through part(). initialRows() then asks for the rows, and transform()
 * edits them and executes the command. transform() is configured through fields (upstreamPaths,
 * propagate, mode, folder, replacePaths) that tests set before the call and reset afterwards.
 * Results are read back by scanning the store for every EquivalenceLink, ConsumptionLink or
 * WTPart, and by asserting on usage links refreshed from storage.
 */
package com.lorlevik.core.foundation.associativity.server.impl;

import static org.junit.Assert.*;

import java.util.*;

import org.junit.Test;

import com.lorlevik.core.foundation.associativity.common.BOMTransformationCommand;
import com.lorlevik.core.meta.common.AssociationIdentifier;
import com.lorlevik.core.meta.common.RemoteWorkerHandler;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;
import com.lorlevik.core.meta.type.common.TypeInstance;

import wt.associativity.BomFixture;
import wt.part.WTPart;

/** The initial rows the client gets for a BOM transformation. */
public class BOMTransformationTest {
   /**
    * Each test sets this, directly or through bomAB, before calling part() or initialRows, since
    * both read it.
    */
   BomFixture bom;

   /**
    * Delegates to OptionPropagationTest, so these identifiers match the ones its path() and
    * criteria() helpers build.
    */
   static TypeInstanceIdentifier tii(Object o) {
      return OptionPropagationTest.tii(o);
   }

   /** A stored part of the view in the product container. */
   WTPart part(String number, wt.vc.views.View view) throws Exception {
      // The container is created on the first call and kept in the field, so every part stored
      // later through part() shares it. aNewBranchGoesToTheTargetFolder relies on this to find its
      // folder.
      if (product == null) {
         product = (wt.inf.container.WTContainer) wt.fc.PersistenceHelper.manager.save(wt.inf.container.WTContainer.newWTContainer("Product"));
      }
      WTPart part = bom.part(number, view);
      // bom.part has already stored the part, so setting the container reference needs a modify to
      // reach the stored object.
      part.setContainerReference(wt.inf.container.WTContainerRef.newWTContainerRef(product));
      return (WTPart) wt.fc.PersistenceHelper.manager.modify(part);
   }

   /**
    * Null until the first part() call; it stays set when bomAB is called again in the same test.
    */
   wt.inf.container.WTContainer product;

   @SuppressWarnings("unchecked")
   HashMap<String, Object> initialRows(WTPart... upstream) throws Exception {
      TypeInstanceIdentifier[] parts = new TypeInstanceIdentifier[upstream.length];
      TypeInstanceIdentifier[] ups = new TypeInstanceIdentifier[upstream.length];
      TypeInstanceIdentifier[] downs = new TypeInstanceIdentifier[upstream.length];
      for (int i = 0; i < upstream.length; i++) {
         parts[i] = tii(upstream[i]);
         ups[i] = tii(bom.design);
         downs[i] = tii(bom.manufacturing);
      }
      HashMap<String, Object> params = new HashMap<String, Object>();
      params.put("UPSTREAM_PART_TIIS", parts);
      params.put("UPSTREAM_CONTEXTS_TIIS", ups);
      params.put("DOWNSTREAM_CONTEXTS_TIIS", downs);
      // The view array reuses the Manufacturing identifiers, because the fixture's context and
      // view are the same object.
      params.put("DOWNSTREAM_VIEWS_TIIS", downs);
      params.put("DOWNSTREAM_NAVIGATION_CRITERIA_HOLDER", OptionPropagationTest.criteria(bom.manufacturing));
      // The worker takes the parameter map and returns a map keyed by strings. The tests read the
      // rows (DOWNSTREAM_PART_DATA_TIS), the selection map and the two reuse maps from it.
      return (HashMap<String, Object>) RemoteWorkerHandler.handleRemoteWorker(
            "com.lorlevik.core.foundation.associativity.server.impl.GetInitialEquivalenceLinksDataRemoteWorker", params);
   }

   /** The client's initial rows: a new downstream part for a part not yet transformed. */
   @Test
   public void initialRowsOfferOneNewDownstreamPartPerUpstreamPart() throws Exception {
      bom = new BomFixture();
      WTPart ua = part("A", bom.design), ub = part("B", bom.design);
      bom.uses(ua, ub, "B1", 2);
      WTPart da = bom.downstreamOf(ua);
      // Only A is transformed, and B has no downstream part, so B's row proposes a new one.
      bom.link(ua, da);

      // ub selected twice, at indexes 0 and 1.
      HashMap<String, Object> rows = initialRows(ub, ub);
      TypeInstance[] links = (TypeInstance[]) rows.get("DOWNSTREAM_PART_DATA_TIS");
      assertEquals(1, links.length);
      TypeInstanceIdentifier newPart = downstreamPart(links[0]);
      // The proposed downstream part is not stored yet, so its identifier is not initialized.
      assertFalse(newPart.isInitialized());
      // a part selected twice gives one row serving both selections
      Map<?, ?> selection = (Map<?, ?>) rows.get("DOWNSTREAM_PART_TO_UPSTREAM_SELECTION_MAP");
      // Both selection indexes map, in order, to the single row's part.
      assertEquals(Arrays.asList(0, 1), selection.get(newPart));
   }

   /**
    * Reads the row's downstream-equivalence-to-part attribute. Its first value is an association
    * identifier, and the tail of that identifier is the downstream part.
    */
   static TypeInstanceIdentifier downstreamPart(TypeInstance link) {
      return ((AssociationIdentifier) link.getAttributeIdentifiers(
            com.lorlevik.core.foundation.associativity.common.AssociativityHelper.DOWNSTREAM_EQUIVALENCE_TO_PART_ATI)[0]).getTail();
   }

   /** The transformation's check-out: working copies with their usage links replaced; another user's part refused. */
   @Test
   public void checkOutGivesWorkingCopiesAndRefusesAnotherUsersPart() throws Exception {
      bom = new BomFixture();
      WTPart ua = part("A", bom.design), ub = part("B", bom.design);
      wt.part.WTPartUsageLink ul = bom.uses(ua, ub);
      Map<TypeInstanceIdentifier, TypeInstanceIdentifier> replacements = new HashMap<TypeInstanceIdentifier, TypeInstanceIdentifier>();
      // The array form of doCheckOut fills the replacements map with each original mapped to its
      // working copy, for the part and for its usage links.
      TypeInstance source = new TypeInstance(tii(ua));
      TypeInstance copy = BOMTransformationHelper.doCheckOut(new TypeInstance[] { source },
            new com.lorlevik.core.meta.container.common.AttributeContainerSpec(), replacements).get(source);
      WTPart working = (WTPart) com.lorlevik.core.meta.server.TypeIdentifierUtility.getObject(copy.getIdentifier());
      assertTrue(wt.vc.wip.WorkInProgressHelper.isWorkingCopy(working));
      // The map holds the part's working copy, and the original usage link maps to the working
      // copy's first usage link.
      assertEquals(copy.getIdentifier(), replacements.get(tii(ua)));
      assertEquals(tii(wt.part.WTPartHelper.usageLinksOf(working).get(0)), replacements.get(tii(ul)));
      // the session user's part comes back as its working copy; another user's is refused
      assertEquals(copy.getIdentifier(), BOMTransformationHelper.doCheckOut(source, new com.lorlevik.core.meta.container.common.AttributeContainerSpec()).getIdentifier());
      wt.org.WTPrincipal admin = wt.session.SessionHelper.getPrincipal();
      // Acting as another principal makes the checked-out part belong to someone else. The finally
      // block restores the original principal even when the assertion fails.
      wt.session.SessionHelper.setPrincipal(wt.org.WTUser.newWTUser("other"));
      try {
         BOMTransformationHelper.doCheckOut(new TypeInstance[] { source }, new com.lorlevik.core.meta.container.common.AttributeContainerSpec(), null);
         fail("checked out by another user");
      } catch (wt.util.WTRuntimeException e) {
         // The refusal reaches the caller as a WTRuntimeException whose cause is a
         // CommandException.
         assertTrue(e.getCause() instanceof com.lorlevik.core.command.common.CommandException);
      } finally {
         wt.session.SessionHelper.setPrincipal(admin);
      }
   }

   /** The selected upstream usage pasted under the downstream parent with the row's paste-as. */
   @SuppressWarnings("unchecked")
   BOMTransformationCommand transform(int pasteAs, WTPart downstreamParent, WTPart... selected) throws Exception {
      // Rows are edited in place before the command runs: paste-as is set on every row (0 for
      // SAME, 1 for NEW_BRANCH), and propagate and the target folder come from the fields. The
      // selection map and the reuse map are passed back unchanged, so the command matches rows to
      // selections as the worker produced them.
      HashMap<String, Object> rows = initialRows(selected);
      TypeInstance[] links = (TypeInstance[]) rows.get("DOWNSTREAM_PART_DATA_TIS");
      com.lorlevik.core.foundation.associativity.common.BOMHelper.setPasteAs(links, pasteAs);
      com.lorlevik.core.foundation.associativity.common.BOMHelper.setPropagate(links, propagate);
      com.lorlevik.core.foundation.associativity.common.BOMHelper.setTargetFolder(links, folder);
      BOMTransformationCommand cmd = new BOMTransformationCommand();
      cmd.setUserInputTIList(links);
      cmd.setUpstreamPathsAIList(upstreamPaths);
      // A single upstream criteria holder; each call of transform in this class selects one part.
      cmd.setUpstreamNavigationCriteriaHolders(new com.lorlevik.core.foundation.filter.common.NavigationCriteriaHolder[] { OptionPropagationTest.criteria(bom.design) });
      cmd.setDownstreamParentPartTII(tii(downstreamParent));
      cmd.setDownstreamNavigationCriteriaHolder(OptionPropagationTest.criteria(bom.manufacturing));
      cmd.setDownstreamPartToUpstreamSelectionMap((HashMap<TypeInstanceIdentifier, ArrayList<Integer>>) rows.get("DOWNSTREAM_PART_TO_UPSTREAM_SELECTION_MAP"));
      cmd.setUpstreamPartToLinkReuseMap((HashMap<TypeInstanceIdentifier, TypeInstance[]>) rows.get("UPSTREAM_PART_TO_LINK_REUSE_MAP"));
      cmd.setEquivalenceLinkFilter(new com.lorlevik.core.meta.container.common.AttributeContainerSpec());
      // Occurrence links are always requested; the consumption test depends on this.
      cmd.setDoCreateOccurrenceLinks(true);
      // mode and replacePaths default to 0 and null. The reuse test changes them and sets them
      // back at its end.
      cmd.setReuseUpstreamUsageMode(mode);
      cmd.setPathForReplaceAIs(replacePaths);
      // execute returns the executed command, and its result and name lists are read from that.
      return (BOMTransformationCommand) cmd.execute();
   }

   /**
    * Inputs for transform, held in fields so a test can set them before the call. upstreamPaths
    * also serves as the source for occurrence lookups.
    */
   AssociationIdentifier[] upstreamPaths;
   boolean propagate;
   int mode;
   String folder;
   AssociationIdentifier[] replacePaths;

   /**
    * Tests compare the size of this list before and after a command and read the new usage at the
    * old size. This relies on new usages coming after existing ones.
    */
   static List<wt.part.WTPartUsageLink> usages(WTPart parent) throws Exception {
      return wt.part.WTPartHelper.usageLinksOf(parent);
   }

   /** NEW_BRANCH: a Manufacturing branch of the child, linked to it and used by the downstream parent. */
   @Test
   public void pastedAsNewBranchMakesTheDownstreamChildWithItsUsageAndEquivalenceLink() throws Exception {
      bom = new BomFixture();
      WTPart ua = part("A", bom.design), ub = part("B", bom.design);
      wt.part.WTPartUsageLink ul = bom.uses(ua, ub, "B1", 1);
      WTPart da = bom.downstreamOf(ua);
      bom.link(ua, da);
      // DA already carries the usage copied from A when it was branched, so the count is taken
      // first.
      int before = usages(da).size();
      // The selected upstream path is B's usage under A, seen in the Design context.
      upstreamPaths = new AssociationIdentifier[] { OptionPropagationTest.path(bom.design, ul) };

      BOMTransformationCommand cmd = transform(1, da, ub);

      // The command's result holds an association identifier for the pasted child; its tail is the
      // new downstream part.
      WTPart db = (WTPart) com.lorlevik.core.meta.server.TypeIdentifierUtility.getObject(
            ((AssociationIdentifier) cmd.getResult().getAttributeIdentifiers()[0]).getTail());
      assertEquals("Manufacturing", db.getViewName());
      // Same master, Manufacturing view: the new part is a branch of B, not a separate part.
      assertSame(ub.getMaster(), db.getMaster());
      assertEquals(before + 1, usages(da).size());
      wt.associativity.EquivalenceLink link = null;
      // Finds the link by scanning every stored equivalence link for the one whose downstream is
      // db.
      for (wt.fc.Persistable p : wt.fc.StandardPersistenceManager.getStore().all(wt.associativity.EquivalenceLink.class)) {
         if (((wt.associativity.EquivalenceLink) p).getDownstream() == db) {
            link = (wt.associativity.EquivalenceLink) p;
         }
      }
      assertSame(ub, link.getUpstream());
      // the link has its two contexts; the parent (using the child's upstream occurrence) is no child of it
      assertEquals("Design", link.getUpstreamContext().getName());
      assertEquals("Manufacturing", link.getDownstreamContext().getName());
      // No existing downstream part was met, so the name list is empty.
      assertEquals(Collections.emptyList(), cmd.getAlreadyExistingDownstreamPartsNameList());
   }

   /** An upstream BOM A uses B (B1, an occurrence), A branched into Manufacturing as DA and linked. */
   WTPart[] bomAB() throws Exception {
      // Each call builds a new fixture and new parts and points upstreamPaths at the new usage, so
      // a test can call it again for a second scenario.
      bom = new BomFixture();
      WTPart ua = part("A", bom.design), ub = part("B", bom.design);
      wt.part.WTPartUsageLink ul = bom.uses(ua, ub, "B1", 1);
      WTPart da = bom.downstreamOf(ua);
      bom.link(ua, da);
      upstreamPaths = new AssociationIdentifier[] { OptionPropagationTest.path(bom.design, ul) };
      return new WTPart[] { ua, ub, da };
   }

   /** SAME: the upstream part itself used by the downstream parent, with a circular equivalence link. */
   @Test
   public void pastedAsSameReusesTheUpstreamPartWithACircularLink() throws Exception {
      WTPart[] p = bomAB();
      // DA's usage count before pasting; the new usage is then found at that index.
      int before = usages(p[2]).size();

      // Paste-as 0 puts B itself, not a branch of it, under DA.
      transform(0, p[2], p[1]);

      assertEquals(before + 1, usages(p[2]).size());
      // The new usage points at B's master, so the Design part is used directly in the
      // Manufacturing BOM.
      assertSame(p[1].getMaster(), usages(p[2]).get(before).getUses());
      int circular = 0;
      for (wt.fc.Persistable o : wt.fc.StandardPersistenceManager.getStore().all(wt.associativity.EquivalenceLink.class)) {
         wt.associativity.EquivalenceLink link = (wt.associativity.EquivalenceLink) o;
         // The circular link has B at both ends, and its downstream context is Manufacturing,
         // where B is now used.
         if (link.getUpstream() == p[1] && link.getDownstream() == p[1]) {
            circular++;
            assertEquals("Manufacturing", link.getDownstreamContext().getName());
         }
      }
      // Exactly one circular link is expected.
      assertEquals(1, circular);
   }

   /** Reuse modes: 0 a new downstream usage; 1 the upstream usage moved under the parent; 2 the replaced usage reused. */
   @Test
   public void reuseModesMakeMoveOrReuseTheDownstreamUsage() throws Exception {
      WTPart[] p = bomAB();
      wt.part.WTPartUsageLink ul = usages(p[0]).get(0), copied;
      // Mode 0, the default: DA gains a new usage, and the refreshed original link still has A as
      // its parent.
      transform(1, p[2], p[1]);
      assertEquals(2, usages(p[2]).size());
      assertSame(p[0], ((wt.part.WTPartUsageLink) wt.fc.PersistenceHelper.manager.refresh(ul)).getUsedBy());

      p = bomAB();
      ul = usages(p[0]).get(0);
      // Mode 1 moves the upstream usage: the same link object now has DA as its parent, and DA
      // ends with two usages.
      mode = 1;
      transform(1, p[2], p[1]);
      assertSame(p[2], ((wt.part.WTPartUsageLink) wt.fc.PersistenceHelper.manager.refresh(ul)).getUsedBy());
      assertEquals(2, usages(p[2]).size());

      p = bomAB();
      // DA's usage copied from A at branching is the usage that mode 2 reuses.
      copied = usages(p[2]).get(0);
      mode = 2;
      replacePaths = new AssociationIdentifier[] { OptionPropagationTest.path(bom.manufacturing, copied) };
      // No downstream parent is passed in mode 2, because the replaced path supplies it. The first
      // entry of the result list is B's new branch.
      WTPart db = (WTPart) com.lorlevik.core.meta.server.TypeIdentifierUtility.getObject(transform(1, null, p[1]).getResultList()[0].getIdentifier());
      assertEquals("Manufacturing", db.getViewName());
      // DA still has only the copied usage: it was reused for the branch instead of a second usage
      // being added.
      assertEquals(Collections.singletonList(copied), usages(p[2]));
      // Reset here, since later tests expect the defaults.
      mode = 0;
      replacePaths = null;
   }

   /** NEW_BRANCH with a target folder: the branch goes to the container's folder of that path, found by GetFolderByPathRemoteWorker. */
   @Test
   public void aNewBranchGoesToTheTargetFolder() throws Exception {
      WTPart[] p = bomAB();
      // The folder is saved in the Product container that part() uses, so the command's lookup by
      // path within that container finds it.
      wt.folder.Folder plant = (wt.folder.Folder) wt.fc.PersistenceHelper.manager.save(wt.folder.Folder.newFolder("/Default/Plant", product));
      folder = plant.getFolderPath();
      try {
         BOMTransformationCommand cmd = transform(1, p[2], p[1]);
         WTPart db = (WTPart) com.lorlevik.core.meta.server.TypeIdentifierUtility.getObject(
               ((AssociationIdentifier) cmd.getResult().getAttributeIdentifiers()[0]).getTail());
         // The branch is placed in /Default/Plant instead of its default folder.
         assertEquals("/Default/Plant", db.getFolderPath());
         // A path with no folder behind it makes the folder worker return null rather than fail.
         assertNull(RemoteWorkerHandler.handleRemoteWorker("com.lorlevik.core.foundation.folder.server.impl.GetFolderByPathRemoteWorker",
               new Object[] { tii(product), "/Default/None" }));
      } finally {
         // Cleared in finally so that a failed assertion does not leave the field set.
         folder = null;
      }
   }

   /** A Manufacturing copy of the Design part P used by DA, the cut X moved under it; message 17 the second time. */
   @SuppressWarnings("unchecked")
   @Test
   public void createDownstreamParentMovesTheCutPartsUnderTheCopyAndRefusesASecondCopy() throws Exception {
      bom = new BomFixture();
      // P is a Design part used directly by the Manufacturing part DA, next to X's Manufacturing
      // branch DX; P and DX are siblings under DA.
      WTPart up = part("P", bom.design), ux = part("X", bom.design), da = part("DA", bom.manufacturing);
      WTPart dx = bom.downstreamOf(ux);
      wt.part.WTPartUsageLink toP = bom.uses(da, up, "P1", 1), toX = bom.uses(da, dx, "X1", 1);
      // Rows for P alone, with paste-as forced to a new branch.
      HashMap<String, Object> rows = initialRows(up);
      TypeInstance[] links = (TypeInstance[]) rows.get("DOWNSTREAM_PART_DATA_TIS");
      com.lorlevik.core.foundation.associativity.common.BOMHelper.setPasteAs(links, 1);
      com.lorlevik.core.foundation.associativity.common.CreateDownstreamParentPartAndPasteCommand cmd = new com.lorlevik.core.foundation.associativity.common.CreateDownstreamParentPartAndPasteCommand();
      cmd.setUserInputTIList(links);
      // Here the upstream path is P's usage under DA in Manufacturing, not a Design path.
      cmd.setUpstreamPathsAIList(new AssociationIdentifier[] { OptionPropagationTest.path(bom.manufacturing, toP) });
      cmd.setUpstreamNavigationCriteriaHolders(new com.lorlevik.core.foundation.filter.common.NavigationCriteriaHolder[] { OptionPropagationTest.criteria(bom.design) });
      cmd.setDownstreamNavigationCriteriaHolder(OptionPropagationTest.criteria(bom.manufacturing));
      cmd.setDownstreamPartToUpstreamSelectionMap((HashMap<TypeInstanceIdentifier, ArrayList<Integer>>) rows.get("DOWNSTREAM_PART_TO_UPSTREAM_SELECTION_MAP"));
      cmd.setUpstreamPartToLinkReuseMap((HashMap<TypeInstanceIdentifier, TypeInstance[]>) rows.get("UPSTREAM_PART_TO_LINK_REUSE_MAP"));
      cmd.setEquivalenceLinkFilter(new com.lorlevik.core.meta.container.common.AttributeContainerSpec());
      // The cut path is DX's usage under DA, which is moved under the new part. The destination is
      // the path to P that the new part stands in for.
      cmd.setCutPathsTIIList(new AssociationIdentifier[] { OptionPropagationTest.path(bom.manufacturing, toX) });
      cmd.setDestinationParentPathTII(OptionPropagationTest.path(bom.manufacturing, toP));
      cmd.execute();

      // After the command, the refreshed cut usage has a new parent: a Manufacturing part on P's
      // master.
      WTPart moved = ((wt.part.WTPartUsageLink) wt.fc.PersistenceHelper.manager.refresh(toX)).getUsedBy();
      assertEquals("P", moved.getNumber());
      assertEquals("Manufacturing", moved.getViewName());
      assertSame(up.getMaster(), moved.getMaster());
      // DA keeps only its usage of P; the usage of DX left it.
      assertEquals(Collections.singletonList(toP), usages(da));
      try {
         // Running the same command again finds P's downstream part already made. The refusal is a
         // WTRuntimeException whose cause carries the message.
         cmd.execute();
         fail("the downstream part exists");
      } catch (wt.util.WTRuntimeException e) {
         assertEquals("A downstream part already exists for: Part P, P, A.1", e.getCause().getMessage());
      }
   }

   /** A uses B (occurrence B1), B uses C (occurrence R1), A branched into Manufacturing as DA and linked; C branched too if asked. */
   WTPart[] bomABC(boolean cBranched) throws Exception {
      WTPart[] p = bomAB();
      WTPart uc = part("C", bom.design);
      // B uses C with C1, and the occurrence R1 is added to that usage.
      bom.occurrence(bom.uses(p[1], uc, "C1", 1), "R1");
      if (cBranched) {
         // With cBranched, C has a Manufacturing part before the transformation runs.
         bom.downstreamOf(uc);
      }
      return new WTPart[] { p[0], p[1], uc, p[2] };
   }

   static List<wt.associativity.ConsumptionLink> consumptions() {
      List<wt.associativity.ConsumptionLink> all = new ArrayList<wt.associativity.ConsumptionLink>();
      for (wt.fc.Persistable o : wt.fc.StandardPersistenceManager.getStore().all(wt.associativity.ConsumptionLink.class)) {
         all.add((wt.associativity.ConsumptionLink) o);
      }
      return all;
   }

   /**
    * Returns the downstream part of the last stored link with that upstream, or null when no link
    * has it.
    */
   static WTPart downstreamOf(WTPart upstream) throws Exception {
      WTPart found = null;
      for (wt.fc.Persistable o : wt.fc.StandardPersistenceManager.getStore().all(wt.associativity.EquivalenceLink.class)) {
         if (((wt.associativity.EquivalenceLink) o).getUpstream() == upstream) {
            found = (WTPart) ((wt.associativity.EquivalenceLink) o).getDownstream();
         }
      }
      return found;
   }

   /**
    * Occurrence links asked for (and children propagated): the new usage of B under DA gets an
    * occurrence consuming B1, and the child C gets its Manufacturing branch, linked to C, with its
    * occurrence R1 consumed too.
    */
   @Test
   public void occurrencesAndConsumptionLinksAreMadeAndChildrenPropagated() throws Exception {
      WTPart[] p = bomABC(false);
      // B1 is read before the command so the consumption link's upstream can be compared to it.
      Object b1 = BOMServerHelper.getPartUsesOccurrencesArray(upstreamPaths[0])[0];
      // Reset in finally so a failing transform does not leave propagation on for the rest of the
      // test.
      propagate = true;
      try {
         transform(1, p[3], p[1]);
      } finally {
         propagate = false;
      }
      // Index 1: DA's copied usage is at 0, and the pasted one comes after it.
      wt.part.WTPartUsageLink pasted = usages(p[3]).get(1);
      wt.fc.QueryResult qr = wt.occurrence.OccurrenceHelper.service.getUsesOccurrences(pasted);
      List<Object> occurrences = new ArrayList<Object>();
      while (qr.hasMoreElements()) {
         occurrences.add(qr.nextElement());
      }
      assertEquals(1, occurrences.size());
      List<wt.associativity.ConsumptionLink> links = consumptions();
      // One consumption link for B1 and one for R1, the latter coming from the propagated child.
      assertEquals(2, links.size());
      // The first link joins two path occurrences: the upstream one uses B1, the downstream one
      // uses the new occurrence, and its context is DA's master.
      wt.part.PartPathOccurrence up = (wt.part.PartPathOccurrence) links.get(0).getUpstream(), down = (wt.part.PartPathOccurrence) links.get(0).getDownstream();
      assertEquals(b1, up.getUses());
      assertEquals(occurrences.get(0), down.getUses());
      assertSame(p[3].getMaster(), down.getContext());
      // propagated: C's Manufacturing branch, linked, used by B's branch, its R1 consumed
      WTPart dc = downstreamOf(p[2]);
      assertEquals("Manufacturing", dc.getViewName());
      // B's Manufacturing part uses C's master through its first usage.
      assertSame(p[2].getMaster(), usages(downstreamOf(p[1])).get(0).getUses());
      assertEquals("R1", ((wt.part.PartUsesOccurrence) links.get(1).getUpstream().getUses()).getName());
   }

   /**
    * A part already transformed: propagating a new branch to C, which has one already, reuses it
    * (no second branch); the existing link's row left as it is reports B by name.
    */
   @SuppressWarnings("unchecked")
   @Test
   public void anExistingDownstreamPartIsReusedAndAnExistingLinkReportedByName() throws Exception {
      WTPart[] p = bomABC(true);
      propagate = true;
      try {
         transform(1, p[3], p[1]);
      } finally {
         propagate = false;
      }
      WTPart dc = downstreamOf(p[2]);
      assertEquals("Manufacturing", dc.getViewName());
      // Gathers the branch identifier of every Manufacturing iteration of C. A single identifier
      // equal to dc's shows that no second branch was made.
      Set<Long> branches = new HashSet<Long>();
      for (wt.fc.Persistable o : wt.fc.StandardPersistenceManager.getStore().all(WTPart.class)) {
         if (((WTPart) o).getMaster() == p[2].getMaster() && "Manufacturing".equals(((WTPart) o).getViewName())) {
            branches.add(wt.vc.VersionControlHelper.getBranchIdentifier((WTPart) o));
         }
      }
      assertEquals(Collections.singleton(wt.vc.VersionControlHelper.getBranchIdentifier(dc)), branches);

      // Second scenario: B's Manufacturing part is iterated before the link is made, so the link
      // reaches the new iteration, which the reported name shows as A.2.
      p = bomAB();
      WTPart db = (WTPart) wt.vc.VersionControlHelper.service.newIteration(bom.downstreamOf(p[1]));
      bom.link(p[1], db);
      HashMap<String, Object> rows = initialRows(p[1]);
      TypeInstance[] links = (TypeInstance[]) rows.get("DOWNSTREAM_PART_DATA_TIS");
      // The row is replaced by its counterpart from the existing-link reuse map, keyed by the
      // row's identifier, so the command keeps the existing link as it is.
      links[0] = (TypeInstance) ((Map<?, ?>) rows.get("DEFAULT_EQUIVALENCE_LINK_TO_EXISTING_LINK_REUSE_MAP")).get(links[0].getIdentifier());
      BOMTransformationCommand cmd = new BOMTransformationCommand();
      cmd.setUserInputTIList(links);
      cmd.setUpstreamPathsAIList(upstreamPaths);
      cmd.setUpstreamNavigationCriteriaHolders(new com.lorlevik.core.foundation.filter.common.NavigationCriteriaHolder[] { OptionPropagationTest.criteria(bom.design) });
      cmd.setDownstreamParentPartTII(tii(p[2]));
      cmd.setDownstreamNavigationCriteriaHolder(OptionPropagationTest.criteria(bom.manufacturing));
      // The selection map is built by hand, mapping db to selection 0.
      cmd.setDownstreamPartToUpstreamSelectionMap(new HashMap<TypeInstanceIdentifier, ArrayList<Integer>>(
            Collections.singletonMap(tii(db), new ArrayList<Integer>(Arrays.asList(0)))));
      cmd.setUpstreamPartToLinkReuseMap((HashMap<TypeInstanceIdentifier, TypeInstance[]>) rows.get("UPSTREAM_PART_TO_LINK_REUSE_MAP"));
      cmd.setEquivalenceLinkFilter(new com.lorlevik.core.meta.container.common.AttributeContainerSpec());
      cmd = (BOMTransformationCommand) cmd.execute();
      // number, version.iteration of the existing part (at A.2), view and name
      assertEquals(Collections.singletonList("B, A.2(Manufacturing) (Part B)"), cmd.getAlreadyExistingDownstreamPartsNameList());
   }

   /**
    * A downstream part to reuse, checked out by another user: the command takes that user's
    * working copy (it never checks the owner), and the link's propagation to the BOM group refuses
    * it (message 18); nothing is kept.
    */
   @Test
   public void aReusedPartCheckedOutByAnotherUserIsRefused() throws Exception {
      WTPart[] p = bomAB();
      // B gets a Manufacturing part that is not linked to B, and another user checks it out.
      WTPart db = bom.downstreamOf(p[1]);
      wt.org.WTPrincipal admin = wt.session.SessionHelper.getPrincipal();
      wt.session.SessionHelper.setPrincipal(wt.org.WTUser.newWTUser("other"));
      try {
         wt.vc.wip.WorkInProgressHelper.service.checkout(db, null, null);
      } finally {
         // Restores the original principal whether or not the check-out succeeds.
         wt.session.SessionHelper.setPrincipal(admin);
      }
      try {
         transform(1, p[2], p[1]);
         fail("checked out by another user");
      } catch (wt.util.WTRuntimeException e) {
         // The message sits two causes deep: the WTRuntimeException wraps an error whose own cause
         // carries the text.
         assertEquals("B, Part B A.1 (Manufacturing) is checked out by another user; the equivalence link cannot be propagated to it.",
               e.getCause().getCause().getMessage());
      }
      // Nothing is kept: no link from B exists afterwards, and DA has only its copied usage.
      assertNull(downstreamOf(p[1]));
      assertEquals(1, usages(p[2]).size());
   }
}
