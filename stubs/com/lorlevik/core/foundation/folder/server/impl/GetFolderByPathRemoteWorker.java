// Stand-in for the platform's GetFolderByPathRemoteWorker: the folder with a path in a container.
// The argument is Object[]{container type instance identifier, folder path ("/Default/Parts")}; the
// result is the folder's type instance identifier, or null when the container has no such folder.
package com.lorlevik.core.foundation.folder.server.impl;

import java.util.Collections;

import com.lorlevik.core.meta.common.RemoteWorker;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;
import com.lorlevik.core.meta.server.TypeIdentifierUtility;

import wt.fc.collections.WTArrayList;
import wt.folder.FolderHelper;
import wt.folder.FolderNotFoundException;

public class GetFolderByPathRemoteWorker extends RemoteWorker {
   @Override
   public Object doWork(Object argument) throws Exception {
      Object[] args = (Object[]) argument;
      WTArrayList containers = new WTArrayList();
      containers.add(TypeIdentifierUtility.getObject((TypeInstanceIdentifier) args[0]));
      try {
         Object folder = FolderHelper.service.getFoldersByPath(containers, Collections.singletonList((String) args[1])).getPersistable(0);
         return folder == null ? null : TypeIdentifierUtility.getTypeInstanceIdentifier(folder);
      } catch (FolderNotFoundException e) {
         return null;
      }
   }
}
