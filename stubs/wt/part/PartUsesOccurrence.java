// Stand-in for the platform's PartUsesOccurrence: an occurrence of a part usage link: its
// identifier (kept by copies on later parent iterations), reference designator name, position
// (transform), build status, placeholder flag and context (the parent iteration).
package wt.part;

import java.util.concurrent.atomic.AtomicLong;

import javax.vecmath.Matrix4d;

import wt.fc.ObjectReference;
import wt.occurrence.OccurrenceableLink;
import wt.occurrence.UsesOccurrenceContext;

public class PartUsesOccurrence extends wt.fc.WTObject implements wt.occurrence.UsesOccurrence {
   private static final AtomicLong IDENTIFIERS = new AtomicLong(1000);
   private ObjectReference linkReference;
   private long usesOccurrenceIdentifier = IDENTIFIERS.incrementAndGet();
   private String name;
   private Matrix4d transform;
   private BuildStatus buildStatus;
   private boolean placeholder;
   private ObjectReference context;

   public PartUsesOccurrence() {
   }

   /** A new, unsaved occurrence of the link with a new identifier; its context is the link's parent. */
   public static PartUsesOccurrence newPartUsesOccurrence(WTPartUsageLink link) {
      PartUsesOccurrence occ = new PartUsesOccurrence();
      occ.setLink(link);
      occ.setContext(link.getUsedBy());
      return occ;
   }

   /** An unsaved copy of the occurrence: same identifier, link, name, position and context. */
   public static PartUsesOccurrence newPartUsesOccurrence(PartUsesOccurrence other) {
      PartUsesOccurrence occ = new PartUsesOccurrence();
      occ.linkReference = other.linkReference;
      occ.usesOccurrenceIdentifier = other.usesOccurrenceIdentifier;
      occ.name = other.name;
      occ.transform = other.transform == null ? null : new Matrix4d(other.transform);
      occ.buildStatus = other.buildStatus;
      occ.placeholder = other.placeholder;
      occ.context = other.context;
      return occ;
   }

   public OccurrenceableLink getLink() {
      return linkReference == null ? null : (OccurrenceableLink) linkReference.getObject();
   }

   public ObjectReference getLinkReference() {
      return linkReference;
   }

   public void setLink(WTPartUsageLink link) {
      linkReference = link == null ? null : ObjectReference.newObjectReference(link);
   }

   /** The "linkReference" role (set when a type instance save makes the occurrence); the context follows the link's parent. */
   public void setLinkReference(ObjectReference linkReference) {
      this.linkReference = linkReference;
      if (context == null && getLink() instanceof WTPartUsageLink) {
         setContext(((WTPartUsageLink) getLink()).getUsedBy());
      }
   }

   public long getUsesOccurrenceIdentifier() {
      return usesOccurrenceIdentifier;
   }

   public void setUsesOccurrenceIdentifier(long usesOccurrenceIdentifier) {
      this.usesOccurrenceIdentifier = usesOccurrenceIdentifier;
   }

   /** The occurrence's data is keyed by its identifier. */
   public String getUsesOccurrenceDataIdentifier() {
      return String.valueOf(usesOccurrenceIdentifier);
   }

   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }

   public UsesOccurrenceContext getContext() {
      return context == null ? null : (UsesOccurrenceContext) context.getObject();
   }

   public void setContext(WTPart part) {
      context = part == null ? null : ObjectReference.newObjectReference(part);
   }

   public boolean isHasTransform() {
      return transform != null;
   }

   /** The position; the identity when none is set. */
   public Matrix4d toMatrix4d() {
      Matrix4d m = new Matrix4d();
      if (transform == null) {
         m.setIdentity();
      } else {
         m.set(transform);
      }
      return m;
   }

   public void setTransform(Matrix4d transform) {
      this.transform = transform == null ? null : new Matrix4d(transform);
   }

   public BuildStatus getBuildStatus() {
      return buildStatus;
   }

   public void setBuildStatus(BuildStatus buildStatus) {
      this.buildStatus = buildStatus;
   }

   public boolean isPlaceholder() {
      return placeholder;
   }

   public void setPlaceholder(boolean placeholder) {
      this.placeholder = placeholder;
   }
}
