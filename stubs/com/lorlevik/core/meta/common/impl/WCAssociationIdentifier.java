// Stand-in for the platform's association identifier: a path of identifiers root ... tail, joined
// by association types (for a BOM: parent part, usage link, uses occurrence, child part ...).
package com.lorlevik.core.meta.common.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.lorlevik.core.meta.common.AssociationIdentifier;
import com.lorlevik.core.meta.common.AssociationTypeIdentifier;
import com.lorlevik.core.meta.common.AttributeIdentifier;
import com.lorlevik.core.meta.common.IllegalFormatException;
import com.lorlevik.core.meta.common.InstanceIdentifier;
import com.lorlevik.core.meta.common.TypeIdentifier;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;

public class WCAssociationIdentifier implements AssociationIdentifier {
   /** Path elements, none of them paths themselves; at least two. */
   private final List<TypeInstanceIdentifier> elements;
   /** The association joining element i to element i + 1. */
   private final List<AssociationTypeIdentifier> links;

   public WCAssociationIdentifier(List<TypeInstanceIdentifier> elements, List<AssociationTypeIdentifier> links) {
      if (elements.size() < 2 || links.size() != elements.size() - 1) {
         throw new IllegalArgumentException("a path needs n elements and n-1 associations");
      }
      this.elements = Collections.unmodifiableList(new ArrayList<TypeInstanceIdentifier>(elements));
      this.links = Collections.unmodifiableList(new ArrayList<AssociationTypeIdentifier>(links));
   }

   /** The path context, then tail through the association; a path context is extended. */
   public static AssociationIdentifier join(TypeInstanceIdentifier context, AssociationTypeIdentifier link, TypeInstanceIdentifier tail) {
      link = remainingHop(context, link);
      List<TypeInstanceIdentifier> elements = new ArrayList<TypeInstanceIdentifier>(elementsOf(context));
      List<AssociationTypeIdentifier> links = new ArrayList<AssociationTypeIdentifier>(linksOf(context));
      links.add(link);
      if (tail instanceof WCAssociationIdentifier) {
         WCAssociationIdentifier path = (WCAssociationIdentifier) tail;
         elements.addAll(path.elements);
         links.addAll(path.links);
      } else {
         elements.add(tail);
      }
      return new WCAssociationIdentifier(elements, links);
   }

   /**
    * An association read from the path's root ("A~x~y" given on a path along "A~x") joins by the
    * steps the path has not taken yet.
    */
   private static AssociationTypeIdentifier remainingHop(TypeInstanceIdentifier context, AssociationTypeIdentifier link) {
      if (!(context instanceof WCAssociationIdentifier) || !(link instanceof WCAttributeTypeIdentifier)) {
         return link;
      }
      List<WCAttributeTypeIdentifier.Step> all = ((WCAttributeTypeIdentifier) link).fullSteps();
      List<WCAttributeTypeIdentifier.Step> taken = new ArrayList<WCAttributeTypeIdentifier.Step>();
      for (AssociationTypeIdentifier step : ((WCAssociationIdentifier) context).links) {
         taken.addAll(((WCAttributeTypeIdentifier) step).fullSteps());
      }
      if (all.size() <= taken.size() || !WCAttributeTypeIdentifier.sameSteps(all.subList(0, taken.size()), taken)) {
         return link;
      }
      TypeIdentifier from = ((WCAssociationIdentifier) context).getTail().getDefinitionIdentifier();
      return (AssociationTypeIdentifier) WCAttributeTypeIdentifier.of(from, all.subList(taken.size(), all.size()));
   }

   static List<TypeInstanceIdentifier> elementsOf(TypeInstanceIdentifier tii) {
      return tii instanceof WCAssociationIdentifier ? ((WCAssociationIdentifier) tii).elements : Collections.singletonList(tii);
   }

   static List<AssociationTypeIdentifier> linksOf(TypeInstanceIdentifier tii) {
      return tii instanceof WCAssociationIdentifier ? ((WCAssociationIdentifier) tii).links
            : Collections.<AssociationTypeIdentifier>emptyList();
   }

   static TypeInstanceIdentifier make(List<TypeInstanceIdentifier> elements, List<AssociationTypeIdentifier> links) {
      return elements.size() == 1 ? elements.get(0) : new WCAssociationIdentifier(elements, links);
   }

   public List<TypeInstanceIdentifier> getElements() {
      return elements;
   }

   public List<AssociationTypeIdentifier> getAssociationTypes() {
      return links;
   }

   public TypeInstanceIdentifier getTail() {
      return elements.get(elements.size() - 1);
   }

   public TypeInstanceIdentifier getRootContext() {
      return elements.get(0);
   }

   public TypeInstanceIdentifier getContext() {
      return make(elements.subList(0, elements.size() - 1), links.subList(0, links.size() - 1));
   }

   public AssociationIdentifier replaceTail(TypeInstanceIdentifier tail) {
      List<TypeInstanceIdentifier> copy = new ArrayList<TypeInstanceIdentifier>(elements);
      copy.set(copy.size() - 1, tail);
      return new WCAssociationIdentifier(copy, links);
   }

   public Object replace(TypeInstanceIdentifier oldElement, TypeInstanceIdentifier newElement) {
      List<TypeInstanceIdentifier> copy = new ArrayList<TypeInstanceIdentifier>(elements);
      for (int i = 0; i < copy.size(); i++) {
         if (copy.get(i).isEquivalentTypeInstanceIdentifier(oldElement)) {
            copy.set(i, newElement);
         }
      }
      return new WCAssociationIdentifier(copy, links);
   }

   public AssociationIdentifier getInverse() {
      List<TypeInstanceIdentifier> reversed = new ArrayList<TypeInstanceIdentifier>(elements);
      Collections.reverse(reversed);
      List<AssociationTypeIdentifier> inverse = new ArrayList<AssociationTypeIdentifier>();
      for (int i = links.size() - 1; i >= 0; i--) {
         inverse.add(links.get(i).getInverse());
      }
      return new WCAssociationIdentifier(reversed, inverse);
   }

   /** The association types of the path joined into one. */
   public TypeIdentifier getDefinitionIdentifier() {
      AssociationTypeIdentifier all = links.get(0);
      for (int i = 1; i < links.size(); i++) {
         all = (AssociationTypeIdentifier) all.merge(links.get(i));
      }
      return all;
   }

   /**
    * This path followed by other, which must start at this path's tail; a path that already
    * begins with this whole path merges to itself.
    */
   public Object merge(AssociationIdentifier other) throws IllegalFormatException {
      if (extends_(other)) {
         return other;
      }
      if (!getTail().isEquivalentTypeInstanceIdentifier(other.getRootContext())) {
         // other may start with the last elements of this path: joined where they overlap
         List<TypeInstanceIdentifier> theirs = elementsOf(other);
         for (int k = Math.min(elements.size(), theirs.size() - 1); k >= 2; k--) {
            boolean overlaps = true;
            for (int i = 0; i < k && overlaps; i++) {
               overlaps = elements.get(elements.size() - k + i).isEquivalentTypeInstanceIdentifier(theirs.get(i));
            }
            if (overlaps) {
               List<TypeInstanceIdentifier> all = new ArrayList<TypeInstanceIdentifier>(elements);
               all.addAll(theirs.subList(k, theirs.size()));
               List<AssociationTypeIdentifier> allLinks = new ArrayList<AssociationTypeIdentifier>(links);
               allLinks.addAll(linksOf(other).subList(k - 1, linksOf(other).size()));
               return new WCAssociationIdentifier(all, allLinks);
            }
         }
         throw new IllegalFormatException(other + " does not start at the tail of " + this);
      }
      return append(other);
   }

   /** True when other is a longer path whose first elements are this whole path. */
   private boolean extends_(AssociationIdentifier other) {
      List<TypeInstanceIdentifier> theirs = elementsOf(other);
      if (theirs.size() <= elements.size()) {
         return false;
      }
      for (int i = 0; i < elements.size(); i++) {
         if (!elements.get(i).isEquivalentTypeInstanceIdentifier(theirs.get(i))) {
            return false;
         }
      }
      return true;
   }

   private AssociationIdentifier append(AssociationIdentifier other) {
      List<TypeInstanceIdentifier> all = new ArrayList<TypeInstanceIdentifier>(elements);
      List<TypeInstanceIdentifier> more = elementsOf(other);
      all.addAll(more.subList(1, more.size()));
      List<AssociationTypeIdentifier> allLinks = new ArrayList<AssociationTypeIdentifier>(links);
      allLinks.addAll(linksOf(other));
      return new WCAssociationIdentifier(all, allLinks);
   }

   public Object merge(AttributeIdentifier other) {
      return concatenate(other);
   }

   public Object merge(Object other) {
      return concatenate((AttributeIdentifier) other);
   }

   public Object concatenate(AssociationIdentifier other) {
      return concatenate((AttributeIdentifier) other);
   }

   /** The attribute (or path) other, read from the tail of this path. */
   public AttributeIdentifier concatenate(AttributeIdentifier other) {
      if (other instanceof AssociationIdentifier) {
         AssociationIdentifier path = (AssociationIdentifier) other;
         if (extends_(path)) {
            return path;
         }
         if (getTail().isEquivalentTypeInstanceIdentifier(path.getRootContext())) {
            return append(path);
         }
         throw new IllegalArgumentException(other + " does not start at the tail of " + this);
      }
      TypeInstanceIdentifier context = other.getContext();
      if (this.equals(context)) {
         return other;
      }
      if (context instanceof AssociationIdentifier) {
         return other.getWithNewContext((TypeInstanceIdentifier) concatenate((AttributeIdentifier) context));
      }
      if (getTail().isEquivalentTypeInstanceIdentifier(context)) {
         return other.getWithNewContext(this);
      }
      throw new IllegalArgumentException(other + " is not on the tail of " + this);
   }

   /** The rest of this path from the tail of prefix (which must begin this path) on. */
   public TypeInstanceIdentifier trim(AssociationIdentifier prefix) {
      List<TypeInstanceIdentifier> head = elementsOf(prefix);
      int start = head.size() - 1;
      for (int i = 0; i < head.size(); i++) {
         if (i >= elements.size() || !elements.get(i).isEquivalentTypeInstanceIdentifier(head.get(i))) {
            throw new IllegalArgumentException(prefix + " does not begin " + this);
         }
      }
      return make(elements.subList(start, elements.size()), links.subList(start, links.size()));
   }

   public String trim() {
      return toString().trim();
   }

   /** This path moved onto a new root: context replaces the root (a path context is extended). */
   public AttributeIdentifier getWithNewContext(Object context) {
      TypeInstanceIdentifier root = (TypeInstanceIdentifier) context;
      List<TypeInstanceIdentifier> all = new ArrayList<TypeInstanceIdentifier>(elementsOf(root));
      all.addAll(elements.subList(1, elements.size()));
      List<AssociationTypeIdentifier> allLinks = new ArrayList<AssociationTypeIdentifier>(linksOf(root));
      allLinks.addAll(links);
      return new WCAssociationIdentifier(all, allLinks);
   }

   public AttributeIdentifier getWithNewContext(TypeInstanceIdentifier context) {
      return getWithNewContext((Object) context);
   }

   public boolean isEquivalentTypeInstanceIdentifier(TypeInstanceIdentifier other) {
      if (other instanceof WCAssociationIdentifier) {
         List<TypeInstanceIdentifier> theirs = ((WCAssociationIdentifier) other).elements;
         if (theirs.size() != elements.size()) {
            return false;
         }
         for (int i = 0; i < elements.size(); i++) {
            if (!elements.get(i).isEquivalentTypeInstanceIdentifier(theirs.get(i))) {
               return false;
            }
         }
         return true;
      }
      return other != null && getTail().isEquivalentTypeInstanceIdentifier(other);
   }

   public InstanceIdentifier getInstanceIdentifier() {
      return getTail().getInstanceIdentifier();
   }

   public boolean isInitialized() {
      for (TypeInstanceIdentifier element : elements) {
         if (!element.isInitialized()) {
            return false;
         }
      }
      return true;
   }

   public boolean isInstanceOf(Object type) {
      return getTail().isInstanceOf(type);
   }

   public Object getPersistenceIdentifier() {
      return getTail().getPersistenceIdentifier();
   }

   @Override
   public boolean equals(Object other) {
      return other instanceof WCAssociationIdentifier && elements.equals(((WCAssociationIdentifier) other).elements)
            && sameLinks(((WCAssociationIdentifier) other).links);
   }

   /** Two paths through the same objects are one path only along the same associations. */
   private boolean sameLinks(List<AssociationTypeIdentifier> theirs) {
      for (int i = 0; i < links.size(); i++) {
         if (links.get(i) instanceof WCAttributeTypeIdentifier && theirs.get(i) instanceof WCAttributeTypeIdentifier
               && !WCAttributeTypeIdentifier.sameSteps(((WCAttributeTypeIdentifier) links.get(i)).fullSteps(),
                     ((WCAttributeTypeIdentifier) theirs.get(i)).fullSteps())) {
            return false;
         }
      }
      return true;
   }

   @Override
   public int hashCode() {
      return elements.hashCode();
   }

   @Override
   public String toString() {
      StringBuilder text = new StringBuilder(String.valueOf(elements.get(0)));
      for (int i = 0; i < links.size(); i++) {
         text.append(" -[").append(links.get(i).getRole()).append("]-> ").append(elements.get(i + 1));
      }
      return text.toString();
   }
}
