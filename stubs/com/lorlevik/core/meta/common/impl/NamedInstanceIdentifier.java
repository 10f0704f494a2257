// Stand-in for the platform's NamedInstanceIdentifier: keeps only the members this project calls.
package com.lorlevik.core.meta.common.impl;

import java.util.*;

public interface NamedInstanceIdentifier {
   String getName();
}
