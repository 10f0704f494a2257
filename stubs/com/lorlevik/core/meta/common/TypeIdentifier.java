// Stand-in for the platform's TypeIdentifier: keeps only the members this project calls.
package com.lorlevik.core.meta.common;

import java.util.*;

public interface TypeIdentifier extends Identifier {
   char toExternalForm();
   TypeInstanceIdentifier newTypeInstanceIdentifier();
   TypeInstanceIdentifier newTypeInstanceIdentifier(Object a0);
   boolean isDescendedFrom(Object a0);
   boolean isEquivalentTypeIdentifier(Object a0);
}
