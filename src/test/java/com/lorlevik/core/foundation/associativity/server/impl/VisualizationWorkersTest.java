/*
 * Drives remote workers of this package, each run by class name through RemoteWorkerHandler with a
 * map of string-keyed arguments. The workers build a GENode tree for an assembly, list the
 * representations of a part and of its describing CAD document, upload an image into a
 * representation, copy markups between representations and flag one markup for copy forward. Each
 * test builds its own data with a fresh BomFixture, calls run with a worker's simple name and then
 * checks the answer and the stored objects. Helpers store representations, markups and placed
 * occurrences. markUpNames renders markups as "name=data", with "+" when copy forward is allowed,
 * and cause unwraps the errors the workers throw.
 */
package com.lorlevik.core.foundation.associativity.server.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static wt.associativity.BomFixture.tii;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.vecmath.Matrix4d;

import org.junit.Test;

import com.lorlevik.core.command.common.CommandException;
import com.lorlevik.core.foundation.associativity.common.ge.GENode;
import com.lorlevik.core.foundation.occurrence.common.OccurrenceHelper;
import com.lorlevik.core.meta.common.RemoteWorkerHandler;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;
import com.lorlevik.core.meta.common.impl.WCPersistableInstanceIdentifier;
import com.lorlevik.core.meta.common.impl.WCTypeIdentifier;
import com.lorlevik.core.meta.common.impl.WCTypeInstanceIdentifier;

import wt.associativity.BomFixture;
import wt.content.ApplicationData;
import wt.content.ContentHelper;
import wt.content.ContentRoleType;
import wt.epm.EPMDocument;
import wt.epm.structure.EPMDescribeLink;
import wt.fc.ObjectIdentifier;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.part.PartUsesOccurrence;
import wt.part.WTPart;
import wt.part.WTPartUsageLink;
import wt.representation.Representable;
import wt.representation.Representation;
import wt.representation.RepresentationHelper;
import wt.util.WTException;
import wt.util.WTRuntimeException;
import wt.viewmarkup.ViewMarkUpHelper;
import wt.viewmarkup.WTMarkUp;

public class VisualizationWorkersTest {
   /**
    * The prefix is joined to a worker's simple name to give the fully qualified class name that
    * the handler is passed.
    */
   private static final String PKG = "com.lorlevik.core.foundation.associativity.server.impl.";

   private static Object run(String worker, Object argument) {
      return RemoteWorkerHandler.handleRemoteWorker(PKG + worker, argument);
   }

   /** The identifier of a representation the store does not hold. */
   private static TypeInstanceIdentifier unknownRepresentation() {
      // Workers given this identifier fail with a CommandException in the tests below.
      return new WCTypeInstanceIdentifier(WCTypeIdentifier.forClass(Representation.class),
            new WCPersistableInstanceIdentifier(ObjectIdentifier.newObjectIdentifier(Representation.class, 987654321L)));
   }

   private static Representation representation(Representable of, String name, boolean isDefault) throws Exception {
      return (Representation) PersistenceHelper.manager.save(Representation.newRepresentation(of, name, isDefault));
   }

   private static void markUp(Representation on, String name, boolean allowCopyForward) throws Exception {
      WTMarkUp markUp = WTMarkUp.newWTMarkUp(on, name, "data of " + name);
      markUp.setAllowCopyForward(allowCopyForward);
      PersistenceHelper.manager.save(markUp);
   }

   /**
    * Keeps the query's order, so tests that compare these lists also check the order in which the
    * markups come back.
    */
   private static List<String> markUpNames(Representation on) {
      List<String> names = new ArrayList<String>();
      QueryResult markUps = ViewMarkUpHelper.service.getMarkUps(on);
      while (markUps.hasMoreElements()) {
         WTMarkUp markUp = (WTMarkUp) markUps.nextElement();
         names.add(markUp.getName() + "=" + markUp.getMarkUpData() + (markUp.isAllowCopyForward() ? "+" : ""));
      }
      return names;
   }

   /**
    * Each call stores one occurrence on the link carrying the transform, and the GENode worker
    * reports it as the child's relative position.
    */
   private static void place(WTPartUsageLink link, Matrix4d transform) throws Exception {
      PartUsesOccurrence occurrence = PartUsesOccurrence.newPartUsesOccurrence(link);
      occurrence.setTransform(transform);
      PersistenceHelper.manager.save(occurrence);
   }

   /**
    * A WTRuntimeException is unwrapped to the error it carries, and any other runtime exception is
    * returned as it is. If the work finishes without error, the test fails.
    */
   private static Throwable cause(Runnable work) {
      try {
         work.run();
      } catch (WTRuntimeException e) {
         return e.getCause();
      } catch (RuntimeException e) {
         return e;
      }
      fail("no error");
      // Only satisfies the compiler, since fail always throws.
      return null;
   }

   @Test
   public void geNodeTreeOfAnAssemblyNamesAndPlacesEachChildByItsOccurrence() throws Exception {
      BomFixture bom = new BomFixture();
      WTPart assembly = bom.part("1", bom.design);
      WTPart bolt = bom.part("2", bom.design);
      WTPart nut = bom.part("3", bom.design);
      WTPartUsageLink toBolt = bom.uses(assembly, bolt);
      WTPartUsageLink toNut = bom.uses(assembly, nut);
      // Matrix4d takes its values row by row. The rotation part has columns (0,1,0), (-1,0,0) and
      // (0,0,1), a quarter turn about z, and the last column holds the translation (1,2,3).
      Matrix4d turned = new Matrix4d(0, -1, 0, 1, 1, 0, 0, 2, 0, 0, 1, 3, 0, 0, 0, 1);
      place(toBolt, turned);
      Matrix4d shifted = new Matrix4d();
      shifted.setIdentity();
      // m23 is row 2, column 3, the z translation, so the nut is only raised by 5.
      shifted.m23 = 5;
      place(toNut, shifted);

      HashMap<String, Object> arguments = new HashMap<String, Object>();
      arguments.put("ITEM_TII", tii(assembly));
      arguments.put("MASK", 0);
      @SuppressWarnings("unchecked")
      List<GENode> nodes = (List<GENode>) run("GetGENodeRemoteWorker", arguments);

      // The worker answers a list holding only the root node, for the assembly itself.
      assertEquals(1, nodes.size());
      GENode root = nodes.get(0);
      assertEquals("Part 1", root.getName());
      assertEquals(tii(assembly), root.getComponent());
      assertEquals(tii(assembly.getMaster()), root.getMaster());
      // The root has an identity placement: three unit rotation columns followed by a zero
      // translation.
      assertArrayEquals(new Double[] { 1d, 0d, 0d, 0d, 1d, 0d, 0d, 0d, 1d, 0d, 0d, 0d }, root.getRelativePosition());
      assertEquals(2, root.getChildrens().size());
      GENode first = root.getChildrens().get(0);
      GENode second = root.getChildrens().get(1);
      assertEquals("Part 2", first.getName());
      assertEquals(tii(bolt), first.getComponent());
      assertEquals(tii(bolt.getMaster()), first.getMaster());
      assertEquals(tii(toBolt), first.getUsage());
      // The node's occurrence must equal the one buildDummyUsesOccurrence makes from the usage
      // identifier with "0" and true.
      assertEquals(OccurrenceHelper.buildDummyUsesOccurrence(tii(toBolt), "0", true), first.getOccurrence());
      // Rotation columns first, then the translation: the matrix read back column by column.
      assertArrayEquals(new Double[] { 0d, 1d, 0d, -1d, 0d, 0d, 0d, 0d, 1d, 1d, 2d, 3d }, first.getRelativePosition());
      assertEquals("Part 3", second.getName());
      assertEquals(tii(toNut), second.getUsage());
      // The same reading of the shifted matrix gives identity columns and then the translation
      // (0,0,5) taken from m23.
      assertArrayEquals(new Double[] { 1d, 0d, 0d, 0d, 1d, 0d, 0d, 0d, 1d, 0d, 0d, 5d }, second.getRelativePosition());
      // Children are expected in the order their usage links were stored, and the root's children
      // ids follow that order.
      assertEquals(root.getChildrenIds().get(1), second.getId());
   }

   @Test
   public void representationsOfAPartAndOfItsDescribingDocumentMarkTheDefault() throws Exception {
      BomFixture bom = new BomFixture();
      WTPart part = bom.part("1", bom.design);
      EPMDocument doc = (EPMDocument) PersistenceHelper.manager.save(EPMDocument.newEPMDocument("CAD1", "Bracket"));
      // The describe link makes the document the part's describing document, so the worker lists
      // its representations too.
      PersistenceHelper.manager.save(EPMDescribeLink.newEPMDescribeLink(part, doc));
      Representation own = representation(part, "front", false);
      representation(part, "back", false);
      representation(doc, "shaded", true);
      representation(doc, "wire", false);

      HashMap<String, Object> arguments = new HashMap<String, Object>();
      arguments.put("ITEM_TII_PARAMETER_KEY", tii(part));
      arguments.put("LOCALE_KEY", Locale.ENGLISH);
      // The English locale comes back in the viewer configuration URL as locale=en.
      List<?> entries = (List<?>) run("GetRepresentationInfoRemoteWorker", arguments);

      // The describing document's representations come once, after the part's own two.
      assertEquals(4, entries.size());
      // Expected order: the part's "front" and "back", then the document's "shaded" and "wire".
      Map<?, ?> first = (Map<?, ?>) entries.get(0);
      // The representation's object identifier string is the IDENTIFIER_KEY value, appears in the
      // ED and viewer URLs, and with the "OR:" prefix is the VIEWABLE_KEY value.
      String id = own.getPersistInfo().getObjectIdentifier().toString();
      assertEquals("front", first.get("NAME_KEY"));
      assertEquals(Boolean.FALSE, first.get("IS_DEFAULT_KEY"));
      assertEquals(tii(part), first.get("REPRESENTABLE_TII_KEY"));
      assertEquals(tii(own), first.get("REPRESENTATION_TII_KEY"));
      assertEquals(id, first.get("IDENTIFIER_KEY"));
      // A representation stored without a description is reported with an empty string.
      assertEquals("", first.get("DESCRIPTION_KEY"));
      assertTrue(((String) first.get("ED_URL_KEY")).endsWith("type=ed&oid=" + id));
      assertTrue(((String) first.get("PV_CONFIG_KEY")).endsWith("OR:" + id + "&locale=en&file=uiconfig.xml"));
      assertEquals("OR:" + id, first.get("VIEWABLE_KEY"));
      // The markup URL ends with the literal placeholders VIEWABLE_OID_KEY and MARKUP_FILE_KEY,
      // not with filled-in values.
      assertTrue(((String) first.get("MARKUP_URL_KEY")).endsWith("/mkgetannsetdata.jsp?getfile=1&path=VIEWABLE_OID_KEY&file=MARKUP_FILE_KEY"));
      Map<?, ?> shaded = (Map<?, ?>) entries.get(2);
      // A document's representation is shown with the document's values "Bracket" and "CAD1"
      // appended in brackets after its own name.
      assertEquals("shaded [Bracket CAD1]", shaded.get("NAME_KEY"));
      assertEquals(Boolean.TRUE, shaded.get("IS_DEFAULT_KEY"));
      // Even the document's entries name the part that was asked about as their representable.
      assertEquals(tii(part), shaded.get("REPRESENTABLE_TII_KEY"));
      assertEquals(Boolean.FALSE, ((Map<?, ?>) entries.get(3)).get("IS_DEFAULT_KEY"));

      // A second call labels it once again: the worker's rename for display is not kept in the store.
      Map<?, ?> again = (Map<?, ?>) ((List<?>) run("GetRepresentationInfoRemoteWorker", arguments)).get(2);
      assertEquals("shaded [Bracket CAD1]", again.get("NAME_KEY"));

      // When asked about a representation directly, the worker lists that one alone and leaves out
      // the representable and viewer configuration entries.
      arguments.put("ITEM_TII_PARAMETER_KEY", tii(own));
      Map<?, ?> alone = (Map<?, ?>) ((List<?>) run("GetRepresentationInfoRemoteWorker", arguments)).get(0);
      assertEquals("front", alone.get("NAME_KEY"));
      assertFalse(alone.containsKey("REPRESENTABLE_TII_KEY"));
      assertFalse(alone.containsKey("PV_CONFIG_KEY"));
   }

   @Test
   public void representationInfoNeedsAKnownItemAndALocale() throws Exception {
      BomFixture bom = new BomFixture();
      final HashMap<String, Object> arguments = new HashMap<String, Object>();
      // The lambda below reads this same mutable map, so each call to cause sees the arguments as
      // changed up to that point.
      arguments.put("ITEM_TII_PARAMETER_KEY", tii(representation(bom.part("1", bom.design), "front", true)));
      Runnable info = () -> run("GetRepresentationInfoRemoteWorker", arguments);
      // Without LOCALE_KEY the worker fails with a WTException, even for a stored representation.
      assertTrue(cause(info) instanceof WTException);
      arguments.put("LOCALE_KEY", Locale.ENGLISH);
      arguments.put("ITEM_TII_PARAMETER_KEY", unknownRepresentation());
      // With the locale present, an identifier the store does not hold fails with a
      // CommandException instead.
      assertTrue(cause(info) instanceof CommandException);
      arguments.remove("ITEM_TII_PARAMETER_KEY");
      // Without an item key, the call fails with a WTException again.
      assertTrue(cause(info) instanceof WTException);
   }

   @Test
   public void uploadedImageIsStoredAsSecondaryContentReplacingTheFileOfTheSameName() throws Exception {
      BomFixture bom = new BomFixture();
      Representation rep = representation(bom.part("1", bom.design), "front", true);
      HashMap<String, Object> arguments = new HashMap<String, Object>();
      arguments.put("REPRESENTATION_TII_KEY", tii(rep));
      arguments.put("ORIGINAL_FILE_KEY", "shot.png");
      arguments.put("IMAGE_KEY", new byte[] { 1, 2 });
      // The upload worker answers null.
      assertNull(run("UploadImageInRepresentationRemoteWorker", arguments));
      arguments.put("IMAGE_KEY", new byte[] { 3, 4, 5 });
      // A second upload under the same file name replaces the first content, leaving the bytes 3,
      // 4, 5.
      run("UploadImageInRepresentationRemoteWorker", arguments);
      arguments.put("ORIGINAL_FILE_KEY", "Shot.png");
      // A name that differs only in case is kept as a separate file, so two secondary contents
      // remain.
      run("UploadImageInRepresentationRemoteWorker", arguments);

      QueryResult files = ContentHelper.service.getContentsByRole(rep, ContentRoleType.SECONDARY);
      assertEquals(2, files.size());
      ApplicationData shot = (ApplicationData) files.nextElement();
      assertEquals("shot.png", shot.getFileName());
      // The uploaded-from path is the file name with a leading slash.
      assertEquals("/shot.png", shot.getUploadedFromPath());
      assertEquals(ContentRoleType.SECONDARY, shot.getRole());
      assertArrayEquals(new byte[] { 3, 4, 5 }, shot.getContent());
      assertEquals("Shot.png", ((ApplicationData) files.nextElement()).getFileName());
   }

   @Test
   public void uploadRejectsAnUnknownOrNonRepresentationAndAMissingImageOrName() throws Exception {
      BomFixture bom = new BomFixture();
      WTPart part = bom.part("1", bom.design);
      Representation rep = representation(part, "front", true);
      final HashMap<String, Object> arguments = new HashMap<String, Object>();
      arguments.put("REPRESENTATION_TII_KEY", unknownRepresentation());
      arguments.put("IMAGE_KEY", new byte[] { 1 });
      arguments.put("ORIGINAL_FILE_KEY", "shot.png");
      Runnable upload = () -> run("UploadImageInRepresentationRemoteWorker", arguments);
      // Expected failures in turn: an unknown identifier gives a CommandException, while a part
      // instead of a representation, an empty file name and a missing image each give an
      // IllegalArgumentException.
      assertTrue(cause(upload) instanceof CommandException);
      arguments.put("REPRESENTATION_TII_KEY", tii(part));
      assertTrue(cause(upload) instanceof IllegalArgumentException);
      arguments.put("REPRESENTATION_TII_KEY", tii(rep));
      arguments.put("ORIGINAL_FILE_KEY", "");
      assertTrue(cause(upload) instanceof IllegalArgumentException);
      arguments.put("ORIGINAL_FILE_KEY", "shot.png");
      arguments.remove("IMAGE_KEY");
      assertTrue(cause(upload) instanceof IllegalArgumentException);
      // None of the refused uploads stored any content.
      assertEquals(0, ContentHelper.service.getContentsByRole(rep, ContentRoleType.SECONDARY).size());
   }

   @Test
   public void markupsAreCopiedAndTheSourceReplacedOnlyWithinTheSameRepresentable() throws Exception {
      BomFixture bom = new BomFixture();
      WTPart part = bom.part("1", bom.design);
      Representation source = representation(part, "front", true);
      markUp(source, "hole", true);
      markUp(source, "edge", false);
      Representation republished = representation(part, "front", false);
      Representation elsewhere = representation(bom.part("2", bom.design), "front", false);

      HashMap<String, Object> arguments = new HashMap<String, Object>();
      arguments.put("SOURCE_REPRESENTATION_TII", tii(source));
      arguments.put("TARGET_REPRESENTATION_TII", tii(elsewhere));
      // The delete flag is passed as the string "true".
      arguments.put("DELETE_SOURCE_REPRESENTATION", "true");
      // With the target on another part, the markups are copied, but the target does not become
      // the default and the source is not deleted, so the part still has both its representations.
      assertNull(run("CopyAllAnnotationsRemoteWorker", arguments));
      assertEquals(markUpNames(source), markUpNames(elsewhere));
      assertFalse(elsewhere.getDefaultRepresentation());
      assertEquals(2, RepresentationHelper.service.getRepresentations(part).size());

      arguments.put("TARGET_REPRESENTATION_TII", tii(republished));
      // With the target on the same part, the copy also makes the target the default and deletes
      // the source together with its markups.
      run("CopyAllAnnotationsRemoteWorker", arguments);
      // The copy keeps each markup's name, data and copy-forward flag, and their order.
      assertEquals(java.util.Arrays.asList("hole=data of hole+", "edge=data of edge"), markUpNames(republished));
      assertTrue(republished.getDefaultRepresentation());
      QueryResult left = RepresentationHelper.service.getRepresentations(part);
      assertEquals(1, left.size());
      assertEquals(tii(republished), tii(left.nextElement()));
      assertEquals(0, ViewMarkUpHelper.service.getMarkUps(source).size());
   }

   @Test
   public void copiedAnnotationsMoveTheDefaultToTheTargetWhenTheSourceStays() throws Exception {
      BomFixture bom = new BomFixture();
      WTPart part = bom.part("1", bom.design);
      Representation source = representation(part, "front", true);
      Representation republished = representation(part, "front", false);
      HashMap<String, Object> arguments = new HashMap<String, Object>();
      arguments.put("SOURCE_REPRESENTATION_TII", tii(source));
      arguments.put("TARGET_REPRESENTATION_TII", tii(republished));
      // Without the delete flag, the source stays and the default still moves to the target.
      run("CopyAllAnnotationsRemoteWorker", arguments);
      assertEquals(tii(republished), tii(RepresentationHelper.service.getDefaultRepresentation(part)));
   }

   @Test
   public void copyOfAnnotationsDoesNothingWithoutBothViewables() throws Exception {
      BomFixture bom = new BomFixture();
      WTPart part = bom.part("1", bom.design);
      Representation source = representation(part, "front", true);
      markUp(source, "hole", false);
      HashMap<String, Object> arguments = new HashMap<String, Object>();
      arguments.put("SOURCE_REPRESENTATION_TII", tii(source));
      // With no target, the worker answers null and copies nothing.
      assertNull(run("CopyAllAnnotationsRemoteWorker", arguments));
      arguments.put("TARGET_REPRESENTATION_TII", tii(part));
      // A part given as the target is likewise ignored.
      assertNull(run("CopyAllAnnotationsRemoteWorker", arguments));
      // The whole store still holds only the one original markup.
      assertEquals(1, wt.fc.StandardPersistenceManager.getStore().all(WTMarkUp.class).size());
   }

   @Test
   public void copyForwardIsAllowedOnTheNamedAnnotationOnly() throws Exception {
      BomFixture bom = new BomFixture();
      Representation rep = representation(bom.part("1", bom.design), "front", true);
      markUp(rep, "hole", false);
      markUp(rep, "edge", false);
      final HashMap<String, Object> arguments = new HashMap<String, Object>();
      arguments.put("VIEWABLE_TII", tii(rep));
      arguments.put("ANNOTATION_NAME", "edge");
      assertNull(run("SetCopyForwardOnAnnotationRemoteWorker", arguments));
      // Only "edge" gains the copy-forward mark; "hole" is left unchanged.
      assertEquals(java.util.Arrays.asList("hole=data of hole", "edge=data of edge+"), markUpNames(rep));

      arguments.put("VIEWABLE_TII", unknownRepresentation());
      // An unknown viewable fails with a CommandException.
      assertTrue(cause(() -> run("SetCopyForwardOnAnnotationRemoteWorker", arguments)) instanceof CommandException);
   }

   @Test
   public void geNodeChildrenAreTheIterationsTheNamedCriteriaPick() throws Exception {
      BomFixture bom = new BomFixture();
      WTPart child = bom.part("5", bom.design);
      // The branch shares the child's master in the Manufacturing view, and then the child gets a
      // newer Design iteration.
      WTPart branch = bom.downstreamOf(child);
      wt.vc.VersionControlHelper.service.newIteration(child);
      WTPart assembly = bom.part("1", bom.manufacturing);
      // The usage points at the master, so the criteria decide which iteration becomes the child
      // node.
      bom.uses(assembly, child);
      HashMap<String, Object> arguments = new HashMap<String, Object>();
      arguments.put("ITEM_TII", tii(assembly));
      arguments.put("MASK", 0);
      // The criteria look in Manufacturing with parent views included, and they are duplicated
      // through the server helper before being passed.
      arguments.put("NAVIGATION_CRITERIA_HOLDER", com.lorlevik.core.foundation.filter.server.NavigationCriteriaHolderServerHelper
            .duplicateNavigationCriteria(BomFixture.criteriaFor(bom.manufacturing)));
      @SuppressWarnings("unchecked")
      List<GENode> nodes = (List<GENode>) run("GetGENodeRemoteWorker", arguments);
      // The Manufacturing branch is chosen over the newer Design iteration.
      assertEquals(tii(branch), nodes.get(0).getChildrens().get(0).getComponent());
   }
}
