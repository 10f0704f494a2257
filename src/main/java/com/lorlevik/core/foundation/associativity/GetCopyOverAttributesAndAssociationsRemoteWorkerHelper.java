package com.lorlevik.core.foundation.associativity;

import java.util.*;

public interface GetCopyOverAttributesAndAssociationsRemoteWorkerHelper {
}
