// Stand-in for the platform's BaseServerModule: keeps only the members this project calls.
package com.lorlevik.windchill.baseserver;

import java.util.*;

public class BaseServerModule implements com.google.inject.Module {
   public void configure(com.google.inject.Binder a0) {
      throw new UnsupportedOperationException("stand-in: BaseServerModule.configure");
   }
}
