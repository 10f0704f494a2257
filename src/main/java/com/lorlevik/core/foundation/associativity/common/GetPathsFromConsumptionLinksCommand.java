package com.lorlevik.core.foundation.associativity.common;

import java.util.*;

public interface GetPathsFromConsumptionLinksCommand {
   com.lorlevik.core.meta.common.TypeInstanceIdentifier[] getConsumptionLinkTIIs();
   boolean isDownstream();
   void setPathAIs(com.lorlevik.core.meta.common.AssociationIdentifier[] a0);
}
