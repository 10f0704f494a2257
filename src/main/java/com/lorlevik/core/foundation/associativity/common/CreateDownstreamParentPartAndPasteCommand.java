package com.lorlevik.core.foundation.associativity.common;

import java.util.*;

public class CreateDownstreamParentPartAndPasteCommand extends BOMTransformationCommand implements com.lorlevik.core.command.common.Command {
   public Object getFeedbackSpec() {
      throw new UnsupportedOperationException("stand-in: CreateDownstreamParentPartAndPasteCommand.getFeedbackSpec");
   }
   public Locale getLocale() {
      throw new UnsupportedOperationException("stand-in: CreateDownstreamParentPartAndPasteCommand.getLocale");
   }
   public void setResult(com.lorlevik.core.meta.type.common.TypeInstance a0) {
      throw new UnsupportedOperationException("stand-in: CreateDownstreamParentPartAndPasteCommand.setResult");
   }
   public com.lorlevik.core.meta.type.common.TypeInstance[] getUserInputTIList() {
      throw new UnsupportedOperationException("stand-in: CreateDownstreamParentPartAndPasteCommand.getUserInputTIList");
   }
   public com.lorlevik.core.meta.common.AssociationIdentifier[] getCutPathsTIIList() {
      throw new UnsupportedOperationException("stand-in: CreateDownstreamParentPartAndPasteCommand.getCutPathsTIIList");
   }
   public com.lorlevik.core.meta.common.TypeInstanceIdentifier getDestinationParentPathTII() {
      throw new UnsupportedOperationException("stand-in: CreateDownstreamParentPartAndPasteCommand.getDestinationParentPathTII");
   }
   public com.lorlevik.core.foundation.filter.common.NavigationCriteriaHolder getDownstreamNavigationCriteriaHolder() {
      throw new UnsupportedOperationException("stand-in: CreateDownstreamParentPartAndPasteCommand.getDownstreamNavigationCriteriaHolder");
   }
   public com.lorlevik.core.foundation.filter.common.NavigationCriteriaHolder[] getUpstreamNavigationCriteriaHolderList() {
      throw new UnsupportedOperationException("stand-in: CreateDownstreamParentPartAndPasteCommand.getUpstreamNavigationCriteriaHolderList");
   }
   public void setPartNamesLosingUsageOptionInfo(String a0) {
      throw new UnsupportedOperationException("stand-in: CreateDownstreamParentPartAndPasteCommand.setPartNamesLosingUsageOptionInfo");
   }
}
