// Stand-in for the platform's Iterated: an iteration of a master, with its iteration info
// (identifier, latest flag, predecessor).
package wt.vc;

public interface Iterated extends wt.fc.Persistable {
   wt.fc.ObjectReference getMasterReference();

   Mastered getMaster();

   String getIdentity();

   IterationInfo getIterationInfo();
}
