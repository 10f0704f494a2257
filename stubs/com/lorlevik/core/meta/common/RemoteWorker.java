// Stand-in for the platform's RemoteWorker: keeps only the members this project calls.
package com.lorlevik.core.meta.common;

import java.util.*;

public class RemoteWorker {
   public Object doWork(Object a0) throws Exception {
      throw new UnsupportedOperationException("stand-in: RemoteWorker.doWork");
   }
}
