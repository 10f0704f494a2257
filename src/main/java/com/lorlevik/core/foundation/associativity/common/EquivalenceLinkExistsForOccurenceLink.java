package com.lorlevik.core.foundation.associativity.common;

import java.util.*;

public interface EquivalenceLinkExistsForOccurenceLink {
   com.lorlevik.core.meta.common.AssociationIdentifier getUpstreamPath();
   com.lorlevik.core.meta.common.AssociationIdentifier getDownstreamPath();
   void setResult(com.lorlevik.core.meta.type.common.TypeInstance a0);
}
