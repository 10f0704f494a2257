/*
 * Carries a consumption status query between client and server: the caller sets the sources, the
 * navigation criteria and the direction flags, and the server fills the results matrix. The bean
 * crosses the wire through writeExternal and readExternal, which must write and read the same
 * fields in the same order after the version stamp. Adding a field therefore means changing both
 * methods and the stamp together.
 */
package com.lorlevik.core.foundation.associativity.common;

import com.lorlevik.core.command.common.bean.entity.AbstractEntityCommand;
import com.lorlevik.core.foundation.filter.common.NavigationCriteriaHolder;
import com.lorlevik.core.meta.common.AssociationIdentifier;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Command bean that computes the consumption status of paths. The sources are the paths; the
 * upstream and downstream flags choose which rows are computed. The results hold row 0 for the
 * upstream status and row 1 for the downstream status, one entry per source, with the status
 * codes of BomService. The result type instance is the command's source.
 */
public class GetConsumptionStatusCommand extends AbstractEntityCommand implements Externalizable {
   private static final String CLASSNAME = GetConsumptionStatusCommand.class.getName();

   /**
    * Java serialization still compares this value, so field layout changes are caught by the
    * separate externalization stamp instead.
    */
   static final long serialVersionUID = 1L;
   /**
    * Written first and checked on read. Change it whenever the field layout changes.
    */
   public static final long EXTERNALIZATION_VERSION_UID = 3863941418158770317L;

   private AssociationIdentifier[] sources;
   private NavigationCriteriaHolder upstreamNavigationCriteriaHolder;
   private NavigationCriteriaHolder downstreamNavigationCriteriaHolder;
   private boolean upstream;
   private boolean downstream;
   /**
    * With three sources, results[0][2] holds the upstream status of the third source and
    * results[1][2] its downstream status.
    */
   private int[][] results;

   public GetConsumptionStatusCommand() {
   }

   @Override
   public void writeExternal(ObjectOutput out) throws IOException {
      // The stamp goes first so readExternal can reject an incompatible stream before it reads any
      // field.
      out.writeLong(EXTERNALIZATION_VERSION_UID);
      // Superclass state comes before this class's fields, and readExternal reads it at the same
      // point.
      super.writeExternal(out);
      out.writeObject(sources);
      out.writeObject(upstreamNavigationCriteriaHolder);
      out.writeObject(downstreamNavigationCriteriaHolder);
      // The flags are primitives, so they must be read back with readBoolean at exactly this
      // position.
      out.writeBoolean(upstream);
      out.writeBoolean(downstream);
      // Written as an object, so a null matrix (nothing computed yet) round-trips as null.
      out.writeObject(results);
   }

   @Override
   public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
      long version = in.readLong();
      // A mismatch throws before super.readExternal, leaving every field of this instance
      // untouched.
      if (version != EXTERNALIZATION_VERSION_UID) {
         throw new InvalidClassException(CLASSNAME, "Local class not compatible: stream classdesc externalizationVersionUID="
               + version + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
      }
      super.readExternal(in);
      sources = (AssociationIdentifier[]) in.readObject();
      upstreamNavigationCriteriaHolder = (NavigationCriteriaHolder) in.readObject();
      downstreamNavigationCriteriaHolder = (NavigationCriteriaHolder) in.readObject();
      upstream = in.readBoolean();
      downstream = in.readBoolean();
      // If the stream holds anything other than an int[][] here, the cast throws
      // ClassCastException.
      results = (int[][]) in.readObject();
   }

   public AssociationIdentifier[] getSources() {
      return sources;
   }

   public void setSources(AssociationIdentifier[] sources) {
      this.sources = sources;
   }

   public NavigationCriteriaHolder getUpstreamNavigationCriteriaHolder() {
      return upstreamNavigationCriteriaHolder;
   }

   public void setUpstreamNavigationCriteriaHolder(NavigationCriteriaHolder holder) {
      this.upstreamNavigationCriteriaHolder = holder;
   }

   public NavigationCriteriaHolder getDownstreamNavigationCriteriaHolder() {
      return downstreamNavigationCriteriaHolder;
   }

   public void setDownstreamNavigationCriteriaHolder(NavigationCriteriaHolder holder) {
      this.downstreamNavigationCriteriaHolder = holder;
   }

   public boolean isUpstream() {
      return upstream;
   }

   public void setUpstream(boolean upstream) {
      this.upstream = upstream;
   }

   public boolean isDownstream() {
      return downstream;
   }

   public void setDownstream(boolean downstream) {
      this.downstream = downstream;
   }

   /**
    * Returns the array itself, so a caller that changes its entries changes this command's state.
    */
   public int[][] getResults() {
      return results;
   }

   public void setResults(int[][] results) {
      this.results = results;
   }
}
