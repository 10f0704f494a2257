// Stand-in for the platform's FloatingPoint: keeps only the members this project calls.
package com.lorlevik.core.meta.common;

import java.util.*;

public class FloatingPoint {
   public FloatingPoint(double a0, int a1) {
   }
   public FloatingPoint(int a0, int a1) {
   }
   public FloatingPoint() {
   }
}
