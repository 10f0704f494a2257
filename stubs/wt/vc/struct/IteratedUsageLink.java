// Stand-in for the platform's IteratedUsageLink: a link from an iteration to a master it uses.
package wt.vc.struct;

public interface IteratedUsageLink extends wt.fc.BinaryLink {
}
