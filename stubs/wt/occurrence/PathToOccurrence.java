// Stand-in for the platform's PathToOccurrence: a client path element naming a uses occurrence id.
package wt.occurrence;

public interface PathToOccurrence {
   String getOccID();
}
