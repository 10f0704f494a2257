package com.lorlevik.core.foundation.associativity.server.impl;

import java.util.Arrays;

import com.lorlevik.core.foundation.associativity.Variation1Delegate;

import wt.util.WTException;
import wt.vc.views.Variation1;
import wt.vc.views.ViewManageable;

/**
 * Default implementation of Variation1Delegate: a new branch keeps the object's own Variation1
 * while it is still selectable, otherwise it gets the lowest selectable one.
 * @see Variation1Delegate
 */
public class DefaultVariation1Delegate implements Variation1Delegate {
   public Variation1 getDefaultVariation1(ViewManageable viewManageable) throws WTException {
      Object[] selectable = GetBranchDataRemoteWorker.getOrderedVariations(Variation1.class);
      Variation1 own = viewManageable.getVariation1();
      // The object's own value is kept only while it is among the selectable ones; a value no
      // longer offered falls back to the first.
      if (own != null && Arrays.asList(selectable).contains(own)) {
         return own;
      }
      // With nothing selectable the default is null rather than an exception.
      return selectable.length == 0 ? null : (Variation1) selectable[0];
   }
}
