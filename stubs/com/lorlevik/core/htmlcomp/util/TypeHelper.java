// Stand-in for the platform's htmlcomp TypeHelper: the soft attributes a site defined on a type and
// its parents (wt.iba.value.IBAValues), as attribute types of the type.
package com.lorlevik.core.htmlcomp.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import com.lorlevik.core.meta.common.AttributeTypeIdentifier;
import com.lorlevik.core.meta.common.TypeIdentifier;
import com.lorlevik.core.meta.common.impl.WCAttributeTypeIdentifier;
import com.lorlevik.core.meta.common.impl.WCTypeIdentifier;

public class TypeHelper {
   public static Collection getSoftAttributes(TypeIdentifier type) {
      List<AttributeTypeIdentifier> found = new ArrayList<AttributeTypeIdentifier>();
      for (String name : wt.iba.value.IBAValues.softAttributesOf(((WCTypeIdentifier) type).getTypename()).keySet()) {
         found.add(WCAttributeTypeIdentifier.of(type, Collections.singletonList(new WCAttributeTypeIdentifier.Step("IBA", name, (char) 0, null))));
      }
      return found;
   }
}
