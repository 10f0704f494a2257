// Stand-in for the platform's SavePersistentEntitySubCommand: keeps only the members this project calls.
package com.lorlevik.core.command.common.bean.entity;

import java.util.*;

public interface SavePersistentEntitySubCommand extends com.lorlevik.core.command.common.Command {
   com.lorlevik.core.meta.type.common.TypeInstance getSource();
   int getCurrentIndex();
   boolean isHandled(int a0);
   Object getResult();
   com.lorlevik.core.meta.type.common.TypeInstance getTypeInstance(int a0);
   int getIndex(com.lorlevik.core.meta.common.TypeInstanceIdentifier a0);
   void processReplacements(com.lorlevik.core.meta.type.common.TypeInstance a0, int a1);
   void mergeResult(com.lorlevik.core.meta.type.common.TypeInstance a0, int a1);
   void makeHandled(int a0);
   com.lorlevik.core.meta.type.common.TypeInstance persist(com.lorlevik.core.meta.type.common.TypeInstance a0);
}
