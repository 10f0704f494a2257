// Stand-in for the platform's Visualizer: the URL of the viewer configuration of a representation,
// a plain string made from the representation's reference, the locale and the visualization pages'
// directory.
package com.lorlevik.wvs.common.ui;

import java.util.Locale;

import com.lorlevik.wvs.common.util.WVSProperties;

public class Visualizer {
   /**
    * The configuration URL for the representation named by its reference string. The second and
    * third arguments are viewer options the project passes as null and false; the stand-in has no
    * behaviour for them.
    */
   public static String getPVConfigURL(String representationReference, Object options, boolean flag, Locale locale) {
      return WVSProperties.getFullJspDirectory() + "/pvconfig.jsp?oid=" + representationReference
            + (locale == null ? "" : "&locale=" + locale);
   }
}
