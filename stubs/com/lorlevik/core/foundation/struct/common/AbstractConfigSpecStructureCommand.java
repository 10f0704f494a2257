// Stand-in for the platform's AbstractConfigSpecStructureCommand: keeps only the members this project calls.
package com.lorlevik.core.foundation.struct.common;

import java.util.*;

public class AbstractConfigSpecStructureCommand implements com.lorlevik.core.command.common.Command {
   public Object getFeedbackSpec() {
      throw new UnsupportedOperationException("stand-in: AbstractConfigSpecStructureCommand.getFeedbackSpec");
   }
   public AbstractConfigSpecStructureCommand.SourceIdApi getSourceId() {
      throw new UnsupportedOperationException("stand-in: AbstractConfigSpecStructureCommand.getSourceId");
   }
   public void setSourceId(com.lorlevik.core.meta.common.TypeInstanceIdentifier a0) {
      throw new UnsupportedOperationException("stand-in: AbstractConfigSpecStructureCommand.setSourceId");
   }
   public void setFilter(com.lorlevik.core.meta.container.common.AttributeContainerSpec a0) {
      throw new UnsupportedOperationException("stand-in: AbstractConfigSpecStructureCommand.setFilter");
   }
   public void setNavigationCriteriaHolder(com.lorlevik.core.foundation.filter.common.NavigationCriteriaHolder a0) {
      throw new UnsupportedOperationException("stand-in: AbstractConfigSpecStructureCommand.setNavigationCriteriaHolder");
   }
   public void setLocale(Locale a0) {
      throw new UnsupportedOperationException("stand-in: AbstractConfigSpecStructureCommand.setLocale");
   }
   public Object execute() {
      throw new UnsupportedOperationException("stand-in: AbstractConfigSpecStructureCommand.execute");
   }
   public void writeExternal(java.io.ObjectOutput a0) throws java.io.IOException {
      throw new UnsupportedOperationException("stand-in: AbstractConfigSpecStructureCommand.writeExternal");
   }
   public void readExternal(java.io.ObjectInput a0) throws java.io.IOException, ClassNotFoundException {
      throw new UnsupportedOperationException("stand-in: AbstractConfigSpecStructureCommand.readExternal");
   }
   public com.lorlevik.core.meta.common.TypeInstanceIdentifier getContainerIdentifier() {
      throw new UnsupportedOperationException("stand-in: AbstractConfigSpecStructureCommand.getContainerIdentifier");
   }
   public Locale getLocale() {
      throw new UnsupportedOperationException("stand-in: AbstractConfigSpecStructureCommand.getLocale");
   }
   public com.lorlevik.core.meta.container.common.AttributeContainerSpec getFilter() {
      throw new UnsupportedOperationException("stand-in: AbstractConfigSpecStructureCommand.getFilter");
   }
   public void setResult(com.lorlevik.core.meta.type.common.TypeInstance a0) {
      throw new UnsupportedOperationException("stand-in: AbstractConfigSpecStructureCommand.setResult");
   }

   public static interface SourceIdApi {
      Object getDefinitionIdentifier();
   }
}
