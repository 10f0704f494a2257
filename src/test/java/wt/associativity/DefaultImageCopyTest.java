/*
 * Checks that storing an equivalence link gives the downstream part a copy of the upstream part's
 * default image when it has none. When the downstream part already holds an image derived from the
 * same source, it keeps that image and gets no copy.
 */
package wt.associativity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.part.WTPart;
import wt.representation.Representation;
import wt.representation.RepresentationHelper;

public class DefaultImageCopyTest {
   /**
    * Starts the service before any test, so that storing a link triggers the image copy.
    */
   @BeforeClass
   public static void startService() {
      assertNotNull(WTAssociativityHelper.service);
   }

   @Test
   public void linkCopiesTheUpstreamDefaultImageToADownstreamWithoutImage() throws Exception {
      BomFixture bom = new BomFixture();
      WTPart upstream = bom.part("100", bom.design);
      WTPart downstream = bom.downstreamOf(upstream);
      // The image is marked default and derives from the upstream part itself.
      Representation image = image(upstream, "front", upstream);

      bom.link(upstream, downstream);

      // The copy is a new object that keeps the name and the derived-from source, while the
      // upstream default image stays as it was.
      Representation copy = RepresentationHelper.service.getDefaultRepresentation(downstream);
      assertNotSame(image, copy);
      assertEquals("front", copy.getName());
      assertEquals(image.getDerivedFromReference(), copy.getDerivedFromReference());
      assertTrue(PersistenceHelper.isEquivalent(image, RepresentationHelper.service.getDefaultRepresentation(upstream)));
   }

   @Test
   public void downstreamWithAnImageFromTheSameSourceKeepsItsOwn() throws Exception {
      BomFixture bom = new BomFixture();
      WTPart upstream = bom.part("100", bom.design);
      WTPart downstream = bom.downstreamOf(upstream);
      image(upstream, "front", upstream);
      Representation own = image(downstream, "side", upstream);

      bom.link(upstream, downstream);

      // The downstream image already derives from the upstream part, so no copy is added: there is
      // one image, and it is still the default.
      QueryResult images = RepresentationHelper.service.getRepresentations(downstream);
      assertEquals(1, images.size());
      assertTrue(PersistenceHelper.isEquivalent(own, images.nextElement()));
      assertTrue(own.getDefaultRepresentation());
   }

   /**
    * Saves an image of the part, made default by the third argument, and records which part it
    * derives from.
    */
   private static Representation image(WTPart part, String name, WTPart derivedFrom) throws Exception {
      Representation image = Representation.newRepresentation(part, name, true);
      image.setDerivedFrom(derivedFrom);
      return (Representation) PersistenceHelper.manager.save(image);
   }
}
