// Stand-in for the platform's ConstraintContainer: keeps only the members this project calls.
package com.lorlevik.core.meta.container.common;

import java.util.*;

public interface ConstraintContainer {
   com.lorlevik.core.meta.common.ConstraintIdentifier[] getConstraintIdentifiers(com.lorlevik.core.meta.common.AttributeIdentifier a0, int a1);
   com.lorlevik.core.meta.common.ConstraintIdentifier[] getConstraintIdentifiers(com.lorlevik.core.meta.common.AttributeTypeIdentifier a0, int a1);
}
