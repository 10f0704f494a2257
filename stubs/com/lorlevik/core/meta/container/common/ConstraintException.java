// Stand-in for the platform's ConstraintException: keeps only the members this project calls.
package com.lorlevik.core.meta.container.common;

import java.util.*;

public class ConstraintException extends wt.util.WTException {
}
