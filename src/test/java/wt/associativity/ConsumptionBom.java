package wt.associativity;

import wt.part.PartPathOccurrence;
import wt.part.PartUsesOccurrence;
import wt.part.WTPart;
import wt.part.WTPartUsageLink;

/**
 * An upstream BOM A (Design) uses B once (occurrence "B1"), B uses C twice (occurrences "R1",
 * "R2"); the downstream BOM is the same in Manufacturing (A', B', C' branched from A, B, C), and
 * an equivalence link joins the roots A and A'. Paths are built leaf first, in the root's context.
 */
public class ConsumptionBom {
   public final BomFixture bom;
   public final WTPart a, b, c, da, db, dc;
   public final WTPartUsageLink bc, dbdc;
   public final PartUsesOccurrence ab1, r1, r2, dab1, dr1, dr2;
   public final EquivalenceLink rootLink;

   public ConsumptionBom() throws Exception {
      bom = new BomFixture();
      a = bom.part("A", bom.design);
      b = bom.part("B", bom.design);
      c = bom.part("C", bom.design);
      da = bom.downstreamOf(a);
      db = bom.downstreamOf(b);
      dc = bom.downstreamOf(c);
      // A uses B once, as occurrence B1.
      ab1 = bom.occurrence(bom.uses(a, b), "B1");
      // Quantity 2 in C's default unit, matching the two occurrences R1 and R2.
      bc = bom.uses(b, c, "BC", 2);
      r1 = bom.occurrence(bc, "R1");
      r2 = bom.occurrence(bc, "R2");
      // The downstream BOM repeats the occurrence names but has its own component id, "DBC".
      dab1 = bom.occurrence(bom.uses(da, db), "B1");
      dbdc = bom.uses(db, dc, "DBC", 2);
      dr1 = bom.occurrence(dbdc, "R1");
      dr2 = bom.occurrence(dbdc, "R2");
      // Only the roots are linked; the paths below are consumed through this root equivalence.
      rootLink = bom.link(a, da);
   }

   /** The unsaved path leaf, then its parents, in the context of the first part's master. */
   public static PartPathOccurrence path(WTPart context, PartUsesOccurrence... leafFirst) throws Exception {
      // Occurrences run from the leaf up to the root's child. The context is the root's master,
      // not an iteration.
      return (PartPathOccurrence) WTAssociativityHelper.buildPathOccurrenceFromUsesOccurrences(PartPathOccurrence.class,
            PartUsesOccurrence.class, leafFirst, context.getMaster());
   }

   public PartPathOccurrence up(PartUsesOccurrence leaf) throws Exception {
      // For example, up(r1) is the path A > B1 > R1 in the context of A's master.
      return path(a, leaf, ab1);
   }

   public PartPathOccurrence down(PartUsesOccurrence leaf) throws Exception {
      return path(da, leaf, dab1);
   }

   /** A stored consumption link between the paths (its paths saved as it is stored). */
   public ConsumptionLink consume(PartPathOccurrence up, PartPathOccurrence down) throws Exception {
      // createConsumptionLink leaves both paths unsaved; saving the link saves them too.
      return (ConsumptionLink) wt.fc.PersistenceHelper.manager.save(WTAssociativityHelper.service.createConsumptionLink(up, down));
   }
}
