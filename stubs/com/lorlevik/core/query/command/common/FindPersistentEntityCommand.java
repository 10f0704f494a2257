// Stand-in for the platform's FindPersistentEntityCommand: finds stored objects of the source type
// instance's type whose model attributes equal the values the source holds on its center (query by
// example). Runs in place; results are type instances with the filter's values.
package com.lorlevik.core.query.command.common;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.lorlevik.core.command.server.delegate.AbstractRemoteCommandDelegate;
import com.lorlevik.core.meta.common.AssociationIdentifier;
import com.lorlevik.core.meta.common.AttributeIdentifier;
import com.lorlevik.core.meta.common.TypeIdentifier;
import com.lorlevik.core.meta.common.impl.WCAttributeTypeIdentifier;
import com.lorlevik.core.meta.common.impl.WCTypeIdentifier;
import com.lorlevik.core.meta.container.common.AttributeContainerSpec;
import com.lorlevik.core.meta.type.common.TypeInstance;
import com.lorlevik.core.meta.type.server.TypeInstanceUtility;

public class FindPersistentEntityCommand {
   private AttributeContainerSpec filter;
   private TypeInstance source;
   private Object excludedTypes;
   private Object pageMode;
   private TypeInstance[] resultList;

   public void setFilter(AttributeContainerSpec filter) {
      this.filter = filter;
   }

   public void setSource(TypeInstance source) {
      this.source = source;
   }

   /** Types (TypeIdentifier or TypeIdentifier[]) whose objects are left out; may be null. */
   public void setExcludedTypes(Object excludedTypes) {
      this.excludedTypes = excludedTypes;
   }

   public void setPageMode(com.lorlevik.core.command.common.bean.repository.PageMode pageMode) {
      this.pageMode = pageMode;
   }

   public Object execute() {
      WCTypeIdentifier type = (WCTypeIdentifier) com.lorlevik.core.meta.common.MetaDataHelper.trimTII(source.getIdentifier())
            .getDefinitionIdentifier();
      Class typeClass = type.getTypeClass();
      List<Object> found = new ArrayList<Object>();
      if (typeClass != null) {
         for (wt.fc.Persistable candidate : wt.fc.StandardPersistenceManager.getStore().all(typeClass)) {
            if (!isExcluded(candidate) && matches(candidate)) {
               found.add(candidate);
            }
         }
      }
      resultList = new AbstractRemoteCommandDelegate().doPrepareEntityCommand(found.toArray(), filter, null);
      return this;
   }

   private boolean isExcluded(wt.fc.Persistable candidate) {
      Object[] types = excludedTypes instanceof Object[] ? (Object[]) excludedTypes : new Object[] { excludedTypes };
      for (Object excluded : types) {
         if (excluded instanceof TypeIdentifier && new WCTypeIdentifier(candidate.getConceptualClassname()).isDescendedFrom(excluded)) {
            return true;
         }
      }
      return false;
   }

   private boolean matches(wt.fc.Persistable candidate) {
      for (Map.Entry<AttributeIdentifier, Object> entry : source.getValues().entrySet()) {
         AttributeIdentifier key = entry.getKey();
         if (key instanceof AssociationIdentifier || key.getContext() instanceof AssociationIdentifier) {
            continue;
         }
         WCAttributeTypeIdentifier attribute = (WCAttributeTypeIdentifier) key.getDefinitionIdentifier();
         if (attribute.getSteps().size() != 1 || !"MBA".equals(attribute.getSteps().get(0).kind)) {
            continue;
         }
         Object value = TypeInstanceUtility.readPath(candidate, attribute.getAttributeName());
         if (value == null ? entry.getValue() != null : !String.valueOf(value).equals(String.valueOf(entry.getValue()))) {
            return false;
         }
      }
      return true;
   }

   public TypeInstance[] getResultList() {
      return resultList;
   }
}
