// Stand-in for the platform's ATONavigationFilter: keeps only the members this project calls.
package com.lorlevik.windchill.option.model;

import java.util.*;

public interface ATONavigationFilter {
}
