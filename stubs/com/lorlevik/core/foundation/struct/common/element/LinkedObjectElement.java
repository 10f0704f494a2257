// Stand-in for the platform's LinkedObjectElement: keeps only the members this project calls.
package com.lorlevik.core.foundation.struct.common.element;

import java.util.*;

public interface LinkedObjectElement {
   List getDownstreamLinks();
   void setDownstreamLinks(HashSet a0);
   Map getDownstreamStructureDefinitionsByLinkElement();
   void setDownstreamStructureDefinitionsByLinkElement(HashMap a0);
}
