package com.lorlevik.core.foundation.associativity.server.impl;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import wt.inf.container.WTContainerRef;
import wt.org.WTPrincipal;
import wt.org.WTUser;
import wt.preference.PreferenceHelper;
import wt.session.SessionHelper;
import wt.util.WTException;

/**
 * Reads the associativity preferences through the preference service. Names may be given with or
 * without the leading "/" of a preference definition name; the value is read for the "WINDCHILL"
 * client. When the service has no value for one of the preferences below, the default listed here
 * is returned; it is the value the reading code itself falls back to.
 */
public class AssociativityPreferenceHelper {
   /**
    * Every lookup uses this client name, so values set for another client are not seen.
    */
   private static final String CLIENT = "WINDCHILL";

   /** Whether parts checked out by a BOM transformation are checked in at its end. */
   public static final String AUTOMATIC_CHECK_IN_FOR_BOM_TRANSFORMATION = "/com/lorlevik/windchill/mpml/AutomaticCheckInForPartsCheckedOutByBOMTransformationAction";
   /** Whether a BOM transformation propagates option sets and usage options downstream. */
   public static final String PROPAGATE_OPTIONS_FOR_BOM_TRANSFORMATION = "/com/lorlevik/windchill/mpml/explorer/PropagateOptionsForBomTransformation";
   /** Whether an expansion shows the equivalent parts of every context, not only the current one. */
   public static final String DISPLAY_ALL_CONTEXT_EQUIVALENT_PART = "/com/lorlevik/windchill/mpml/explorer/DisplayAllContextEquivalentPart";

   private static final Map<String, Object> DEFAULTS;

   static {
      Map<String, Object> defaults = new HashMap<String, Object>();
      // BOMTransformationCommandDelegate keeps check-in on when the preference cannot be read.
      defaults.put(AUTOMATIC_CHECK_IN_FOR_BOM_TRANSFORMATION, Boolean.TRUE);
      // BOMTransformationCommandDelegate propagates options unless the preference says otherwise.
      defaults.put(PROPAGATE_OPTIONS_FOR_BOM_TRANSFORMATION, Boolean.TRUE);
      // ExpandIteratedConfigSpecStructureCommonCommandDelegate keeps this off unless set.
      defaults.put(DISPLAY_ALL_CONTEXT_EQUIVALENT_PART, Boolean.FALSE);
      // The keys carry the leading "/", so the lookup after toDefinitionName finds the default
      // whichever form the caller used. For example,
      // "com/lorlevik/windchill/mpml/explorer/PropagateOptionsForBomTransformation" becomes the
      // slash form and gets TRUE.
      DEFAULTS = Collections.unmodifiableMap(defaults);
   }

   private AssociativityPreferenceHelper() {
   }

   /**
    * The value of the preference for the session's current user (no user when the principal is not
    * a user).
    */
   public static Object getPreference(String name) throws WTException {
      WTPrincipal principal = SessionHelper.getPrincipal();
      // A principal that is not a WTUser, such as a group, reads the site value through a null
      // user.
      return getPreference(principal instanceof WTUser ? (WTUser) principal : null, name);
   }

   /**
    * The value of the preference for the user in the given container. The preference service of
    * the host is read per user; the container does not narrow the lookup.
    */
   public static Object getPreference(WTContainerRef container, String name, WTUser user) {
      return getPreference(user, name);
   }

   /**
    * The value of the preference for the user (null: the site value).
    */
   public static Object getPreference(WTUser user, String name) {
      String definitionName = toDefinitionName(name);
      Object value = PreferenceHelper.service.getValue(user, definitionName, CLIENT);
      // A null from the service falls back to the default. A name with no default then returns
      // null, so callers cast the Object and must handle null. A stored value is returned as the
      // service gives it.
      return value != null ? value : DEFAULTS.get(definitionName);
   }

   private static String toDefinitionName(String name) {
      // "a/b" becomes "/a/b" and "/a/b" is unchanged. A null name throws NullPointerException.
      return name.startsWith("/") ? name : "/" + name;
   }
}
