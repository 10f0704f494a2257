/*
 * Runs the service from start to finish in main. It starts the service, creates the Design and
 * Manufacturing views, builds a parent-child BOM in Design and branches both parts into
 * Manufacturing. It then loads one equivalence link from a Hashtable row and queries it through
 * the service, a GetEquivalenceLinkCommand and a remote worker, printing each result. Each step
 * uses objects made by earlier steps, so the order matters: the link can only be loaded once the
 * Design part and its Manufacturing branch both exist.
 */
package wt.associativity;

import java.util.Hashtable;
import java.util.Vector;

import com.lorlevik.core.foundation.associativity.common.GetEquivalenceLinkCommand;
import com.lorlevik.core.foundation.filter.common.NavigationCriteriaHolder;
import com.lorlevik.core.meta.common.RemoteWorkerHandler;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;
import com.lorlevik.core.meta.container.common.AttributeContainerSpec;
import com.lorlevik.core.meta.server.TypeIdentifierUtility;
import com.lorlevik.core.meta.type.common.TypeInstance;

import wt.fc.ObjectReference;
import wt.fc.PersistenceHelper;
import wt.filter.NavigationCriteria;
import wt.part.WTPart;
import wt.part.WTPartStandardConfigSpec;
import wt.part.WTPartUsageLink;
import wt.vc.views.View;
import wt.vc.views.ViewHelper;

/** Does the host's part: starts the service, makes a small BOM on each side, loads, asks. */
public class StartExample {
   public static void main(String[] args) throws Exception {
      BomService service = WTAssociativityHelper.service; // ServiceFactory creates and starts it
      System.out.println("service: " + service.getClass().getName());

      View design = ViewHelper.service.addView("Design", null);
      // Manufacturing is created with Design as its parent view.
      View manufacturing = ViewHelper.service.addView("Manufacturing", design);
      WTPart parent = part("P-100", design), child = part("C-200", design);
      // The usage link points at the child's master, not at its iteration.
      PersistenceHelper.manager.save(WTPartUsageLink.newWTPartUsageLink(parent, child.getMaster()));
      // Branching into Manufacturing copies the parent's usage link, which the navigate call
      // printed below shows; the two trailing arguments are null.
      WTPart downParent = (WTPart) ViewHelper.service.newBranchForViewAndVariations(parent, "Manufacturing", null, null);
      WTPart downChild = (WTPart) ViewHelper.service.newBranchForViewAndVariations(child, "Manufacturing", null, null);
      System.out.println("upstream BOM: " + parent + " uses " + child);
      System.out.println("downstream BOM: " + downParent + " uses " + PersistenceHelper.manager.navigate(downParent, "uses", WTPartUsageLink.class).nextElement()
            + " (usage copied by the branch), child branch " + downChild);

      Hashtable row = new Hashtable(); // the loader takes the child (upstream) first
      // Both numbers are P-100, so the Design parent is linked to its own Manufacturing branch;
      // the context keys name the view on each side.
      row.put("childNumber", "P-100");
      row.put("childView", "Design");
      row.put("parentNumber", "P-100");
      row.put("parentView", "Manufacturing");
      row.put("upstreamContext", "Design");
      row.put("downstreamContext", "Manufacturing");
      row.put("description", "loaded by StartExample");
      // The loader's other two arguments are an empty Hashtable and an empty Vector.
      System.out.println("loaded: " + LoadAssociativityLinks.createEquivalenceLink(row, new Hashtable(), new Vector()));

      System.out.println("downstream equivalent of " + parent + ": " + service.findDownstreamEquivalent(parent).nextElement());
      // One status per reference, in the order given: status[0] is for parent and status[1] for
      // child.
      int[] status = service.getDownstreamEquivalentStatus(new ObjectReference[] { ObjectReference.newObjectReference(parent),
            ObjectReference.newObjectReference(child) }, null, latestIn(design), latestIn(manufacturing), null);
      System.out.println("status (" + BomService.UPDATED_EQUIVALENT + " = updated, " + BomService.NO_EQUIVALENT + " = none): "
            + status[0] + " for " + parent + ", " + status[1] + " for " + child);

      // The command takes source part identifiers, criteria on the Manufacturing view, process
      // type -1 and an empty attribute filter. execute returns the filled command, so cmd must be
      // reassigned before its results are read.
      GetEquivalenceLinkCommand cmd = new GetEquivalenceLinkCommand();
      cmd.setSourcePartTIIs(new TypeInstanceIdentifier[] { TypeIdentifierUtility.getTypeInstanceIdentifier(parent) });
      NavigationCriteria nc = NavigationCriteria.newNavigationCriteria();
      nc.setConfigSpecs(java.util.Collections.singletonList(WTPartStandardConfigSpec.newWTPartStandardConfigSpec(manufacturing)));
      cmd.setNavigationCriteriaHolder(new NavigationCriteriaHolder(nc));
      cmd.setProcessType(-1);
      cmd.setFilter(new AttributeContainerSpec());
      cmd = (GetEquivalenceLinkCommand) cmd.execute();
      for (TypeInstance ti : cmd.getEquivalentResults()) {
         // Each result's identifier resolves back to the stored EquivalenceLink.
         EquivalenceLink link = (EquivalenceLink) TypeIdentifierUtility.getObject(ti.getIdentifier());
         System.out.println("GetEquivalenceLinkCommand: " + link.getUpstream() + " -> " + link.getDownstream() + " \"" + link.getDescription() + "\"");
      }

      // This worker is called with a null argument map.
      Object views = RemoteWorkerHandler.handleRemoteWorker(
            "com.lorlevik.core.foundation.associativity.server.impl.GetAllViewsCreatedRemoteWorker", null);
      System.out.println("GetAllViewsCreatedRemoteWorker: " + views);
   }

   /**
    * The view is set before saving, and the saved object is returned.
    */
   private static WTPart part(String number, View view) throws Exception {
      WTPart part = WTPart.newWTPart(number, "Part " + number);
      part.setView(view);
      return (WTPart) PersistenceHelper.manager.save(part);
   }

   /**
    * Wraps a standard config spec on the view in the holder that the status call expects.
    */
   private static NCServerHolder latestIn(View view) {
      return NCServerHolder.makeForConfigSpec(WTPartStandardConfigSpec.newWTPartStandardConfigSpec(view));
   }
}
