// Stand-in for the platform's LWCBasicConstraint: keeps only the members this project calls.
package com.lorlevik.core.lwc.server;

import java.util.*;

public interface LWCBasicConstraint {
}
