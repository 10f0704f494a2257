// Stand-in for the platform's RepUpdateUtils: copies markups between viewables and derived images
// onto other representables, in the in-memory store.
package com.lorlevik.wvs.server.util;

import wt.content.ApplicationData;
import wt.content.ContentHelper;
import wt.content.ContentRoleType;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.collections.WTArrayList;
import wt.representation.Representable;
import wt.representation.Representation;
import wt.representation.RepresentationHelper;
import wt.util.WTException;
import wt.viewmarkup.DerivedImage;
import wt.viewmarkup.ViewMarkUpHelper;
import wt.viewmarkup.Viewable;
import wt.viewmarkup.WTMarkUp;
import wt.wvs.VisualizationHelper;

public class RepUpdateUtils {
   /**
    * Stores a copy of each markup of the source (name, data, copy-forward flag) as a markup of the
    * target. The two flags are options the project passes as true and false; the stand-in has no
    * behaviour for them.
    */
   public static void copyAllMarkups(Viewable source, Viewable target, boolean flag1, boolean flag2) throws WTException {
      WTArrayList copies = new WTArrayList();
      QueryResult markUps = ViewMarkUpHelper.service.getMarkUps(source);
      while (markUps.hasMoreElements()) {
         WTMarkUp markUp = (WTMarkUp) markUps.nextElement();
         WTMarkUp copy = WTMarkUp.newWTMarkUp(target, markUp.getName(), markUp.getMarkUpData());
         copy.setAllowCopyForward(markUp.isAllowCopyForward());
         copies.add(copy);
      }
      if (!copies.isEmpty()) {
         PersistenceHelper.manager.save(copies);
      }
   }

   /**
    * Stores a copy of the image (see VisualizationHelper.copyDerivedImage) as a representation of
    * the target, with copies of the image's secondary content files. The copy is the target's
    * default representation when the target has none yet. The three flags are options the project
    * passes as false; the stand-in has no behaviour for them.
    */
   public static Representation copyDerivedImage(DerivedImage image, Representable target, boolean flag1, boolean flag2, boolean flag3)
         throws WTException {
      boolean makeDefault = RepresentationHelper.service.getDefaultRepresentation(target) == null;
      Representation copy = new VisualizationHelper().copyDerivedImage(image, target, flag1, flag2, flag3, null, makeDefault);
      if (image instanceof Representation) {
         WTArrayList contents = new WTArrayList();
         QueryResult files = ContentHelper.service.getContentsByRole((Representation) image, ContentRoleType.SECONDARY);
         while (files.hasMoreElements()) {
            ApplicationData file = (ApplicationData) files.nextElement();
            ApplicationData fileCopy = ApplicationData.newApplicationData(copy);
            fileCopy.setFileName(file.getFileName());
            fileCopy.setUploadedFromPath(file.getUploadedFromPath());
            fileCopy.setIntendedForHttpOp(file.isIntendedForHttpOp());
            fileCopy.setRole(file.getRole());
            fileCopy.setContent(file.getContent());
            contents.add(fileCopy);
         }
         if (!contents.isEmpty()) {
            PersistenceHelper.manager.save(contents);
         }
      }
      return copy;
   }
}
