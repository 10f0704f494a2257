// Stand-in for the platform's OptionSet: keeps only the members this project calls.
package com.lorlevik.windchill.option.model;

import java.util.*;

public interface OptionSet {
   boolean isSupportItemChoiceFiltering();
}
