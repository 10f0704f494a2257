/*
 * Remote worker that ignores its argument and reports, as a Boolean, whether the
 * Windchill.EnterpriseSystemsIntegration component is installed.
 */
package com.lorlevik.core.foundation.associativity.server.impl;

import com.lorlevik.core.meta.common.RemoteWorker;

import wt.util.InstalledProperties;

public class GetEsiInstallationStatusRemoteWorker
  extends RemoteWorker
{
  public Object doWork(Object argument)
    throws Exception
  {
    Boolean installed = Boolean.valueOf(InstalledProperties.isInstalled("Windchill.EnterpriseSystemsIntegration"));
    return installed;
  }
}
