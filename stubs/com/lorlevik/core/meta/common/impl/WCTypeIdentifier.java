// Stand-in for the platform's WCTypeIdentifier: keeps only the members this project calls.
package com.lorlevik.core.meta.common.impl;

import java.util.*;
import com.lorlevik.core.meta.common.*;

public class WCTypeIdentifier implements com.lorlevik.core.meta.common.TypeIdentifier {
   public char toExternalForm() {
      throw new UnsupportedOperationException("stand-in: WCTypeIdentifier.toExternalForm");
   }
   public TypeInstanceIdentifier newTypeInstanceIdentifier() {
      throw new UnsupportedOperationException("stand-in: WCTypeIdentifier.newTypeInstanceIdentifier");
   }
   public TypeInstanceIdentifier newTypeInstanceIdentifier(Object a0) {
      throw new UnsupportedOperationException("stand-in: WCTypeIdentifier.newTypeInstanceIdentifier");
   }
   public boolean isDescendedFrom(Object a0) {
      throw new UnsupportedOperationException("stand-in: WCTypeIdentifier.isDescendedFrom");
   }
   public boolean isEquivalentTypeIdentifier(Object a0) {
      throw new UnsupportedOperationException("stand-in: WCTypeIdentifier.isEquivalentTypeIdentifier");
   }
   public WCTypeIdentifier(Object a0) {
   }
   public String getClassnameFromTypename() {
      throw new UnsupportedOperationException("stand-in: WCTypeIdentifier.getClassnameFromTypename");
   }
   public boolean isSoftType() {
      throw new UnsupportedOperationException("stand-in: WCTypeIdentifier.isSoftType");
   }
   public WCTypeIdentifier() {
   }
}
