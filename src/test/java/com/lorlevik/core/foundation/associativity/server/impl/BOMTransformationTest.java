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

/** J23: the initial rows the client gets for a BOM transformation. */
public class BOMTransformationTest {
   BomFixture bom;

   static TypeInstanceIdentifier tii(Object o) {
      return OptionPropagationTest.tii(o);
   }

   /** A stored part of the view in the product container. */
   WTPart part(String number, wt.vc.views.View view) throws Exception {
      if (product == null) {
         product = (wt.inf.container.WTContainer) wt.fc.PersistenceHelper.manager.save(wt.inf.container.WTContainer.newWTContainer("Product"));
      }
      WTPart part = bom.part(number, view);
      part.setContainerReference(wt.inf.container.WTContainerRef.newWTContainerRef(product));
      return (WTPart) wt.fc.PersistenceHelper.manager.modify(part);
   }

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
      params.put("DOWNSTREAM_VIEWS_TIIS", downs);
      params.put("DOWNSTREAM_NAVIGATION_CRITERIA_HOLDER", OptionPropagationTest.criteria(bom.manufacturing));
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
      bom.link(ua, da);

      HashMap<String, Object> rows = initialRows(ub, ub);
      TypeInstance[] links = (TypeInstance[]) rows.get("DOWNSTREAM_PART_DATA_TIS");
      assertEquals(1, links.length);
      TypeInstanceIdentifier newPart = downstreamPart(links[0]);
      assertFalse(newPart.isInitialized());
      // a part selected twice gives one row serving both selections
      Map<?, ?> selection = (Map<?, ?>) rows.get("DOWNSTREAM_PART_TO_UPSTREAM_SELECTION_MAP");
      assertEquals(Arrays.asList(0, 1), selection.get(newPart));
   }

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
      TypeInstance source = new TypeInstance(tii(ua));
      TypeInstance copy = BOMTransformationHelper.doCheckOut(new TypeInstance[] { source },
            new com.lorlevik.core.meta.container.common.AttributeContainerSpec(), replacements).get(source);
      WTPart working = (WTPart) com.lorlevik.core.meta.server.TypeIdentifierUtility.getObject(copy.getIdentifier());
      assertTrue(wt.vc.wip.WorkInProgressHelper.isWorkingCopy(working));
      assertEquals(copy.getIdentifier(), replacements.get(tii(ua)));
      assertEquals(tii(wt.part.WTPartHelper.usageLinksOf(working).get(0)), replacements.get(tii(ul)));
      // the session user's part comes back as its working copy; another user's is refused
      assertEquals(copy.getIdentifier(), BOMTransformationHelper.doCheckOut(source, new com.lorlevik.core.meta.container.common.AttributeContainerSpec()).getIdentifier());
      wt.org.WTPrincipal admin = wt.session.SessionHelper.getPrincipal();
      wt.session.SessionHelper.setPrincipal(wt.org.WTUser.newWTUser("other"));
      try {
         BOMTransformationHelper.doCheckOut(new TypeInstance[] { source }, new com.lorlevik.core.meta.container.common.AttributeContainerSpec(), null);
         fail("checked out by another user");
      } catch (wt.util.WTRuntimeException e) {
         assertTrue(e.getCause() instanceof com.lorlevik.core.command.common.CommandException);
      } finally {
         wt.session.SessionHelper.setPrincipal(admin);
      }
   }

   /** J23: the selected upstream usage pasted under the downstream parent with the row's paste-as. */
   @SuppressWarnings("unchecked")
   BOMTransformationCommand transform(int pasteAs, WTPart downstreamParent, WTPart... selected) throws Exception {
      HashMap<String, Object> rows = initialRows(selected);
      TypeInstance[] links = (TypeInstance[]) rows.get("DOWNSTREAM_PART_DATA_TIS");
      com.lorlevik.core.foundation.associativity.common.BOMHelper.setPasteAs(links, pasteAs);
      BOMTransformationCommand cmd = new BOMTransformationCommand();
      cmd.setUserInputTIList(links);
      cmd.setUpstreamPathsAIList(upstreamPaths);
      cmd.setUpstreamNavigationCriteriaHolders(new com.lorlevik.core.foundation.filter.common.NavigationCriteriaHolder[] { OptionPropagationTest.criteria(bom.design) });
      cmd.setDownstreamParentPartTII(tii(downstreamParent));
      cmd.setDownstreamNavigationCriteriaHolder(OptionPropagationTest.criteria(bom.manufacturing));
      cmd.setDownstreamPartToUpstreamSelectionMap((HashMap<TypeInstanceIdentifier, ArrayList<Integer>>) rows.get("DOWNSTREAM_PART_TO_UPSTREAM_SELECTION_MAP"));
      cmd.setUpstreamPartToLinkReuseMap((HashMap<TypeInstanceIdentifier, TypeInstance[]>) rows.get("UPSTREAM_PART_TO_LINK_REUSE_MAP"));
      cmd.setEquivalenceLinkFilter(new com.lorlevik.core.meta.container.common.AttributeContainerSpec());
      cmd.setDoCreateOccurrenceLinks(true);
      return (BOMTransformationCommand) cmd.execute();
   }

   AssociationIdentifier[] upstreamPaths;

   static List<wt.part.WTPartUsageLink> usages(WTPart parent) throws Exception {
      return wt.part.WTPartHelper.usageLinksOf(parent);
   }

   /** J23 NEW_BRANCH: a Manufacturing branch of the child, linked to it and used by the downstream parent. */
   @Test
   public void pastedAsNewBranchMakesTheDownstreamChildWithItsUsageAndEquivalenceLink() throws Exception {
      bom = new BomFixture();
      WTPart ua = part("A", bom.design), ub = part("B", bom.design);
      wt.part.WTPartUsageLink ul = bom.uses(ua, ub, "B1", 1);
      WTPart da = bom.downstreamOf(ua);
      bom.link(ua, da);
      int before = usages(da).size();
      upstreamPaths = new AssociationIdentifier[] { OptionPropagationTest.path(bom.design, ul) };

      BOMTransformationCommand cmd = transform(1, da, ub);

      WTPart db = (WTPart) com.lorlevik.core.meta.server.TypeIdentifierUtility.getObject(
            ((AssociationIdentifier) cmd.getResult().getAttributeIdentifiers()[0]).getTail());
      assertEquals("Manufacturing", db.getViewName());
      assertSame(ub.getMaster(), db.getMaster());
      assertEquals(before + 1, usages(da).size());
      wt.associativity.EquivalenceLink link = null;
      for (wt.fc.Persistable p : wt.fc.StandardPersistenceManager.getStore().all(wt.associativity.EquivalenceLink.class)) {
         if (((wt.associativity.EquivalenceLink) p).getDownstream() == db) {
            link = (wt.associativity.EquivalenceLink) p;
         }
      }
      assertSame(ub, link.getUpstream());
   }
}
