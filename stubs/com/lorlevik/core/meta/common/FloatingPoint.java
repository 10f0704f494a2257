// Stand-in for the platform's FloatingPoint: a number value with its significant digits.
package com.lorlevik.core.meta.common;

public class FloatingPoint implements java.io.Serializable {
   private final double value;
   private final int precision;

   public FloatingPoint(double value, int precision) {
      this.value = value;
      this.precision = precision;
   }

   public FloatingPoint(int value, int precision) {
      this((double) value, precision);
   }

   public FloatingPoint() {
      this(0d, 0);
   }

   public double doubleValue() {
      return value;
   }

   public int getPrecision() {
      return precision;
   }

   @Override
   public boolean equals(Object other) {
      return other instanceof FloatingPoint && ((FloatingPoint) other).value == value;
   }

   @Override
   public int hashCode() {
      return Double.hashCode(value);
   }

   @Override
   public String toString() {
      return String.valueOf(value);
   }
}
