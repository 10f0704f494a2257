// Stand-in for the platform's Choice: keeps only the members this project calls.
package com.lorlevik.windchill.option.model;

import java.util.*;

public interface Choice {
   Object getName();
}
