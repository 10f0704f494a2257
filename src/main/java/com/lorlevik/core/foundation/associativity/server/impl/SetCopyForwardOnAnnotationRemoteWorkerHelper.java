package com.lorlevik.core.foundation.associativity.server.impl;

import java.util.*;

public interface SetCopyForwardOnAnnotationRemoteWorkerHelper {
}
