// Stand-in for the platform's KeywordExpression: keeps only the members this project calls.
package wt.query;

import java.util.*;

public class KeywordExpression {
   public static KeywordExpression NULL = new KeywordExpression();
}
