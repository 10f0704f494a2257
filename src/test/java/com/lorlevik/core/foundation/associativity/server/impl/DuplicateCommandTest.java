/*
 * Exercises the save-as command that duplicates a downstream part into a container under
 * navigation criteria. It checks the copy's master, number, view, container, attributes and type,
 * and the equivalence, consumption and usage links it carries over. A helper builds each command
 * from the source's type instance, with its duplicate-equivalence-links flag set, plus the
 * container, an optional new type, the classification flag and criteria for a view, then runs it.
 * Results are read back by resolving the first result identifier, and links are found by scanning
 * the in-memory store.
 */
package com.lorlevik.core.foundation.associativity.server.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static wt.associativity.BomFixture.criteriaFor;
import static wt.associativity.BomFixture.tii;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.lorlevik.core.foundation.associativity.common.AssociativityHelper;
import com.lorlevik.core.foundation.associativity.common.DuplicateWithConfigSpecCommonCommand;
import com.lorlevik.core.meta.common.TypeIdentifier;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;
import com.lorlevik.core.meta.common.impl.WCTypeIdentifier;
import com.lorlevik.core.meta.container.common.AttributeContainerSpec;
import com.lorlevik.core.meta.container.common.State;
import com.lorlevik.core.meta.server.TypeIdentifierUtility;
import com.lorlevik.core.meta.type.common.TypeInstance;
import com.lorlevik.core.meta.type.common.TypeInstanceFactory;

import wt.associativity.BomFixture;
import wt.associativity.ConsumptionBom;
import wt.associativity.ConsumptionLink;
import wt.associativity.EquivalenceLink;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.StandardPersistenceManager;
import wt.iba.value.IBAValues;
import wt.inf.container.WTContainer;
import wt.inf.container.WTContainerRef;
import wt.occurrence.PathOccurrence;
import wt.part.WTPart;
import wt.part.WTPartUsageLink;
import wt.vc.views.View;

public class DuplicateCommandTest {
   /**
    * Collects every EquivalenceLink in the store whose downstream is this exact object. The match
    * is by reference (==), so a different instance of the same part would not count.
    */
   private static List<EquivalenceLink> linksTo(Persistable downstream) {
      List<EquivalenceLink> found = new ArrayList<EquivalenceLink>();
      for (Persistable p : StandardPersistenceManager.getStore().all(EquivalenceLink.class)) {
         if (((EquivalenceLink) p).getDownstream() == downstream) {
            found.add((EquivalenceLink) p);
         }
      }
      return found;
   }

   /** A save-as of the source, copying its equivalence links when asked. */
   private static DuplicateWithConfigSpecCommonCommand duplicate(WTPart source, WTContainer container, boolean links, TypeIdentifier newType,
         boolean classification, View view) throws Exception {
      TypeInstance ti = TypeInstanceFactory.newTypeInstance(tii(source));
      // The flag is written as a NEW attribute on the source's type instance. Its value separates
      // the tests that expect the copy to get an equivalence link from the one that expects none.
      ti.put(AssociativityHelper.DUPLICATE_EQUIVALENCE_LINKS_ATI.newAttributeIdentifier(tii(source)), Boolean.valueOf(links), State.NEW);
      DuplicateWithConfigSpecCommonCommand cmd = new DuplicateWithConfigSpecCommonCommand();
      cmd.setSourceTIs(new TypeInstance[] { ti });
      cmd.setContainerTIIs(new TypeInstanceIdentifier[] { tii(container) });
      // A null type passes a null array, not an array holding null, so no type is given at all.
      cmd.setNewTypeIDs(newType == null ? null : new TypeIdentifier[] { newType });
      cmd.setCopyClassificationIBAs(classification);
      cmd.setNavigationCriteriaHolder(criteriaFor(view));
      cmd.setFilter(new AttributeContainerSpec());
      // execute returns the command, which is cast back to read its status and result type
      // instances.
      return (DuplicateWithConfigSpecCommonCommand) cmd.execute();
   }

   @Test
   public void saveAsMakesANewNumberWithTheAttributes() throws Exception {
      BomFixture bom = new BomFixture();
      // Binds "Duplicate class" as a classification attribute, so the classification flag governs
      // it, while "Duplicate colour" stays an ordinary attribute.
      IBAValues.defineClassificationBinding("Duplicate class", "Duplicate nodes");
      WTContainer site = (WTContainer) PersistenceHelper.manager.save(WTContainer.newWTContainer("Site"));
      WTPart upstream = bom.part("100", bom.design);
      upstream.setContainerReference(WTContainerRef.newWTContainerRef(site));
      WTPart downstream = bom.downstreamOf(upstream);
      // The copy of downstream should get an equivalence link to this same upstream.
      bom.link(upstream, downstream);
      IBAValues.set(downstream, "Duplicate colour", "red");
      IBAValues.set(downstream, "Duplicate class", "Bolts");

      // Links and classification are both on, with criteria for the manufacturing view.
      DuplicateWithConfigSpecCommonCommand cmd = duplicate(downstream, site, true, null, true, bom.manufacturing);

      assertEquals(DuplicateWithConfigSpecCommonCommand.SUCCESS, cmd.getResultStatus());
      WTPart copy = (WTPart) TypeIdentifierUtility.getObject(cmd.getResultTIs()[0].getIdentifier());
      assertNotSame(downstream.getMaster(), copy.getMaster());
      // The copy has its own master and a different number, so it is a new part rather than a new
      // iteration of the source.
      assertTrue(!copy.getNumber().equals(downstream.getNumber()));
      assertEquals("Manufacturing", copy.getViewName());
      assertSame(site, copy.getContainer());
      assertEquals("red", IBAValues.get(copy, "Duplicate colour"));
      assertEquals("Bolts", IBAValues.get(copy, "Duplicate class"));
      // The original keeps its single link, and the copy gets one of its own pointing at the same
      // upstream.
      assertEquals(1, linksTo(downstream).size());
      assertEquals(1, linksTo(copy).size());
      assertSame(upstream, linksTo(copy).get(0).getUpstream());
   }

   @Test
   public void saveAsCopiesTheConsumptionLinksOfTheOccurrences() throws Exception {
      ConsumptionBom cb = new ConsumptionBom();
      WTContainer site = (WTContainer) PersistenceHelper.manager.save(WTContainer.newWTContainer("Site"));
      // Equivalence link from b to db, which the copy of db is expected to get as well.
      cb.bom.link(cb.b, cb.db);
      // cut back to B / B': one-level paths of R2 in the masters of B and B'; R1 is not consumed
      ConsumptionLink consumed = cb.consume(cb.up(cb.r2), cb.down(cb.dr2));
      // another usage with the same component id, whose occurrence is not R2
      cb.bom.occurrence(cb.bom.uses(cb.db, cb.bom.downstreamOf(cb.bom.part("X", cb.bom.design)), "DBC", 1), "Q1");

      // Duplicates db with links and classification on.
      DuplicateWithConfigSpecCommonCommand cmd = duplicate(cb.db, site, true, null, true, cb.bom.manufacturing);

      WTPart copy = (WTPart) TypeIdentifierUtility.getObject(cmd.getResultTIs()[0].getIdentifier());
      assertSame(cb.b, linksTo(copy).get(0).getUpstream());
      List<ConsumptionLink> copied = new ArrayList<ConsumptionLink>();
      // Every consumption link other than the one made above must have been created by the
      // save-as.
      for (Persistable p : StandardPersistenceManager.getStore().all(ConsumptionLink.class)) {
         if (p != consumed) {
            copied.add((ConsumptionLink) p);
         }
      }
      // Only the R2 occurrence was consumed, so exactly one link is copied, and the Q1 occurrence
      // on the other usage gets none.
      assertEquals(1, copied.size());
      assertSame(consumed.getUpstream(), copied.get(0).getUpstream());
      PathOccurrence down = copied.get(0).getDownstream();
      // The copied link keeps the same upstream occurrence, but its downstream path is rebuilt on
      // the copy: its context is the copy's master and its usage link is used by the copy.
      assertEquals(copy.getMaster(), down.getContext());
      assertEquals("R2", down.getUses().getName());
      assertSame(copy, ((WTPartUsageLink) down.getUses().getLink()).getUsedBy());
   }

   @Test
   public void saveAsWithATypeGivenAndWithoutClassificationOrLinks() throws Exception {
      BomFixture bom = new BomFixture();
      IBAValues.defineClassificationBinding("Duplicate class", "Duplicate nodes");
      WTContainer site = (WTContainer) PersistenceHelper.manager.save(WTContainer.newWTContainer("Site"));
      WTPart upstream = bom.part("100", bom.design);
      WTPart downstream = bom.downstreamOf(upstream);
      bom.link(upstream, downstream);
      // A usage of another part, so that the copy's usage links can be counted afterwards.
      bom.uses(downstream, bom.downstreamOf(bom.part("110", bom.design)));
      IBAValues.set(downstream, "Duplicate colour", "red");
      IBAValues.set(downstream, "Duplicate class", "Bolts");

      // a type given for the copy: it is saved with its usage links; the classification binding
      // is dropped and no equivalence link is copied
      TypeIdentifier partType = (TypeIdentifier) tii(downstream).getDefinitionIdentifier();
      // Links and classification are off, and the source's own type is passed as the new type.
      DuplicateWithConfigSpecCommonCommand cmd = duplicate(downstream, site, false, partType, false, bom.manufacturing);

      WTPart copy = (WTPart) TypeIdentifierUtility.getObject(cmd.getResultTIs()[0].getIdentifier());
      assertSame(site, copy.getContainer());
      assertEquals("red", IBAValues.get(copy, "Duplicate colour"));
      // The classification value is dropped from the copy only; the source still holds Bolts.
      assertNull(IBAValues.get(copy, "Duplicate class"));
      assertEquals("Bolts", IBAValues.get(downstream, "Duplicate class"));
      assertTrue(linksTo(copy).isEmpty());
      // One used master shows that the single usage link was carried to the copy.
      assertEquals(1, wt.part.WTPartHelper.service.getUsesWTPartMasters(copy).size());
   }

   @Test
   public void saveAsASoftTypeGivesTheCopyTheTypeAndItsAttributes() throws Exception {
      BomFixture bom = new BomFixture();
      // Soft attributes with defaults on two types, grade on Fastener and thread on Bolt, where
      // Bolt follows Fastener in the type path.
      IBAValues.defineSoftAttribute("wt.part.WTPart|com.example.Fastener", "Duplicate grade", "8.8");
      IBAValues.defineSoftAttribute("wt.part.WTPart|com.example.Fastener|com.example.Bolt", "Duplicate thread", "M8");
      WTContainer site = (WTContainer) PersistenceHelper.manager.save(WTContainer.newWTContainer("Site"));
      WTPart downstream = bom.downstreamOf(bom.part("100", bom.design));
      TypeIdentifier bolt = new WCTypeIdentifier("WCTYPE|wt.part.WTPart|com.example.Fastener|com.example.Bolt");

      // A subtype is given for the copy. The classification flag is on, but no classification
      // binding exists in this test.
      DuplicateWithConfigSpecCommonCommand cmd = duplicate(downstream, site, false, bolt, true, bom.manufacturing);

      WTPart copy = (WTPart) TypeIdentifierUtility.getObject(cmd.getResultTIs()[0].getIdentifier());
      // The copy carries the given subtype rather than the source's type.
      assertEquals(bolt, tii(copy).getDefinitionIdentifier());
      // the defaults of the attributes defined on the type and on its parent
      assertEquals("M8", IBAValues.get(copy, "Duplicate thread"));
      assertEquals("8.8", IBAValues.get(copy, "Duplicate grade"));
   }
}
