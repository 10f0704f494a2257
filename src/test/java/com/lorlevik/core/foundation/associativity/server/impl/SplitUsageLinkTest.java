/*
 * Checks that splitting a usage link on a checked-out parent divides its quantity and occurrences
 * between that link and a new stored link, both through the associativity service and through
 * SplitUsageLinkCommand. The constructor builds the data for each test: a downstream parent and
 * child, a usage of quantity 3 with component id C1 and occurrences R1, R2 and R3, then a checkout
 * of the parent. Tests split the working copy's usage link, while the link on the checked-in
 * iteration supplies occurrences that belong to another link. Two helpers read a link's occurrence
 * names or pick one occurrence by name.
 */
package com.lorlevik.core.foundation.associativity.server.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

import com.lorlevik.core.command.server.delegate.ServerCommandDelegateUtility;
import com.lorlevik.core.foundation.associativity.common.SplitUsageLinkCommand;
import com.lorlevik.core.meta.server.TypeIdentifierUtility;

import wt.associativity.BomFixture;
import wt.associativity.WTAssociativityHelper;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.collections.WTArrayList;
import wt.occurrence.OccurrenceHelper;
import wt.part.PartUsesOccurrence;
import wt.part.WTPart;
import wt.part.WTPartUsageLink;
import wt.util.WTException;
import wt.vc.wip.WorkInProgressHelper;

/** A usage of quantity 3 with occurrences R1..R3, its parent checked out. */
public class SplitUsageLinkTest {
   /**
    * The BomFixture constructor empties the store, so each test instance starts from this data
    * alone.
    */
   private final BomFixture bom;
   private final WTPart parent, child;
   /**
    * The usage on the checked-in parent iteration; the refusal test uses its occurrences as ones
    * that are not on the working copy's link.
    */
   private final WTPartUsageLink original;
   /**
    * The working copy's usage link, which every split in these tests acts on.
    */
   private WTPartUsageLink usage;

   public SplitUsageLinkTest() throws Exception {
      bom = new BomFixture();
      parent = bom.downstreamOf(bom.part("100", bom.design));
      child = bom.downstreamOf(bom.part("110", bom.design));
      original = bom.uses(parent, child, "C1", 3);
      for (String name : new String[] { "R1", "R2", "R3" }) {
         bom.occurrence(original, name);
      }
      // The checkout comes after the occurrences are stored; the refusal test later finds all
      // three names on the working copy's link.
      WTPart copy = (WTPart) WorkInProgressHelper.service.checkout(parent, null, null).getWorkingCopy();
      // Takes the first link navigated through "uses" from the working copy; the parent was given
      // only this one usage.
      usage = (WTPartUsageLink) PersistenceHelper.manager.navigate(copy, "uses", WTPartUsageLink.class, false).nextElement();
   }

   /**
    * Gathers the names into a set, so the order of the query result does not matter.
    */
   private static Set<String> names(WTPartUsageLink link) {
      Set<String> names = new HashSet<String>();
      QueryResult qr = OccurrenceHelper.service.getUsesOccurrences(link);
      while (qr.hasMoreElements()) {
         names.add(((PartUsesOccurrence) qr.nextElement()).getName());
      }
      return names;
   }

   /**
    * Returns the first occurrence of the link whose name matches, or throws an AssertionError
    * carrying the name, which fails the test.
    */
   private PartUsesOccurrence occurrence(WTPartUsageLink link, String name) {
      QueryResult qr = OccurrenceHelper.service.getUsesOccurrences(link);
      while (qr.hasMoreElements()) {
         PartUsesOccurrence occ = (PartUsesOccurrence) qr.nextElement();
         if (name.equals(occ.getName())) {
            return occ;
         }
      }
      throw new AssertionError(name);
   }

   @Test
   public void splitByQuantityMovesTheRestWithTheirOccurrencesToANewLink() throws Exception {
      // A split of 1 from quantity 3 with no occurrences named: the link keeps 1 and the new link
      // gets 2, and the occurrences must then divide 1 and 2 between them.
      WTPartUsageLink created = WTAssociativityHelper.service.splitUsageLink(1, usage, null);

      assertTrue(PersistenceHelper.isPersistent(created));
      assertEquals(2.0, created.getQuantity().getAmount(), 0);
      assertEquals(1.0, usage.getQuantity().getAmount(), 0);
      // The new link must belong to the same parent working copy as the link that was split.
      assertEquals(PersistenceHelper.getObjectIdentifier(usage.getUsedBy()), PersistenceHelper.getObjectIdentifier(created.getUsedBy()));
      assertEquals(2, names(created).size());
      assertEquals(1, names(usage).size());
      Set<String> all = names(created);
      all.addAll(names(usage));
      assertEquals(new HashSet<String>(Arrays.asList("R1", "R2", "R3")), all);
   }

   @Test
   public void commandSplitsByChosenOccurrencesWhichStayOnTheLink() throws Exception {
      SplitUsageLinkCommand cmd = new SplitUsageLinkCommand();
      cmd.setSource(TypeIdentifierUtility.getTypeInstanceIdentifier(usage));
      // No quantity is set, only R2 is chosen: R2 and quantity 1 stay on the link, while R1, R3
      // and quantity 2 move to the new link.
      cmd.setPartUsageOccurrences(new ArrayList<Object>(Arrays.asList(TypeIdentifierUtility.getTypeInstanceIdentifier(occurrence(usage, "R2")))));
      cmd = (SplitUsageLinkCommand) cmd.execute();

      WTPartUsageLink created = (WTPartUsageLink) ServerCommandDelegateUtility.refresh(cmd.getResult().getIdentifier());
      assertEquals(2.0, created.getQuantity().getAmount(), 0);
      assertEquals(new HashSet<String>(Arrays.asList("R1", "R3")), names(created));
      // Re-reads the link from the store, because the command worked from its identifier and not
      // on this object.
      assertEquals(1.0, ((WTPartUsageLink) PersistenceHelper.manager.refresh(usage)).getQuantity().getAmount(), 0);
      assertEquals(new HashSet<String>(Arrays.asList("R2")), names(usage));
   }

   /**
    * The service is expected to wrap the keyed error as the cause of the thrown WTException, and
    * only the cause's key is compared. The AssertionError from fail is not a WTException, so it
    * escapes the catch.
    */
   private static void assertRefused(String key, double split, WTPartUsageLink link, WTArrayList occurrences) {
      try {
         WTAssociativityHelper.service.splitUsageLink(split, link, occurrences);
         fail("split allowed, expected error " + key);
      } catch (WTException e) {
         assertEquals(key, ((WTException) e.getCause()).getKey());
      }
   }

   @Test
   public void badSplitsAreRefusedWithTheirMessages() throws Exception {
      WTPart checkedIn = bom.part("200", bom.manufacturing);
      WTPartUsageLink notCheckedOut = bom.uses(checkedIn, child);
      // Expected keys: "14" for a null link, "10" when the parent is checked in, "11" for a split
      // of 0, "12" for the whole quantity 3 and "13" for the fraction 1.5.
      assertRefused("14", 1, null, null);
      assertRefused("10", 1, notCheckedOut, null);
      assertRefused("11", 0, usage, null);
      assertRefused("12", 3, usage, null);
      assertRefused("13", 1.5, usage, null);
      WTArrayList foreign = new WTArrayList();
      foreign.add(occurrence(original, "R1"));
      // These occurrences belong to the link on the checked-in iteration, not to the link being
      // split; the split is refused with key "15".
      assertRefused("15", 0, usage, foreign);
      WTArrayList all = new WTArrayList(OccurrenceHelper.service.getUsesOccurrences(usage));
      // Choosing all three occurrences would leave none on the link, so it is refused with the
      // same key as splitting the whole quantity.
      assertRefused("12", 0, usage, all);
      // Nothing was changed by the refused splits.
      assertEquals(3.0, usage.getQuantity().getAmount(), 0);
      assertEquals(3, names(usage).size());

      // Through the command the message of the refusal comes back.
      SplitUsageLinkCommand cmd = new SplitUsageLinkCommand();
      // Through the command, the refusal comes back as a RuntimeException carrying the formatted
      // message with the parent's name, not the key.
      cmd.setSource(TypeIdentifierUtility.getTypeInstanceIdentifier(notCheckedOut));
      cmd.setQuantity(1);
      cmd.setPartUsageOccurrences(new ArrayList<Object>());
      try {
         cmd.execute();
         fail("split of a checked in parent's usage allowed");
      } catch (RuntimeException e) {
         assertEquals("The parent part " + checkedIn.getName() + " must be checked out to split its usage.", e.getMessage());
      }
   }
}
