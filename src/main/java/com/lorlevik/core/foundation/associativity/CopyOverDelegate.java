package com.lorlevik.core.foundation.associativity;

import com.lorlevik.core.meta.type.common.TypeInstance;

import wt.util.WTException;

/**
 * Copies the configured attributes and associations from upstream type instances onto downstream
 * ones. Found through CopyOverDelegateFactory (service name
 * "com.lorlevik.core.foundation.associativity.CopyOverDelegate"); the default is
 * DefaultCopyOverDelegate. Sources and targets are parallel: source i is copied onto target i.
 */
public interface CopyOverDelegate {
   /**
    * Copies one source onto one target.
    *
    * @param form the copy-over context, such as "CREATE"
    * @param saveTargetTI whether the target is saved afterwards
    * @param copyAssociations whether associations are copied too
    */
   void copyOver(TypeInstance sourceTI, TypeInstance targetTI, String form, boolean saveTargetTI, boolean copyAssociations) throws WTException;

   /**
    * Copies sourceTIs[i] onto targetTIs[i] for each index, so the two arrays must be in step and
    * of equal length. Takes no reference instances. The form and flags are the same as in the
    * single-instance overload and apply to every pair.
    */
   void copyOver(TypeInstance[] sourceTIs, TypeInstance[] targetTIs, String form, boolean saveTargetTI, boolean copyAssociations) throws WTException;

   /**
    * As above, with referenceTIs (may be null) holding the earlier sources of the targets.
    */
   void copyOver(TypeInstance[] sourceTIs, TypeInstance[] targetTIs, TypeInstance[] referenceTIs, String form, boolean saveTargetTI, boolean copyAssociations) throws WTException;

   /**
    * As above, with the context and flags carried in data.
    */
   void copyOver(TypeInstance[] sourceTIs, TypeInstance[] targetTIs, TypeInstance[] referenceTIs, CopyOverHelper.CopyOverData data) throws WTException;
}
