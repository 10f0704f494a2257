// Stand-in for the platform's UsesOccurrenceContext: the parent iteration an occurrence is in.
package wt.occurrence;

public interface UsesOccurrenceContext extends wt.fc.Persistable {
}
