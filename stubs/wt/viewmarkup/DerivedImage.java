// Stand-in for the platform's DerivedImage: keeps only the members this project calls.
package wt.viewmarkup;

import java.util.*;

public interface DerivedImage {
   DerivedImage.DerivedFromReferenceApi getDerivedFromReference();

   public static interface DerivedFromReferenceApi {
      Object getKey();
   }
}
