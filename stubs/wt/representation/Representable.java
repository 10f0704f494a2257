// Stand-in for the platform's Representable: a stored object that can have representations.
package wt.representation;

public interface Representable extends wt.fc.Persistable {
}
