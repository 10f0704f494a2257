// Stand-in for the platform's ConstraintDefinitionReadView: keeps only the members this project calls.
package com.lorlevik.core.lwc.common.view;

import java.util.*;

public interface ConstraintDefinitionReadView {
   String getDefClassname();
   java.io.Serializable getRuleData();
   Object getRule();
}
