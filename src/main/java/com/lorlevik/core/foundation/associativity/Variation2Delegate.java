package com.lorlevik.core.foundation.associativity;

import java.util.HashMap;

import wt.util.WTException;
import wt.vc.views.View;
import wt.vc.views.ViewManageable;

/**
 * Gives the next free Variation2 (alternate) for new branches of an object. Found through
 * VariationDelegateFactory (service name "com.lorlevik.core.foundation.associativity.Variation2Delegate");
 * the default is DefaultVariation2Delegate.
 */
public interface Variation2Delegate {
   /**
    * Maps each given view's name to a map from Variation1 name (null included) to the name of the
    * next Variation2 for the object's master in that view. Views with no version of the master get
    * no entry.
    */
   HashMap getAllNextVariation2(ViewManageable viewManageable, View[] views) throws WTException;
}
