// Stand-in for the platform's GenericType: keeps only the members this project calls.
package wt.generic;

import java.util.*;

public class GenericType {
   public static GenericType DYNAMIC = new GenericType();
   public static GenericType STANDARD = new GenericType();
}
