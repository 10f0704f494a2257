// Stand-in for the platform's LinkedObjectElement: an element that keeps the link elements found
// below it and, per link element, the structure definition it was expanded through.
package com.lorlevik.core.foundation.struct.common.element;

import java.util.Map;
import java.util.Set;

public interface LinkedObjectElement {
   Set getDownstreamLinks();

   void setDownstreamLinks(Set links);

   Map getDownstreamStructureDefinitionsByLinkElement();

   void setDownstreamStructureDefinitionsByLinkElement(Map definitions);
}
