// Stand-in for the platform's ExpandStructureCommand: keeps only the members this project calls.
package com.lorlevik.core.foundation.struct.common;

import java.util.*;

public class ExpandStructureCommand {
   public void setPerformExpandAll(boolean a0) {
      throw new UnsupportedOperationException("stand-in: ExpandStructureCommand.setPerformExpandAll");
   }
   public void setExpandToType(Object a0) {
      throw new UnsupportedOperationException("stand-in: ExpandStructureCommand.setExpandToType");
   }
   public void setFilter(com.lorlevik.core.meta.container.common.AttributeContainerSpec a0) {
      throw new UnsupportedOperationException("stand-in: ExpandStructureCommand.setFilter");
   }
   public void setHasChildrenNPA(String a0) {
      throw new UnsupportedOperationException("stand-in: ExpandStructureCommand.setHasChildrenNPA");
   }
   public void setNavigationCriteriaHolder(com.lorlevik.core.foundation.filter.common.NavigationCriteriaHolder a0) {
      throw new UnsupportedOperationException("stand-in: ExpandStructureCommand.setNavigationCriteriaHolder");
   }
   public void setStructureDefinitionsToExpand(Set a0) {
      throw new UnsupportedOperationException("stand-in: ExpandStructureCommand.setStructureDefinitionsToExpand");
   }
   public void setDetermineChildrenForStructuresByChildType(Object a0) {
      throw new UnsupportedOperationException("stand-in: ExpandStructureCommand.setDetermineChildrenForStructuresByChildType");
   }
   public void setFiltersByType(com.lorlevik.core.meta.common.impl.TypeIdentifierKeyedTreeMap a0) {
      throw new UnsupportedOperationException("stand-in: ExpandStructureCommand.setFiltersByType");
   }
   public void setResultObjectElement(com.lorlevik.core.foundation.struct.common.element.IteratedStructureObjectElement a0) {
      throw new UnsupportedOperationException("stand-in: ExpandStructureCommand.setResultObjectElement");
   }
   public Object execute() {
      throw new UnsupportedOperationException("stand-in: ExpandStructureCommand.execute");
   }
   public Object getResultObjectElement() {
      throw new UnsupportedOperationException("stand-in: ExpandStructureCommand.getResultObjectElement");
   }
}
