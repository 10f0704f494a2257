package com.lorlevik.core.foundation.associativity.common;

import java.util.*;

public interface GetConsumedPartsCommand {
   com.lorlevik.core.meta.common.AssociationIdentifier[] getPaths();
   boolean isDownstream();
   boolean isComputeCommonParent();
   void setOtherSidePaths(com.lorlevik.core.meta.common.AssociationIdentifier[] a0);
   void setResult(Object a0);
   void setCommonParentTII(com.lorlevik.core.meta.common.TypeInstanceIdentifier a0);
}
