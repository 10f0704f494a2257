/*
 * Carries a parent-assembly lookup between client and server: the caller sets the selected part
 * identifiers, the root and the navigation criteria, and the lookup fills partToParentPartsMap,
 * keyed by identifier with the set of parent type instances. writeExternal and readExternal share
 * a fixed order behind a version stamp, so the two must change together.
 */
package com.lorlevik.core.foundation.associativity.common;

import com.lorlevik.core.command.common.bean.entity.AbstractEntityCommand;
import com.lorlevik.core.foundation.filter.common.NavigationCriteriaHolder;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;
import com.lorlevik.core.meta.type.common.TypeInstance;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Map;
import java.util.Set;

/**
 * Command bean that finds, for each selected part, its parent assemblies in the structure under a
 * root part, navigated with the given criteria. The result map has an entry only for selected parts
 * that have a parent there.
 */
public class GetAllParentPartsFromAssemblyCommand extends AbstractEntityCommand implements Externalizable {
   /**
    * Used only to name this class in the InvalidClassException message of readExternal.
    */
   private static final String CLASSNAME = GetAllParentPartsFromAssemblyCommand.class.getName();

   static final long serialVersionUID = 1L;
   /**
    * Written first and checked on read. Change it whenever the field layout changes.
    */
   public static final long EXTERNALIZATION_VERSION_UID = 7617708153014176693L;

   /**
    * A selected part with no parent gets no map entry, so looking it up in partToParentPartsMap
    * gives null rather than an empty set.
    */
   private TypeInstanceIdentifier[] selectedNodesTII;
   private TypeInstanceIdentifier rootNodeTII;
   private NavigationCriteriaHolder navigationCriteriaHolder;
   private Map<TypeInstanceIdentifier, Set<TypeInstance>> partToParentPartsMap;

   public GetAllParentPartsFromAssemblyCommand() {
   }

   @Override
   public void writeExternal(ObjectOutput out) throws IOException {
      // Written before the inherited state so a mismatched reader stops before reading anything
      // else.
      out.writeLong(EXTERNALIZATION_VERSION_UID);
      super.writeExternal(out);
      out.writeObject(selectedNodesTII);
      out.writeObject(rootNodeTII);
      out.writeObject(navigationCriteriaHolder);
      // The map, its sets and every element go through writeObject, so each must be serializable
      // or the write throws NotSerializableException.
      out.writeObject(partToParentPartsMap);
   }

   /**
    * The generic cast of the map cannot be checked at run time; a map holding other element types
    * is accepted here and fails only where its entries are used.
    */
   @SuppressWarnings("unchecked")
   @Override
   public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
      long version = in.readLong();
      if (version != EXTERNALIZATION_VERSION_UID) {
         throw new InvalidClassException(CLASSNAME, "Local class not compatible: stream classdesc externalizationVersionUID="
               + version + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
      }
      super.readExternal(in);
      selectedNodesTII = (TypeInstanceIdentifier[]) in.readObject();
      rootNodeTII = (TypeInstanceIdentifier) in.readObject();
      navigationCriteriaHolder = (NavigationCriteriaHolder) in.readObject();
      partToParentPartsMap = (Map<TypeInstanceIdentifier, Set<TypeInstance>>) in.readObject();
   }

   public TypeInstanceIdentifier[] getSelectedNodesTII() {
      return selectedNodesTII;
   }

   public void setSelectedNodesTII(TypeInstanceIdentifier[] selectedNodesTII) {
      this.selectedNodesTII = selectedNodesTII;
   }

   public TypeInstanceIdentifier getRootNodeTII() {
      return rootNodeTII;
   }

   public void setRootNodeTII(TypeInstanceIdentifier rootNodeTII) {
      this.rootNodeTII = rootNodeTII;
   }

   public NavigationCriteriaHolder getNavigationCriteriaHolder() {
      return navigationCriteriaHolder;
   }

   /**
    * Like the other commands, this also publishes the holder on the command context. readExternal
    * sets only the field.
    */
   public void setNavigationCriteriaHolder(NavigationCriteriaHolder navigationCriteriaHolder) {
      this.navigationCriteriaHolder = navigationCriteriaHolder;
      // Other code reading the active criteria from the context must use this same key string.
      putOnCommandContext("ACTIVE_NAVIGATION_CRITERIA_HOLDER", navigationCriteriaHolder);
   }

   public Map<TypeInstanceIdentifier, Set<TypeInstance>> getPartToParentPartsMap() {
      return partToParentPartsMap;
   }

   /**
    * Keeps the caller's map itself, not a copy, so later changes by the caller show in the command
    * and in what it serializes.
    */
   public void setPartToParentPartsMap(Map<TypeInstanceIdentifier, Set<TypeInstance>> partToParentPartsMap) {
      this.partToParentPartsMap = partToParentPartsMap;
   }
}
