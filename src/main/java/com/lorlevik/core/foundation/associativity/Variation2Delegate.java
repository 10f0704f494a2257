package com.lorlevik.core.foundation.associativity;

import java.util.*;

public interface Variation2Delegate {
   HashMap getAllNextVariation2(wt.vc.views.ViewManageable a0, wt.vc.views.View[] a1) throws wt.util.WTException;
}
