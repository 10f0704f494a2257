package com.lorlevik.core.foundation.associativity.common.ge;

import java.util.*;

public interface GetGENodeRemoteWorkerHelper {
}
