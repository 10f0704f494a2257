// Stand-in for the platform's AttributeDefinitionReadView: keeps only the members this project calls.
package com.lorlevik.core.lwc.common.view;

import java.util.*;

public interface AttributeDefinitionReadView {
   Collection getAllConstraints();
}
