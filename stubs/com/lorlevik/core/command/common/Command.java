// Stand-in for the platform's Command: keeps only the members this project calls.
package com.lorlevik.core.command.common;

import java.util.*;

public interface Command {
   Object getFeedbackSpec();
   Locale getLocale();
   void setResult(com.lorlevik.core.meta.type.common.TypeInstance a0);
}
