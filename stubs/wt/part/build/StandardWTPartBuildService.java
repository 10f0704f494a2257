// Stand-in for the platform's StandardWTPartBuildService: the method-context key that marks a
// part save-as while occurrences are saved.
package wt.part.build;

public class StandardWTPartBuildService {
   public static final String PART_SAVEAS_KEY = "PART_SAVEAS_KEY";
}
