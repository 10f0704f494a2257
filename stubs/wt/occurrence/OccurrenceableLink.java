// Stand-in for the platform's OccurrenceableLink: a link whose uses can have occurrences.
package wt.occurrence;

public interface OccurrenceableLink extends wt.fc.ObjectToObjectLink {
   wt.fc.ObjectReference getRoleBObjectRef();
}
