// Stand-in for the platform's Command: a bean a delegate executes.
package com.lorlevik.core.command.common;

import java.util.Locale;

public interface Command {
   Object getFeedbackSpec();

   Locale getLocale();

   void setResult(com.lorlevik.core.meta.type.common.TypeInstance result);
}
