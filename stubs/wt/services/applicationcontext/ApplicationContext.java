// Stand-in for the platform's ApplicationContext: keeps only the members this project calls.
package wt.services.applicationcontext;

import java.util.*;

public interface ApplicationContext {
}
