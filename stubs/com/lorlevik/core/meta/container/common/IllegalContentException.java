// Stand-in for the platform's IllegalContentException: keeps only the members this project calls.
package com.lorlevik.core.meta.container.common;

import java.util.*;

public class IllegalContentException extends wt.util.WTException {
}
