package com.lorlevik.core.foundation.associativity.common;

import com.lorlevik.core.command.common.bean.entity.AbstractEntityCommand;
import com.lorlevik.core.meta.common.AssociationIdentifier;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Command bean checking that an equivalence link backs a proposed occurrence link: the leaf part
 * of the downstream path must be equivalent to the leaf part of the upstream path. On success the
 * result is a type instance of the downstream path; otherwise the command fails.
 */
public class EquivalenceLinkExistsForOccurenceLink extends AbstractEntityCommand implements Externalizable {
   private static final String CLASSNAME = EquivalenceLinkExistsForOccurenceLink.class.getName();

   static final long serialVersionUID = 1L;
   /**
    * Written first and checked on read. Change it whenever the field layout changes.
    */
   public static final long EXTERNALIZATION_VERSION_UID = -2473867229034265775L;

   /**
    * The leaf part of this path must have an equivalence link to the leaf part of downstreamPath,
    * or the command fails.
    */
   private AssociationIdentifier upstreamPath;
   /**
    * On success the result is a type instance of this path.
    */
   private AssociationIdentifier downstreamPath;

   public EquivalenceLinkExistsForOccurenceLink() {
   }

   @Override
   public void writeExternal(ObjectOutput out) throws IOException {
      // The stamp precedes the superclass state so that a stream of another layout is rejected
      // before anything else is read.
      out.writeLong(EXTERNALIZATION_VERSION_UID);
      super.writeExternal(out);
      // The two paths must be read back in this order, upstream first.
      out.writeObject(upstreamPath);
      out.writeObject(downstreamPath);
   }

   @Override
   public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
      long version = in.readLong();
      // A mismatch stops the read before either path is set.
      if (version != EXTERNALIZATION_VERSION_UID) {
         throw new InvalidClassException(CLASSNAME, "Local class not compatible: stream classdesc externalizationVersionUID="
               + version + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
      }
      super.readExternal(in);
      upstreamPath = (AssociationIdentifier) in.readObject();
      downstreamPath = (AssociationIdentifier) in.readObject();
   }

   public AssociationIdentifier getUpstreamPath() {
      return upstreamPath;
   }

   public void setUpstreamPath(AssociationIdentifier upstreamPath) {
      this.upstreamPath = upstreamPath;
   }

   public AssociationIdentifier getDownstreamPath() {
      return downstreamPath;
   }

   public void setDownstreamPath(AssociationIdentifier downstreamPath) {
      this.downstreamPath = downstreamPath;
   }
}
