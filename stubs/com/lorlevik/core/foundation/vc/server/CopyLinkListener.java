// Stand-in for the platform's CopyLinkListener: keeps only the members this project calls.
package com.lorlevik.core.foundation.vc.server;

import java.util.*;

public class CopyLinkListener {
   public CopyLinkListener(String a0, com.lorlevik.core.meta.common.TypeIdentifier a1) {
   }
   public com.lorlevik.core.meta.common.AttributeTypeIdentifier[] getRequiredAtis() {
      throw new UnsupportedOperationException("stand-in: CopyLinkListener.getRequiredAtis");
   }
   public CopyLinkListener() {
   }
}
