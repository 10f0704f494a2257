// Stand-in for the platform's InstanceBasedAttributeTypeIdentifier: keeps only the members this project calls.
package com.lorlevik.core.meta.common.impl;

import java.util.*;

public interface InstanceBasedAttributeTypeIdentifier {
}
