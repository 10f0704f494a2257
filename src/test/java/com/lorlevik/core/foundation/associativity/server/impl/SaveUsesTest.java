/*
 * Tests that one SavePersistentEntitySubCommand run over usage-link entries creates the new link,
 * updates a stored link's component id and skips an entry marked as removed. Entries are
 * TypeInstances that set the parent, the child master and the component id through attribute
 * identifiers. Afterwards the parent has exactly two links, every entry reports handled, and the
 * new entry's identifier resolves to the created link.
 */
package com.lorlevik.core.foundation.associativity.server.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static wt.associativity.BomFixture.tii;

import java.util.List;

import org.junit.Test;

import com.lorlevik.core.command.common.bean.entity.SavePersistentEntitySubCommand;
import com.lorlevik.core.foundation.occurrence.common.OccurrenceHelper;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;
import com.lorlevik.core.meta.common.impl.WCTypeIdentifier;
import com.lorlevik.core.meta.server.TypeIdentifierUtility;
import com.lorlevik.core.meta.type.common.TypeInstance;
import com.lorlevik.core.meta.type.server.TypeInstanceUtility;

import wt.associativity.BomFixture;
import wt.part.WTPart;
import wt.part.WTPartHelper;
import wt.part.WTPartUsageLink;

public class SaveUsesTest {
   /** A usage-link entry: a new link of parent using the child's master, with a component id. */
   private static TypeInstance newUsage(WTPart parent, WTPart child, String componentId) {
      // A fresh identifier for a WTPartUsageLink that is not yet stored.
      TypeInstanceIdentifier link = WCTypeIdentifier.forClass(WTPartUsageLink.class).newTypeInstanceIdentifier();
      TypeInstance entry = TypeInstanceUtility.newTypeInstance(link);
      // The association from the link to its parent part is keyed on this link's identifier.
      entry.put(TypeInstanceUtility.attributeType("WCTYPE|wt.part.WTPartUsageLink~MBA|usedBy^WCTYPE|wt.part.WTPart")
            .newAssociationIdentifier(link, tii(parent)), tii(parent));
      // The link points at the child's master, not at the given iteration.
      entry.put(OccurrenceHelper.getConstants().LINK_TO_CHILD_ATI.newAssociationIdentifier(link, tii(child.getMaster())),
            tii(child.getMaster()));
      entry.put(TypeInstanceUtility.attributeType("WCTYPE|wt.part.WTPartUsageLink~MBA|componentId").newAttributeIdentifier(link),
            componentId);
      return entry;
   }

   @Test
   public void saveUsesStoresNewAndChangedUsageLinkEntriesOnceAndSkipsRemovedOnes() throws Exception {
      BomFixture bom = new BomFixture();
      WTPart parent = bom.part("100", bom.design);
      WTPart child = bom.part("200", bom.design);
      WTPart other = bom.part("300", bom.design);
      // The stored link begins with component id O1.
      WTPartUsageLink stored = bom.uses(parent, other, "O1", 1);

      TypeInstance changed = TypeInstanceUtility.newTypeInstance(tii(stored));
      // The change entry reuses the stored link's identifier and sets only the component id.
      changed.put(TypeInstanceUtility.attributeType("WCTYPE|wt.part.WTPartUsageLink~MBA|componentId").newAttributeIdentifier(tii(stored)), "O2");
      TypeInstance removed = newUsage(parent, other, "R1");
      // Replacing the entry's identifier with null marks it removed, so this second link to other
      // must not be created.
      removed.addReplacement(removed.getIdentifier(), null);
      SavePersistentEntitySubCommand save = new SavePersistentEntitySubCommand(new TypeInstance[] { newUsage(parent, child, "C1"), changed, removed });
      // execute returns the command itself.
      assertSame(save, save.execute());

      List<WTPartUsageLink> links = WTPartHelper.usageLinksOf(parent);
      // Two links: the stored one and the one created from the first entry; the removed entry
      // added none.
      assertEquals(2, links.size());
      // The query order is not relied on; the created link is whichever entry is not the stored
      // instance.
      WTPartUsageLink created = links.get(0) == stored ? links.get(1) : links.get(0);
      assertEquals("C1", created.getComponentId());
      assertSame(child.getMaster(), created.getUses());
      // The stored link's own instance now shows O2, so the change was applied to that link rather
      // than to a copy.
      assertEquals("O2", stored.getComponentId());
      // Every entry is handled; the saved ones now stand on their stored links.
      assertTrue(save.isHandled(0) && save.isHandled(1) && save.isHandled(2));
      // The first entry's identifier was replaced by the created link's, so it now resolves to
      // that link.
      assertEquals(created, TypeIdentifierUtility.getObject(save.getTypeInstance(0).getIdentifier()));
   }
}
