package com.lorlevik.core.foundation.associativity;

import java.util.*;

public interface Variation1Delegate {
   wt.vc.views.Variation1 getDefaultVariation1(wt.vc.views.ViewManageable a0);
}
