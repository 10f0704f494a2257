package com.lorlevik.core.foundation.associativity;

import wt.util.WTException;
import wt.vc.views.Variation1;
import wt.vc.views.ViewManageable;

/**
 * Gives the default Variation1 offered for new branches of an object. Found through
 * VariationDelegateFactory (service name "com.lorlevik.core.foundation.associativity.Variation1Delegate");
 * the default is DefaultVariation1Delegate.
 */
public interface Variation1Delegate {
   /**
    * The Variation1 a new branch of the object gets by default, in every view. GetBranchDataRemoteWorker
    * reads its name, so it is null only when no Variation1 is selectable.
    */
   Variation1 getDefaultVariation1(ViewManageable viewManageable) throws WTException;
}
