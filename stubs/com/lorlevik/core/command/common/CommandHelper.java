// Stand-in for the platform's CommandHelper: keeps only the members this project calls.
package com.lorlevik.core.command.common;

import java.util.*;

public class CommandHelper {
   public static com.lorlevik.core.meta.type.common.TypeInstance prepare(com.lorlevik.core.meta.common.TypeInstanceIdentifier a0, com.lorlevik.core.meta.common.AttributeTypeIdentifier[] a1, com.lorlevik.core.meta.common.UpdateOperationIdentifier a2, Object a3, boolean a4, boolean a5) {
      throw new UnsupportedOperationException("stand-in: CommandHelper.prepare");
   }
   public static com.lorlevik.core.meta.type.common.TypeInstance save(com.lorlevik.core.meta.type.common.TypeInstance a0) {
      throw new UnsupportedOperationException("stand-in: CommandHelper.save");
   }
}
