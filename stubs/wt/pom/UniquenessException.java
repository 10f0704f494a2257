// Stand-in for the platform's UniquenessException: a store change would break a uniqueness rule.
package wt.pom;

public class UniquenessException extends PersistenceException {
   public UniquenessException(String message) {
      super(message);
   }
}
