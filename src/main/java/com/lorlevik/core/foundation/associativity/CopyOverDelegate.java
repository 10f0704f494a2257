package com.lorlevik.core.foundation.associativity;

import java.util.*;

public interface CopyOverDelegate {
   void copyOver(com.lorlevik.core.meta.type.common.TypeInstance a0, com.lorlevik.core.meta.type.common.TypeInstance a1, String a2, boolean a3, boolean a4) throws wt.util.WTException;
   void copyOver(com.lorlevik.core.meta.type.common.TypeInstance[] a0, com.lorlevik.core.meta.type.common.TypeInstance[] a1, String a2, boolean a3, boolean a4) throws wt.util.WTException;
   void copyOver(com.lorlevik.core.meta.type.common.TypeInstance[] a0, com.lorlevik.core.meta.type.common.TypeInstance[] a1, com.lorlevik.core.meta.type.common.TypeInstance[] a2, CopyOverHelper.CopyOverData a3) throws wt.util.WTException;
   void copyOver(com.lorlevik.core.meta.type.common.TypeInstance[] a0, com.lorlevik.core.meta.type.common.TypeInstance[] a1, com.lorlevik.core.meta.type.common.TypeInstance[] a2, String a3, boolean a4, boolean a5) throws wt.util.WTException;
}
