// Stand-in for the platform's VisualizationHelperFactory: hands out the visualization helper.
package wt.wvs;

public class VisualizationHelperFactory {
   public VisualizationHelperIfc getHelper() {
      return new VisualizationHelper();
   }
}
