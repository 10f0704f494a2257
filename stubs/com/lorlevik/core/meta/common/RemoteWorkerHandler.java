// Stand-in for the platform's RemoteWorkerHandler: keeps only the members this project calls.
package com.lorlevik.core.meta.common;

import java.util.*;

public class RemoteWorkerHandler {
   public static Object handleRemoteWorker(String a0, HashMap a1) {
      throw new UnsupportedOperationException("stand-in: RemoteWorkerHandler.handleRemoteWorker");
   }
   public static Object handleRemoteWorker(String a0, Object[] a1) {
      throw new UnsupportedOperationException("stand-in: RemoteWorkerHandler.handleRemoteWorker");
   }
   public static Object handleRemoteWorker(String a0, Map a1) {
      throw new UnsupportedOperationException("stand-in: RemoteWorkerHandler.handleRemoteWorker");
   }
}
