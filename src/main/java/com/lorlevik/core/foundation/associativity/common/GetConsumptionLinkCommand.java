package com.lorlevik.core.foundation.associativity.common;

import com.lorlevik.core.command.common.bean.entity.AbstractEntityCommand;
import com.lorlevik.core.foundation.filter.common.NavigationCriteriaHolder;
import com.lorlevik.core.meta.common.AssociationIdentifier;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import wt.util.WTPropertyVetoException;

/**
 * Command bean that reads the consumption links of a path occurrence in both directions. The path
 * is the association path of the occurrence; the upstream holder is used for links found from the
 * downstream side, the downstream holder for links found from the upstream side, and the actual
 * holder is the one of the tree the path comes from. The result is the tail part of the path with
 * every link found, its contexts and its leaves nested in it.
 */
public class GetConsumptionLinkCommand extends AbstractEntityCommand implements Externalizable {
   private static final String CLASSNAME = GetConsumptionLinkCommand.class.getName();

   static final long serialVersionUID = 1L;
   /**
    * Written first and checked on read. Change it whenever the field layout changes.
    */
   public static final long EXTERNALIZATION_VERSION_UID = 891886674441892444L;

   /**
    * The path of the occurrence whose links are read; its tail part carries the result.
    */
   private AssociationIdentifier path;
   private NavigationCriteriaHolder upstreamNavigationCriteriaHolder;
   private NavigationCriteriaHolder actualNavigationCriteriaHolder;
   private NavigationCriteriaHolder downstreamNavigationCriteriaHolder;

   public GetConsumptionLinkCommand() {
   }

   @Override
   public void writeExternal(ObjectOutput out) throws IOException {
      // The version stamp is written before the superclass state, so a layout change is caught
      // before any field is read.
      out.writeLong(EXTERNALIZATION_VERSION_UID);
      super.writeExternal(out);
      out.writeObject(path);
      // The three holders are written upstream, actual, downstream. All have the same type, so a
      // mismatch between write and read order is not caught by the casts; it silently swaps
      // criteria between directions.
      out.writeObject(upstreamNavigationCriteriaHolder);
      out.writeObject(actualNavigationCriteriaHolder);
      out.writeObject(downstreamNavigationCriteriaHolder);
   }

   @Override
   public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
      long version = in.readLong();
      if (version != EXTERNALIZATION_VERSION_UID) {
         throw new InvalidClassException(CLASSNAME, "Local class not compatible: stream classdesc externalizationVersionUID="
               + version + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
      }
      super.readExternal(in);
      // Each read matches the write order above, one object per field, with null kept as null.
      path = (AssociationIdentifier) in.readObject();
      upstreamNavigationCriteriaHolder = (NavigationCriteriaHolder) in.readObject();
      actualNavigationCriteriaHolder = (NavigationCriteriaHolder) in.readObject();
      downstreamNavigationCriteriaHolder = (NavigationCriteriaHolder) in.readObject();
   }

   /**
    * The accessors declare WTPropertyVetoException although the bodies only read or assign the
    * field. Callers must still catch or declare it.
    */
   public AssociationIdentifier getPath() throws WTPropertyVetoException {
      return path;
   }

   public void setPath(AssociationIdentifier path) throws WTPropertyVetoException {
      this.path = path;
   }

   public NavigationCriteriaHolder getUpstreamNavigationCriteriaHolder() throws WTPropertyVetoException {
      return upstreamNavigationCriteriaHolder;
   }

   public void setUpstreamNavigationCriteriaHolder(NavigationCriteriaHolder holder) throws WTPropertyVetoException {
      this.upstreamNavigationCriteriaHolder = holder;
   }

   public NavigationCriteriaHolder getActualNavigationCriteriaHolder() throws WTPropertyVetoException {
      return actualNavigationCriteriaHolder;
   }

   public void setActualNavigationCriteriaHolder(NavigationCriteriaHolder holder) throws WTPropertyVetoException {
      this.actualNavigationCriteriaHolder = holder;
   }

   public NavigationCriteriaHolder getDownstreamNavigationCriteriaHolder() throws WTPropertyVetoException {
      return downstreamNavigationCriteriaHolder;
   }

   public void setDownstreamNavigationCriteriaHolder(NavigationCriteriaHolder holder) throws WTPropertyVetoException {
      this.downstreamNavigationCriteriaHolder = holder;
   }
}
