// Stand-in for the platform's ContentItem: keeps only the members this project calls.
package wt.content;

import java.util.*;

public interface ContentItem {
}
