// Stand-in for the platform's WTKeyedMap: a map keyed by stored objects; reference keys are held
// as the objects they refer to.
package wt.fc.collections;

import java.util.Map;

public interface WTKeyedMap extends Map {
   interface WTEntry extends Map.Entry {
      Object getKeyAsPersistable();
   }
}
