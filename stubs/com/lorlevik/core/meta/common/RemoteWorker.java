// Stand-in for the platform's RemoteWorker: a server task a client calls by class name through
// RemoteWorkerHandler.
package com.lorlevik.core.meta.common;

public abstract class RemoteWorker {
   public abstract Object doWork(Object argument) throws Exception;
}
