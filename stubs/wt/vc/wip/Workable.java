// Stand-in for the platform's Workable: an object that can be checked out; its checkout info
// keeps the state, the owner and the other copy (working copy of an original, or the reverse).
package wt.vc.wip;

public interface Workable extends wt.fc.Persistable {
   CheckoutInfo getCheckoutInfo();
}
