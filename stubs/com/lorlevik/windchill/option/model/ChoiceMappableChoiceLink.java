// Stand-in for the platform's ChoiceMappableChoiceLink: keeps only the members this project calls.
package com.lorlevik.windchill.option.model;

import java.util.*;

public class ChoiceMappableChoiceLink extends wt.fc.WTObject {
   public Object getChoiceMaster() {
      throw new UnsupportedOperationException("stand-in: ChoiceMappableChoiceLink.getChoiceMaster");
   }
   public boolean isExclude() {
      throw new UnsupportedOperationException("stand-in: ChoiceMappableChoiceLink.isExclude");
   }
   public static ChoiceMappableChoiceLink newChoiceMappableChoiceLink(wt.option.ChoiceMappable a0, Choice a1) {
      throw new UnsupportedOperationException("stand-in: ChoiceMappableChoiceLink.newChoiceMappableChoiceLink");
   }
   public void setExclude(boolean a0) throws wt.util.WTPropertyVetoException {
      throw new UnsupportedOperationException("stand-in: ChoiceMappableChoiceLink.setExclude");
   }
}
