// Stand-in for the platform's InvalidFunctionArgumentException: keeps only the members this project calls.
package com.lorlevik.core.meta.container.common;

import java.util.*;

public class InvalidFunctionArgumentException extends wt.util.WTException {
}
