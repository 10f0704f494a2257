// Stand-in for the platform's ImmutableConstraint: keeps only the members this project calls.
package com.lorlevik.core.meta.container.common.impl;

import java.util.*;

public interface ImmutableConstraint {
}
