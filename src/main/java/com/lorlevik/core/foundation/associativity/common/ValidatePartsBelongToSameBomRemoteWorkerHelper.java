package com.lorlevik.core.foundation.associativity.common;

import java.util.*;

public interface ValidatePartsBelongToSameBomRemoteWorkerHelper {
}
