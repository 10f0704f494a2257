// Stand-in for the platform's ContentRoleType: keeps only the members this project calls.
package wt.content;

import java.util.*;

public class ContentRoleType {
   public static ContentRoleType SECONDARY = new ContentRoleType();
}
