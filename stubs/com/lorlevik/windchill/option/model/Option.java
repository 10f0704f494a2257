// Stand-in for the platform's Option: keeps only the members this project calls.
package com.lorlevik.windchill.option.model;

import java.util.*;

public interface Option extends wt.fc.Persistable {
   String getName();
   String getIdentity();
}
