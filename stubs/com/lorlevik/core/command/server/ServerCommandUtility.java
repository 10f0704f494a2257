// Stand-in for the platform's ServerCommandUtility: keeps only the members this project calls.
package com.lorlevik.core.command.server;

import java.util.*;

public class ServerCommandUtility {
   public static com.lorlevik.core.meta.common.TypeInstanceIdentifier getViewTypeInstanceIdentifier(String a0) {
      throw new UnsupportedOperationException("stand-in: ServerCommandUtility.getViewTypeInstanceIdentifier");
   }
}
