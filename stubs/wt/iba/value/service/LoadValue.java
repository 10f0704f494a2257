// Stand-in for the platform's LoadValue: applies the soft (IBA) attribute values read by the
// rows between a begin and an end row to the object. The stand-in loader has no rows for such
// values, so none are pending and the object comes back unchanged.
package wt.iba.value.service;

public class LoadValue {
   public static <T> T applySoftAttributes(T holder) {
      return holder;
   }
}
