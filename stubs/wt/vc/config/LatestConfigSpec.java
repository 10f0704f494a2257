// Stand-in for the platform's LatestConfigSpec: keeps only the members this project calls.
package wt.vc.config;

import java.util.*;

public class LatestConfigSpec {
}
