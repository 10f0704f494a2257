/*
 * Checks that deleting a view is refused with a ViewException while an equivalence link uses it as
 * either context, and allowed once no link uses it. BomFixture builds the link from a part in the
 * design view to its downstream counterpart. A Tooling view that no link uses is the deletable
 * case.
 */
package wt.associativity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import wt.fc.PersistenceHelper;
import wt.part.WTPart;
import wt.vc.views.View;
import wt.vc.views.ViewException;
import wt.vc.views.ViewHelper;

public class ViewDeleteTest {
   @BeforeClass
   public static void startService() {
      assertNotNull(WTAssociativityHelper.service);
   }

   @Test
   public void viewUsedAsEitherContextOfALinkCannotBeDeletedButAnUnusedOneCan() throws Exception {
      BomFixture bom = new BomFixture();
      WTPart upstream = bom.part("100", bom.design);
      bom.link(upstream, bom.downstreamOf(upstream));
      View unused = ViewHelper.service.addView("Tooling", bom.manufacturing);

      assertRefused(bom.design);        // the link's upstream context
      assertRefused(bom.manufacturing); // the link's downstream context

      PersistenceHelper.manager.delete(unused);
      // Exactly these two views, in this order: the refused views survive and Tooling is gone.
      assertEquals(Arrays.asList(bom.design, bom.manufacturing), Arrays.asList(ViewHelper.service.getAllViews()));
   }

   private static void assertRefused(View view) throws Exception {
      try {
         PersistenceHelper.manager.delete(view);
         // Reached only if delete returned. The AssertionError from fail is not a ViewException,
         // so it escapes the catch.
         fail("deleted " + view.getName());
      } catch (ViewException e) {
         assertEquals("VIEW_IN_USE_BY_EQUIVALENCE_LINKS", e.getKey());
         assertEquals("The view " + view.getName() + " cannot be deleted: equivalence links use it as a context.", e.getMessage());
      }
      assertSame(view, ViewHelper.service.getView(view.getName()));
   }
}
