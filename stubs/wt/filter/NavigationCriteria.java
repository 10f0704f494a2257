// Stand-in for the platform's NavigationCriteria: keeps a name, the list of config specs that
// pick iterations, the list of navigation filters and the use-default-for-unresolved flag.
package wt.filter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class NavigationCriteria implements Serializable {
   private static final long serialVersionUID = 1L;

   private String name;
   private List configSpecs = new ArrayList();
   private List filters = new ArrayList();
   private boolean useDefaultForUnresolved;

   public static NavigationCriteria newNavigationCriteria() {
      return new NavigationCriteria();
   }

   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }

   /** The config specs, in order; never null. */
   public List getConfigSpecs() {
      return configSpecs;
   }

   /** Replaces the config specs by a copy of the given ones; null empties the list. */
   public void setConfigSpecs(Collection configSpecs) {
      this.configSpecs = configSpecs == null ? new ArrayList() : new ArrayList(configSpecs);
   }

   /** The navigation filters, in order; never null. */
   public List getFilters() {
      return filters;
   }

   /** Replaces the filters by a copy of the given ones; null empties the list. */
   public void setFilters(Collection filters) {
      this.filters = filters == null ? new ArrayList() : new ArrayList(filters);
   }

   public boolean isUseDefaultForUnresolved() {
      return useDefaultForUnresolved;
   }

   public void setUseDefaultForUnresolved(boolean useDefaultForUnresolved) {
      this.useDefaultForUnresolved = useDefaultForUnresolved;
   }

   /** A copy with its own lists; the config spec and filter objects themselves are shared. */
   public NavigationCriteria copy() {
      NavigationCriteria copy = new NavigationCriteria();
      copy.name = name;
      copy.configSpecs = new ArrayList(configSpecs);
      copy.filters = new ArrayList(filters);
      copy.useDefaultForUnresolved = useDefaultForUnresolved;
      return copy;
   }

   @Override
   public String toString() {
      return "NavigationCriteria[" + name + ", configSpecs=" + configSpecs + ", filters=" + filters + "]";
   }
}
