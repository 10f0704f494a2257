// Stand-in for the platform's BaseServerModule: the host's base Guice module. The host binds
// nothing this project injects, so the stand-in adds no bindings.
package com.lorlevik.windchill.baseserver;

import com.google.inject.Binder;
import com.google.inject.Module;

public class BaseServerModule implements Module {
   public void configure(Binder binder) {
   }
}
