// Stand-in for the platform's AttributeIdentifier: keeps only the members this project calls.
package com.lorlevik.core.meta.common;

import java.util.*;

public interface AttributeIdentifier {
   Object getDefinitionIdentifier();
   TypeInstanceIdentifier getRootContext();
   Object getInstanceIdentifier();
   TypeInstanceIdentifier getContext();
   AttributeIdentifier getWithNewContext(TypeInstanceIdentifier a0);
}
