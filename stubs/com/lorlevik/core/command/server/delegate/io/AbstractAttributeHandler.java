// Stand-in for the platform's AbstractAttributeHandler: keeps only the members this project calls.
package com.lorlevik.core.command.server.delegate.io;

import java.util.*;

public class AbstractAttributeHandler {
   public boolean DEBUG;
   public AbstractAttributeHandler.DebugLogApi getDebugLog(com.lorlevik.core.command.common.bean.AbstractTranslatorCommand a0) {
      throw new UnsupportedOperationException("stand-in: AbstractAttributeHandler.getDebugLog");
   }
   public com.lorlevik.core.meta.common.AttributeTypeIdentifier getAttributeTypeIdentifier(String a0, com.lorlevik.core.command.common.bean.AbstractTranslatorCommand a1) {
      throw new UnsupportedOperationException("stand-in: AbstractAttributeHandler.getAttributeTypeIdentifier");
   }
   public void putAttributeContent(com.lorlevik.core.meta.common.AttributeTypeIdentifier a0, com.lorlevik.core.command.common.bean.AbstractTranslatorCommand a1, AttributeStates a2, String a3) {
      throw new UnsupportedOperationException("stand-in: AbstractAttributeHandler.putAttributeContent");
   }
   public boolean areHandled(com.lorlevik.core.meta.common.AssociationTypeIdentifier[] a0, AttributeStates a1) {
      throw new UnsupportedOperationException("stand-in: AbstractAttributeHandler.areHandled");
   }
   public Object getAttributeContent(com.lorlevik.core.meta.common.AssociationTypeIdentifier a0, com.lorlevik.core.command.common.bean.AbstractTranslatorCommand a1) {
      throw new UnsupportedOperationException("stand-in: AbstractAttributeHandler.getAttributeContent");
   }
   public boolean areHandled(com.lorlevik.core.meta.common.AttributeTypeIdentifier[] a0, AttributeStates a1) {
      throw new UnsupportedOperationException("stand-in: AbstractAttributeHandler.areHandled");
   }
   public Object getAttributeContent(com.lorlevik.core.meta.common.AttributeTypeIdentifier a0, com.lorlevik.core.command.common.bean.AbstractTranslatorCommand a1) {
      throw new UnsupportedOperationException("stand-in: AbstractAttributeHandler.getAttributeContent");
   }
   protected Object getAttributeValue(Object a0, com.lorlevik.core.meta.common.AttributeTypeIdentifier a1) throws com.lorlevik.core.command.common.CommandException {
      throw new UnsupportedOperationException("stand-in: AbstractAttributeHandler.getAttributeValue");
   }

   public static interface DebugLogApi {
      void enter(String a0, String a1, Object[] a2);
      void exit(String a0, String a1, Object[] a2);
      void report(String a0);
   }
}
