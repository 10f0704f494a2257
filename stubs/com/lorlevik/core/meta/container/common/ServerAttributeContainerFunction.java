// Stand-in for the platform's ServerAttributeContainerFunction: keeps only the members this project calls.
package com.lorlevik.core.meta.container.common;

import java.util.*;

public interface ServerAttributeContainerFunction extends AttributeContainerFunction {
}
