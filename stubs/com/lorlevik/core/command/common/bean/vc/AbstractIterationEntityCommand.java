// Stand-in for the platform's AbstractIterationEntityCommand: an entity command on iterations;
// holds the same source, filter, locale and result and executes the same way.
package com.lorlevik.core.command.common.bean.vc;

import java.util.Locale;

import com.lorlevik.core.command.common.bean.entity.AbstractEntityCommand;
import com.lorlevik.core.meta.type.common.TypeInstance;

public class AbstractIterationEntityCommand extends AbstractEntityCommand {
   @Override
   public void setSource(TypeInstance source) {
      try {
         super.setSource(source);
      } catch (wt.util.WTPropertyVetoException e) {
         throw new wt.util.WTRuntimeException(e);
      }
   }

   @Override
   public void setLocale(Locale locale) {
      try {
         super.setLocale(locale);
      } catch (wt.util.WTPropertyVetoException e) {
         throw new wt.util.WTRuntimeException(e);
      }
   }
}
