// Stand-in for the platform's identifier of a soft (IBA) attribute type ("IBA|name"): a
// WCAttributeTypeIdentifier whose last step is of kind IBA.
package com.lorlevik.core.meta.common.impl;

import java.util.List;

import com.lorlevik.core.meta.common.TypeIdentifier;

public class WCInstanceBasedAttributeTypeIdentifier extends WCAttributeTypeIdentifier implements InstanceBasedAttributeTypeIdentifier {
   WCInstanceBasedAttributeTypeIdentifier(TypeIdentifier context, List<Step> steps) {
      super(context, steps);
   }
}
