// Stand-in for the platform's WTPart: a part iteration. It keeps its master (number, name), its
// version (control branch: label, view, variations), its iteration info (label, latest flag,
// predecessor), its check-out info, container, folder and a few part attributes; a copy for a new
// iteration or version keeps its soft type and soft attribute values.
package wt.part;

import java.util.Locale;

import wt.fc.ObjectReference;
import wt.folder.FolderingInfo;
import wt.inf.container.WTContainer;
import wt.inf.container.WTContainerRef;
import wt.vc.ControlBranch;
import wt.vc.IterationIdentifier;
import wt.vc.IterationInfo;
import wt.vc.VersionIdentifier;
import wt.vc.VersionInfo;
import wt.vc.views.Variation1;
import wt.vc.views.Variation2;
import wt.vc.views.View;
import wt.vc.views.ViewReference;
import wt.vc.wip.CheckoutInfo;

public class WTPart extends wt.fc.WTObject implements wt.enterprise.RevisionControlled, wt.vc.wip.Workable, wt.vc.views.ViewManageable,
      wt.option.ChoiceMappable, wt.inf.container.WTContained, wt.folder.Foldered, wt.admin.DomainAdministered,
      wt.identity.DisplayIdentification, wt.occurrence.UsesOccurrenceContext, wt.representation.Representable,
      wt.associativity.Associative {
   static {
      // version control stores masters and branches with the first iteration
      wt.vc.VersionControlHelper.service.getClass();
   }

   private WTPartMaster master;
   private ControlBranch branch;
   private IterationInfo iterationInfo = new IterationInfo(IterationIdentifier.first());
   private CheckoutInfo checkoutInfo = new CheckoutInfo();
   private WTContainerRef containerReference;
   private FolderingInfo folderingInfo;
   private Object domainRef;
   private Object genericType = wt.generic.GenericType.STANDARD;
   private boolean hidePartInStructure;
   private boolean locked;

   public WTPart() {
   }

   /** A new, unsaved part: a new master, version A, iteration 1, no view. */
   public static WTPart newWTPart(String number, String name) {
      return newWTPart(WTPartMaster.newWTPartMaster(number, name));
   }

   /** A new, unsaved first iteration of a new version A (no view) of the given master. */
   public static WTPart newWTPart(WTPartMaster master) {
      WTPart part = new WTPart();
      part.master = master;
      part.branch = new ControlBranch(master, VersionIdentifier.first());
      return part;
   }

   /**
    * An unsaved copy of this iteration for a new iteration or version: same master, version,
    * attributes, soft type and soft attribute values, same iteration label, checked in.
    */
   public WTPart copyForIteration() {
      WTPart copy = new WTPart();
      copy.master = master;
      copy.branch = branch;
      copy.iterationInfo = new IterationInfo(iterationInfo.getIdentifier());
      copy.containerReference = containerReference;
      copy.folderingInfo = folderingInfo;
      copy.domainRef = domainRef;
      copy.genericType = genericType;
      copy.hidePartInStructure = hidePartInStructure;
      copy.setSoftType(getSoftType());
      for (java.util.Map.Entry<String, Object> value : wt.iba.value.IBAValues.of(this).entrySet()) {
         wt.iba.value.IBAValues.set(copy, value.getKey(), value.getValue());
      }
      return copy;
   }

   public WTPartMaster getMaster() {
      return master;
   }

   public ObjectReference getMasterReference() {
      return ObjectReference.newObjectReference(master);
   }

   public String getNumber() {
      return master.getNumber();
   }

   public String getName() {
      return master.getName();
   }

   public void setName(String name) {
      master.setName(name);
   }

   public QuantityUnit getDefaultUnit() {
      return master.getDefaultUnit();
   }

   public boolean isPhantom() {
      return master.isPhantom();
   }

   public ControlBranch getBranch() {
      return branch;
   }

   public void setBranch(ControlBranch branch) {
      this.branch = branch;
   }

   public VersionInfo getVersionInfo() {
      return new VersionInfo(branch.getVersionIdentifier());
   }

   public VersionIdentifier getVersionIdentifier() {
      return branch.getVersionIdentifier();
   }

   /** Sets the version label of this (unsaved) part's version. */
   public void setVersion(String label) {
      branch.setVersionIdentifier(new VersionIdentifier(label));
   }

   public IterationInfo getIterationInfo() {
      return iterationInfo;
   }

   public IterationIdentifier getIterationIdentifier() {
      return iterationInfo.getIdentifier();
   }

   /** Sets the iteration label of this (unsaved) part. */
   public void setIteration(String label) {
      iterationInfo.setIdentifier(new IterationIdentifier(label));
   }

   public boolean isLatestIteration() {
      return iterationInfo.isLatest();
   }

   public ViewReference getView() {
      return branch.getView();
   }

   /** Assigns this part's version to the view. */
   public void setView(View view) {
      branch.setView(view);
   }

   public String getViewName() {
      return branch.getView() == null ? null : branch.getView().getName();
   }

   public Variation1 getVariation1() {
      return branch.getVariation1Value();
   }

   public void setVariation1(Variation1 variation1) {
      branch.setVariation1(variation1);
   }

   public Variation2 getVariation2() {
      return branch.getVariation2Value();
   }

   public void setVariation2(Variation2 variation2) {
      branch.setVariation2(variation2);
   }

   public CheckoutInfo getCheckoutInfo() {
      return checkoutInfo;
   }

   public WTContainerRef getContainerReference() {
      return containerReference;
   }

   public void setContainerReference(WTContainerRef containerReference) {
      this.containerReference = containerReference;
   }

   public WTContainer getContainer() {
      return containerReference == null ? null : containerReference.getContainer();
   }

   public String getFolderPath() {
      return folderingInfo == null ? null : folderingInfo.getFolder().getFolderPath();
   }

   public void setFolderingInfo(FolderingInfo folderingInfo) {
      this.folderingInfo = folderingInfo;
   }

   public Object getDomainRef() {
      return domainRef;
   }

   public void setDomainRef(Object domainRef) {
      this.domainRef = domainRef;
   }

   public Object getGenericType() {
      return genericType;
   }

   public void setGenericType(Object genericType) {
      this.genericType = genericType;
      if (master != null && genericType != null) {
         master.setGenericType(genericType.toString());
      }
   }

   public boolean getHidePartInStructure() {
      return hidePartInStructure;
   }

   public void setHidePartInStructure(boolean hidePartInStructure) {
      this.hidePartInStructure = hidePartInStructure;
   }

   public boolean isLocked() {
      return locked;
   }

   public void setLocked(boolean locked) {
      this.locked = locked;
   }

   public java.sql.Timestamp getModifyTimestamp() {
      return getPersistInfo().getUpdateStamp();
   }

   public DisplayIdentifierApi getDisplayIdentifier() {
      return new DisplayIdentifierApi() {
         public String getLocalizedMessage(Locale locale) {
            return getIdentity();
         }
      };
   }

   /** "number, name version.iteration (view)". */
   @Override
   public String getIdentity() {
      String view = getViewName();
      return getNumber() + ", " + getName() + " " + branch.getVersionIdentifier() + "." + iterationInfo.getIdentifier()
            + (view == null ? "" : " (" + view + ")");
   }
}
