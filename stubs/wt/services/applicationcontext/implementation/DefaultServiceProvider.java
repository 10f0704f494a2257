// Stand-in for the platform's DefaultServiceProvider: keeps only the members this project calls.
package wt.services.applicationcontext.implementation;

import java.util.*;

public class DefaultServiceProvider {
   public static Object getService(Class a0, String a1) {
      throw new UnsupportedOperationException("stand-in: DefaultServiceProvider.getService");
   }
}
