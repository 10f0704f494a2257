// Stand-in for the platform's IteratedDescribeLink: a link from an iteration to what describes it.
package wt.vc.struct;

public interface IteratedDescribeLink extends wt.fc.BinaryLink {
   wt.fc.Persistable getDescribedBy();
}
