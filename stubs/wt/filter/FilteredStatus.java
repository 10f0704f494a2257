// Stand-in for the platform's FilteredStatus: how a collected object stands against the filters.
package wt.filter;

public class FilteredStatus implements java.io.Serializable {
   public static final FilteredStatus FILTERED = new FilteredStatus("FILTERED");

   private final String name;

   private FilteredStatus(String name) {
      this.name = name;
   }

   @Override
   public String toString() {
      return name;
   }
}
