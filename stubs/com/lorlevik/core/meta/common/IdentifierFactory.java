// Stand-in for the platform's IdentifierFactory: keeps only the members this project calls.
package com.lorlevik.core.meta.common;

import java.util.*;

public interface IdentifierFactory {
   Identifier get(String a0) throws IllegalFormatException;
   Object newUninitializedInstanceIdentifier(TypeInstanceIdentifier a0);
   Identifier get(String a0, Identifier a1) throws IllegalFormatException;
   Identifier get(String a0, String a1) throws IllegalFormatException;
   Object get(String a0, Object a1);
   Object get(Object a0);
}
