package com.lorlevik.core.foundation.associativity.common;

import java.util.*;

public interface ConstructNewChildUnderParentAndMoveUsagesCommand extends com.lorlevik.core.command.common.Command {
   ConstructNewChildUnderParentAndMoveUsagesCommand.NewChildPartTIApi getNewChildPartTI();
   ConstructNewChildUnderParentAndMoveUsagesCommand.ParentPathAIApi getParentPathAI();
   com.lorlevik.core.foundation.filter.common.NavigationCriteriaHolder getDownstreamNavigationCriteriaHolder();
   com.lorlevik.core.meta.common.AssociationIdentifier[] getPartsToMovePathAIList();
   void setPartNamesLosingUsageOptionInfo(String a0);
   boolean doKeepNewlyInsertedPartCheckedOut();
   ConstructNewChildUnderParentAndMoveUsagesCommand.StructureDefinitionApi getStructureDefinition();
   void setResult(com.lorlevik.core.meta.type.common.TypeInstance a0);

   public static interface NewChildPartTIApi {
      Object clone(boolean a0);
   }

   public static interface ParentPathAIApi {
      Object merge(com.lorlevik.core.meta.common.AssociationIdentifier a0);
   }

   public static interface StructureDefinitionApi {
      com.lorlevik.core.meta.common.AssociationTypeIdentifier getActualChildToParentATI();
   }
}
