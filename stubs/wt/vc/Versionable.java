// Stand-in for the platform's Versionable: an iterated object whose iterations form versions
// (control branches).
package wt.vc;

public interface Versionable extends Iterated, Versioned {
   ControlBranch getBranch();
}
