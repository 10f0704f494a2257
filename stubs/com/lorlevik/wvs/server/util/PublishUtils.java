// Stand-in for the platform's PublishUtils: reads the representations kept in the in-memory store
// (see RepresentationHelper), and names the method-context key that skips adding IBA properties.
package com.lorlevik.wvs.server.util;

import wt.fc.QueryResult;
import wt.representation.Representation;
import wt.representation.RepresentationHelper;

public class PublishUtils {
   public static final String SKIP_ADDING_IBA_PROPERTIES = "PublishUtils.SKIP_ADDING_IBA_PROPERTIES";

   /** The stored representations of the object. */
   public static QueryResult getRepresentations(Object object) {
      return RepresentationHelper.service.getRepresentations(object);
   }

   /** The object's default representation, or null. */
   public static Representation getRepresentation(Object object) {
      return RepresentationHelper.service.getDefaultRepresentation(object);
   }
}
