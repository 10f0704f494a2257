package com.lorlevik.core.foundation.associativity.server.impl;

import java.util.*;

public class BTAUsagePath {
   public BTAUsagePath(List a0) {
   }
   public BTAUsagePath() {
   }
}
