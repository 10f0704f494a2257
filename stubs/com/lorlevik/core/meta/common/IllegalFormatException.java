// Stand-in for the platform's IllegalFormatException: keeps only the members this project calls.
package com.lorlevik.core.meta.common;

import java.util.*;

public class IllegalFormatException extends wt.util.WTException {
}
