package wt.associativity;

import java.util.Collections;

import com.lorlevik.core.foundation.filter.common.NavigationCriteriaHolder;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;
import com.lorlevik.core.meta.server.TypeIdentifierUtility;

import wt.fc.PersistenceHelper;
import wt.fc.StandardPersistenceManager;
import wt.method.MethodContext;
import wt.part.WTPart;
import wt.part.WTPartUsageLink;
import wt.util.WTException;
import wt.vc.config.ViewConfigSpec;
import wt.vc.views.View;
import wt.vc.views.ViewHelper;

/**
 * Test data in the stand-in host: a Design view with a Manufacturing child view, parts, usage
 * links and equivalence links, in a store emptied for each test. Like the host, it starts the
 * service (and so its listeners) before any data is stored.
 */
public class BomFixture {
   public final View design;
   public final View manufacturing;

   public BomFixture() throws WTException {
      // Reading the field loads WTAssociativityHelper and so starts the service; it must happen
      // before the store is cleared and any data is saved, or the listeners would miss the first
      // stores.
      WTAssociativityHelper.service.getClass();
      // Every test starts from an empty store.
      StandardPersistenceManager.getStore().clear();
      // Drops values left in the method context by an earlier test, such as the navigation
      // criteria holders ConsumptionLinkTest puts there.
      MethodContext.reset();
      // Design is added first because Manufacturing names it as its parent view.
      design = ViewHelper.service.addView("Design", null);
      manufacturing = ViewHelper.service.addView("Manufacturing", design);
   }

   /** A stored part iteration in the view. */
   public WTPart part(String number, View view) throws WTException {
      WTPart part = WTPart.newWTPart(number, "Part " + number);
      part.setView(view);
      return (WTPart) PersistenceHelper.manager.save(part);
   }

   /** A stored downstream part: the upstream part's master branched into the Manufacturing view. */
   public WTPart downstreamOf(WTPart upstream) throws WTException {
      // No variations: the downstream part sits in Manufacturing under the upstream part's master.
      return (WTPart) ViewHelper.service.newBranchForViewAndVariations(upstream, manufacturing.getName(), null, null);
   }

   /**
    * A stored usage link from the parent iteration to the child's master, not to a child
    * iteration.
    */
   public WTPartUsageLink uses(WTPart parent, WTPart child) throws WTException {
      return (WTPartUsageLink) PersistenceHelper.manager.save(WTPartUsageLink.newWTPartUsageLink(parent, child.getMaster()));
   }

   /** A stored usage link with a component id and a quantity in the child's default unit. */
   public WTPartUsageLink uses(WTPart parent, WTPart child, String componentId, double amount) throws WTException {
      WTPartUsageLink link = WTPartUsageLink.newWTPartUsageLink(parent, child.getMaster());
      link.setComponentId(componentId);
      link.setQuantity(wt.part.Quantity.newQuantity(amount, child.getDefaultUnit()));
      return (WTPartUsageLink) PersistenceHelper.manager.save(link);
   }

   /** A stored occurrence (reference designator name) of the usage link, in its parent iteration. */
   public wt.part.PartUsesOccurrence occurrence(WTPartUsageLink link, String name) throws WTException {
      wt.part.PartUsesOccurrence occurrence = wt.part.PartUsesOccurrence.newPartUsesOccurrence(link);
      occurrence.setName(name);
      return (wt.part.PartUsesOccurrence) PersistenceHelper.manager.save(occurrence);
   }

   /** A stored equivalence link between the parts, in the Design and Manufacturing contexts. */
   public EquivalenceLink link(WTPart upstream, WTPart downstream) throws Exception {
      EquivalenceLink link = EquivalenceLink.newEquivalenceLink(upstream, downstream);
      link.setUpstreamContext(design);
      link.setDownstreamContext(manufacturing);
      return (EquivalenceLink) PersistenceHelper.manager.save(link);
   }

   /** The type instance identifier of an object. */
   public static TypeInstanceIdentifier tii(Object object) {
      return TypeIdentifierUtility.getTypeInstanceIdentifier(object);
   }

   /** Navigation criteria picking the latest iteration in the view, else in its parent views. */
   public static NavigationCriteriaHolder criteriaFor(View view) throws Exception {
      ViewConfigSpec spec = ViewConfigSpec.newViewConfigSpec(view);
      // With parents included, criteria for Manufacturing also find parts that exist only in
      // Design.
      spec.setParentIncluded(true);
      wt.filter.NavigationCriteria nc = wt.filter.NavigationCriteria.newNavigationCriteria();
      nc.setConfigSpecs(Collections.singletonList(spec));
      return new NavigationCriteriaHolder(nc);
   }
}
