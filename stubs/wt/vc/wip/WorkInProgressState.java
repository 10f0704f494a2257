// Stand-in for the platform's WorkInProgressState: checked in, checked out (the original),
// working copy, or to be checked in.
package wt.vc.wip;

import java.util.Locale;

public class WorkInProgressState {
   public static final WorkInProgressState CHECKED_IN = new WorkInProgressState("c/i", "Checked In");
   public static final WorkInProgressState CHECKED_OUT = new WorkInProgressState("c/o", "Checked Out");
   public static final WorkInProgressState WORKING = new WorkInProgressState("wrk", "Working copy");
   public static final WorkInProgressState TO_CHECKED_IN = new WorkInProgressState("to-c/i", "To be checked in");
   private final String value;
   private final String display;

   private WorkInProgressState(String value, String display) {
      this.value = value;
      this.display = display;
   }

   public String getStringValue() {
      return value;
   }

   public String getDisplay() {
      return display;
   }

   /**
    * The locale is ignored in this stub, which always gives the same English text, unlike the
    * platform's enumerated types, whose display is localized for the locale.
    */
   public String getDisplay(Locale locale) {
      return display;
   }

   @Override
   public String toString() {
      return value;
   }
}
