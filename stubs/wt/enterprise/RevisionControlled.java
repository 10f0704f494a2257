// Stand-in for the platform's RevisionControlled: a versioned, iterated object.
package wt.enterprise;

public interface RevisionControlled extends wt.vc.Versionable {
}
