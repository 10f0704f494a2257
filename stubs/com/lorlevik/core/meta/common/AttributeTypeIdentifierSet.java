// Stand-in for the platform's AttributeTypeIdentifierSet: keeps only the members this project calls.
package com.lorlevik.core.meta.common;

import java.util.*;

public interface AttributeTypeIdentifierSet extends Iterable {
   Iterator iterator();
   Object[] toArray();
}
