// Stand-in for the platform's WTDocument: keeps only the members this project calls.
package wt.doc;

import java.util.*;

public interface WTDocument {
   com.lorlevik.windchill.option.model.ChoiceMappableChoiceLink getMasterReference();
}
