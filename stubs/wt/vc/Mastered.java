// Stand-in for the platform's Mastered: the master that the iterations of one object share.
package wt.vc;

public interface Mastered extends wt.fc.Persistable {
   String getNumber();

   String getName();
}
