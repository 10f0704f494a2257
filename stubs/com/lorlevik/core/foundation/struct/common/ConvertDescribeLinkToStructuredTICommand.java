// Stand-in for the platform's ConvertDescribeLinkToStructuredTICommand: keeps only the members this project calls.
package com.lorlevik.core.foundation.struct.common;

import java.util.*;

public interface ConvertDescribeLinkToStructuredTICommand {
}
