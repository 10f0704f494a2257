// Stand-in for the platform's AttributeContainerSpec: the attribute types a command should read or
// write (its content filter), with the operation the values are for and include flags.
package com.lorlevik.core.meta.container.common;

import java.util.ArrayList;
import java.util.List;

import com.lorlevik.core.meta.common.AssociationTypeIdentifier;
import com.lorlevik.core.meta.common.AttributeTypeIdentifier;
import com.lorlevik.core.meta.common.TypeIdentifier;
import com.lorlevik.core.meta.common.impl.WCAttributeTypeIdentifier;

public class AttributeContainerSpec implements Cloneable, java.io.Serializable {
   private List<AttributeTypeIdentifier> entries = new ArrayList<AttributeTypeIdentifier>();
   private Object nextOperation;
   private boolean includeDescriptors;
   private boolean includeConstraints;

   public AttributeContainerSpec(AttributeTypeIdentifier[] types) {
      putEntries(types);
   }

   public AttributeContainerSpec() {
   }

   public void setNextOperation(Object operation) {
      nextOperation = operation;
   }

   public Object getNextOperation() {
      return nextOperation;
   }

   public void putEntry(Object type) {
      AttributeTypeIdentifier entry = (AttributeTypeIdentifier) type;
      if (entry == null) {
         // an identifier the caller could not build names no attribute
         return;
      }
      for (AttributeTypeIdentifier held : entries) {
         if (held.isEquivalentAttributeTypeIdentifier(entry)) {
            return;
         }
      }
      entries.add(entry);
   }

   public void putEntry(AttributeTypeIdentifier type, boolean includeDescriptors, boolean includeConstraints) {
      putEntry(type);
   }

   public void putEntries(AttributeTypeIdentifier[] types) {
      if (types != null) {
         for (AttributeTypeIdentifier type : types) {
            putEntry(type);
         }
      }
   }

   public void putEntries(AttributeContainerSpec other) {
      if (other != null) {
         putEntries(other.getContentFilter());
      }
   }

   public void removeEntry(Object type) {
      AttributeTypeIdentifier gone = (AttributeTypeIdentifier) type;
      entries.removeIf(held -> held.isEquivalentAttributeTypeIdentifier(gone));
   }

   public AttributeTypeIdentifier[] getContentFilter() {
      return entries.toArray(new AttributeTypeIdentifier[0]);
   }

   public AttributeTypeIdentifier[] getExplicitAndFunctionContent() {
      return getContentFilter();
   }

   public boolean getExplicitContentFilter() {
      return !entries.isEmpty();
   }

   public void setIncludeDescriptorsDefault(boolean include) {
      includeDescriptors = include;
   }

   public void setIncludeConstraintsDefault(boolean include) {
      includeConstraints = include;
   }

   /**
    * The entries read past the association: for an association type, the entries that start with
    * its steps, with those steps removed; for a type, a copy of this spec.
    */
   public AttributeContainerSpec getSubSpec(Object key) {
      AttributeContainerSpec sub = new AttributeContainerSpec();
      sub.nextOperation = nextOperation;
      if (!(key instanceof AssociationTypeIdentifier) || !(key instanceof WCAttributeTypeIdentifier)) {
         sub.entries.addAll(entries);
         return sub;
      }
      List<WCAttributeTypeIdentifier.Step> head = ((WCAttributeTypeIdentifier) key).fullSteps();
      for (AttributeTypeIdentifier entry : entries) {
         List<WCAttributeTypeIdentifier.Step> all = ((WCAttributeTypeIdentifier) entry).fullSteps();
         if (all.size() > head.size() && startsWith(all, head)) {
            TypeIdentifier tail = ((AssociationTypeIdentifier) key).getTail();
            sub.entries.add(WCAttributeTypeIdentifier.of(tail, all.subList(head.size(), all.size())));
         }
      }
      return sub;
   }

   public AttributeContainerSpec getSubSpec(AssociationTypeIdentifier key) {
      return getSubSpec((Object) key);
   }

   private static boolean startsWith(List<WCAttributeTypeIdentifier.Step> all, List<WCAttributeTypeIdentifier.Step> head) {
      for (int i = 0; i < head.size(); i++) {
         if (!all.get(i).sameAs(head.get(i))) {
            return false;
         }
      }
      return true;
   }

   public Object clone() {
      return clone(true);
   }

   public Object clone(boolean deep) {
      AttributeContainerSpec copy = new AttributeContainerSpec();
      copy.entries.addAll(entries);
      copy.nextOperation = nextOperation;
      copy.includeDescriptors = includeDescriptors;
      copy.includeConstraints = includeConstraints;
      return copy;
   }
}
