// Stand-in for the platform's ValueRequiredConstraint: keeps only the members this project calls.
package com.lorlevik.core.meta.container.common.impl;

import java.util.*;

public interface ValueRequiredConstraint {
}
