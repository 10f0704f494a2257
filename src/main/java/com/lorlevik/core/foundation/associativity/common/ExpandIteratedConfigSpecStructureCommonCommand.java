package com.lorlevik.core.foundation.associativity.common;

import java.util.*;

public interface ExpandIteratedConfigSpecStructureCommonCommand {
   Map getObjectTIByTII();
   com.lorlevik.core.foundation.struct.common.element.ObjectElement[] getResultObjectElement();
   com.lorlevik.core.foundation.struct.common.StructureDefinition getStructureDefinition();
}
