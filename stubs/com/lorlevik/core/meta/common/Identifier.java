// Stand-in for the platform's Identifier: keeps only the members this project calls.
package com.lorlevik.core.meta.common;

import java.util.*;

public interface Identifier {
}
