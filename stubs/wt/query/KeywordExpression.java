// Stand-in for the platform's KeywordExpression: SQL keywords used as values (only NULL).
package wt.query;

public class KeywordExpression implements ColumnExpression {
   public static final KeywordExpression NULL = new KeywordExpression("NULL");

   private final String keyword;

   private KeywordExpression(String keyword) {
      this.keyword = keyword;
   }

   public String getKeyword() {
      return keyword;
   }

   @Override
   public String toString() {
      return keyword;
   }
}
