// Stand-in for the platform's ConfigSpec: keeps only the members this project calls.
package wt.vc.config;

import java.util.*;

public interface ConfigSpec {
}
