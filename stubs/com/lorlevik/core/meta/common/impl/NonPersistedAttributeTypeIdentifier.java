// Stand-in for the platform's NonPersistedAttributeTypeIdentifier: keeps only the members this project calls.
package com.lorlevik.core.meta.common.impl;

import java.util.*;

public class NonPersistedAttributeTypeIdentifier {
   public NonPersistedAttributeTypeIdentifier(Object a0, com.lorlevik.core.meta.common.TypeIdentifier a1) {
   }
   public NonPersistedAttributeTypeIdentifier() {
   }
}
