/*
 * Expands each parent structure node upstream: it finds the parents' equivalence links under the
 * current navigation criteria, takes the upstream object of each link, and turns the objects
 * described by those upstreams into new child elements. The command supplies the parent elements,
 * the structure definition and a shared map of type instances. That map gains one synthetic type
 * instance per merged association path and keeps it for later expansions. Each new child is tied
 * to its parent through a link element that is also recorded in the parent's downstream links. The
 * method returns the children, or null when no equivalence links are found.
 */
package com.lorlevik.core.foundation.associativity.server.impl;

import com.lorlevik.core.command.common.CommandException;
import com.lorlevik.core.command.server.delegate.ServerCommandDelegateUtility;
import com.lorlevik.core.foundation.associativity.common.AssociativityHelper;
import com.lorlevik.core.foundation.associativity.common.PathAssistanceHelper;
import com.lorlevik.core.foundation.filter.common.NavigationCriteriaHolder;
import com.lorlevik.core.foundation.filter.server.NavigationCriteriaHolderServerHelper;
import com.lorlevik.core.foundation.struct.common.ExpandSpecificStructureCommand;
import com.lorlevik.core.foundation.struct.common.StructureDefinition;
import com.lorlevik.core.foundation.struct.common.element.IteratedLinkElement;
import com.lorlevik.core.foundation.struct.common.element.IteratedStructureObjectElement;
import com.lorlevik.core.foundation.struct.common.element.LinkedObjectElement;
import com.lorlevik.core.foundation.struct.common.element.MasteredStructureElement;
import com.lorlevik.core.foundation.struct.common.element.ObjectElement;
import com.lorlevik.core.foundation.struct.common.element.StructureElement;
import com.lorlevik.core.meta.common.AssociationIdentifier;
import com.lorlevik.core.meta.common.MetaDataHelper;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;
import com.lorlevik.core.meta.server.TypeIdentifierUtility;
import com.lorlevik.core.meta.type.common.TypeInstance;
import com.lorlevik.core.meta.type.common.TypeInstanceFactory;
import com.lorlevik.windchill.baseserver.util.TypeFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import wt.associativity.EquivalenceLink;
import wt.associativity.IteratedNavigationCriteriaHelper;
import wt.associativity.NCServerHolder;
import wt.associativity.WTAssociativityHelper;
import wt.epm.EPMDocument;
import wt.epm.structure.EPMDescribeLink;
import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.QueryResult;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTKeyedHashMap;
import wt.fc.collections.WTKeyedMap;
import wt.fc.collections.WTList;
import wt.method.MethodContext;
import wt.part.WTPart;
import wt.util.WTException;
import wt.vc.Iterated;
import wt.vc.struct.IteratedDescribeLink;
import wt.vc.struct.StructHelper;
import wt.vc.views.ViewReference;

/**
 * Relies on the inherited navigateDescribeLinks, isLinkCompatible, isActualChildCompatible and
 * initializeStructureElement; doSpecificExpand is the one method overridden here.
 */
public class ExpandUpstreamEPMDescribeLinkStructureCommonCommandDelegate extends com.lorlevik.core.foundation.associativity.server.impl.ExpandEPMDescribeLinkStructureCommonCommandDelegate {
  @Override
  protected List<ObjectElement> doSpecificExpand(ExpandSpecificStructureCommand command) throws CommandException {

    List<ObjectElement> childList = new ArrayList<ObjectElement>();
    // The command context is optional; when it is absent or holds no criteria holder, an empty
    // holder is used below.
    Properties cxt = (Properties) MethodContext.getContext().get("commandContext");
    try {
      StructureDefinition sd = (StructureDefinition) command.getStructureDefinition();
      Map objectTIByTII = command.getObjectTIByTII();
      ObjectElement[] parentNodes = command.getResultObjectElement();
      WTArrayList masterList = new WTArrayList();
      WTArrayList upstreamList = new WTArrayList();
      TypeInstanceIdentifier[] masterTIIs = new TypeInstanceIdentifier[parentNodes.length];
      // Records each parent's identifier in parent order, so masterTIIs, the reference array and
      // the per-parent query results all share index i. A parent that is not a StructureElement
      // fails the cast and is reported as a CommandException.
      for (int i = 0; i < parentNodes.length; i++) {
        StructureElement structureElement = (StructureElement) parentNodes[i];
        TypeInstance typeInstance = structureElement.getObjectTypeInstance();
        TypeInstanceIdentifier tii = (TypeInstanceIdentifier) typeInstance.getIdentifier();
        masterTIIs[i] = tii;
        // Refreshes each parent to its persisted iteration; later code reads only the list's size,
        // as the outer loop bound.
        Iterated iterated = (Iterated) ServerCommandDelegateUtility.refresh(tii);
        masterList.add(iterated);
      }
      NCServerHolder holder = null;
      // Uses the main tree's navigation criteria when the caller stored them in the context,
      // otherwise a holder built with null arguments.
      if (cxt != null && cxt.containsKey("MAIN_TREE_NAVIGATION_CRITERIA_HOLDER")) {
        NavigationCriteriaHolder ncH = (NavigationCriteriaHolder) cxt.get("MAIN_TREE_NAVIGATION_CRITERIA_HOLDER");
        holder = NavigationCriteriaHolderServerHelper.getNCServerHolder(ncH);
      } else {
        holder = new NCServerHolder(null, null);
      }
      WTCollection equivCol = new WTArrayList();

      // Every parent is filtered against the same expansion criteria views
      ViewReference[] ncViewRefs = WTAssociativityHelper.convertViewsToViewReferences(
          IteratedNavigationCriteriaHelper.service.getExpansionCriteriaViews(holder));
      ObjectReference[] masterRefsArray = TypeIdentifierUtility.getObjectReferences(masterTIIs);
      ViewReference[][] ncViewsArray = null;
      // Gives every parent the same row of views: with 3 parents and 2 views the result is a 3 by
      // 2 matrix of identical rows. With no parents or no views the matrix stays null.
      if (masterRefsArray != null && masterRefsArray.length > 0 && ncViewRefs != null && ncViewRefs.length > 0) {
        ncViewsArray = new ViewReference[masterRefsArray.length][ncViewRefs.length];
        for (int i = 0; i < masterRefsArray.length; i++) {
          for (int ii = 0; ii < ncViewRefs.length; ii++) {
            ncViewsArray[i][ii] = ncViewRefs[ii];
          }
        }
      }
      // Yields one result per parent reference, filtered by the type filter built from WTPart; the
      // next line converts the references to persistables.
      QueryResult[] qr_debug = WTAssociativityHelper.service.findAndFilterEquivalent(masterRefsArray, holder, null,
                                                                                     ncViewsArray, false, 0, false,
                                                                                     false,
                                                                                     TypeFilter.includeAll(new Class[]{WTPart.class}));
      QueryResult[] qr = WTAssociativityHelper.convertObjectReferenceToPersistableQueryResult(qr_debug);
      // Pools the links of all parents so their upstreams can be navigated in one batch.
      for (QueryResult q : qr) {
        equivCol.addAll(q);
      }
      // When no parent has an equivalence link, the method returns null rather than an empty list.
      if (equivCol.isEmpty()) {
        return null;
      }
      Iterator<?> iter = equivCol.persistableIterator();
      while (iter.hasNext()) {
        EquivalenceLink eq = (EquivalenceLink) iter.next();
        Iterated upstream = eq.getUpstream();

        upstreamList.add(upstream);
      }

      // Stored describe links of every upstream, keyed by upstream; the loop below reuses one of
      // these for a child before building a new link.
      WTKeyedMap ret = StructHelper.service.navigateDescribedBys(upstreamList, IteratedDescribeLink.class, false);

      // Sized at twice the parent count. navigateDescribeLinks fills it, and the loop below reads
      // each entry as a WTCollection of described objects keyed by an upstream object.
      WTKeyedMap navMap = new WTKeyedHashMap(2 * masterList.size());
      navigateDescribeLinks(command, upstreamList, navMap);
      // Each parent is paired with the upstreams of its own equivalence links, and each element is
      // keyed on its own link and upstream.
      for (int i = 0; i < masterList.size(); i++) {
        // qr[i] is read as the equivalence links of parentNodes[i], so this pairing depends on the
        // query keeping the parent order.
        WTArrayList equivList = new WTArrayList(qr[i]);
        for (int j = 0; j < equivList.size(); j++) {
          EquivalenceLink eq = (EquivalenceLink) equivList.getPersistable(j);
          TypeInstanceIdentifier antiAgreegationTII = TypeIdentifierUtility.getTypeInstanceIdentifier(eq);
          TypeInstanceIdentifier upstreamTII = TypeIdentifierUtility.getTypeInstanceIdentifier(eq.getUpstream());
          if (navMap.get(eq.getUpstream()) != null) {
            Iterated master = eq.getUpstream();
            Persistable masters[] = ((WTCollection) navMap.get(master)).toArray(new Persistable[0]);
            // Indexes the upstream's stored links by the object they describe, so each child finds
            // its link in one lookup; a later link for the same object replaces an earlier one.
            Map<Object, IteratedDescribeLink> linksByDescribed = new HashMap<Object, IteratedDescribeLink>();
            WTList flinks = (WTList) ret.get(master);
            if (flinks != null) {
              flinks.inflate();
              Iterator<?> fitt = flinks.persistableIterator();
              while (fitt.hasNext()) {
                IteratedDescribeLink fl = (IteratedDescribeLink) fitt.next();
                linksByDescribed.put(fl.getDescribedBy(), fl);
              }
            }
            for (int k = 0; k < masters.length; k++) {
              Persistable child = masters[k];
              if (child instanceof Iterated) {
                Persistable link = linksByDescribed.get(child);
                // With no stored link, a WTPart upstream gets a new EPMDescribeLink to the child,
                // which must then be an EPMDocument or the cast fails. Any other upstream goes
                // through newUpstreamEPMDocumentDescribeLink.
                if (link == null) {
                  if (master instanceof WTPart) {
                    link = EPMDescribeLink.newEPMDescribeLink((WTPart) master, (EPMDocument) child);
                  } else {
                    link = newUpstreamEPMDocumentDescribeLink(master, child);
                  }
                }
                if (i == -1
                    || !isLinkCompatible((link), sd)) {
                  continue;
                }
                if (isLinkCompatible(link, sd) && isActualChildCompatible(child, sd)) {
                  // Create a link element
                  TypeInstanceIdentifier describeLinkTII = TypeIdentifierUtility.getTypeInstanceIdentifier(link);
                  IteratedLinkElement ile = new IteratedLinkElement();
                  MasteredStructureElement mse = new MasteredStructureElement();
                  IteratedStructureObjectElement se = new IteratedStructureObjectElement();
                  initializeStructureElement(se, objectTIByTII, child);
                  initializeStructureElement(mse, objectTIByTII, ((Iterated) child).getMaster());
                  initializeStructureElement(ile, objectTIByTII, link);
                  // The element's path runs from the equivalence link to its upstream, then from
                  // that upstream to the describe link: for link E, upstream U and describe link L
                  // the merged identifier covers E to U to L.
                  AssociationIdentifier newATI = MetaDataHelper.buildNewAssociationIdentifier(
                      AssociativityHelper.UPSTREAM_EQUIVALENCE_TO_PART_ATI,
                      antiAgreegationTII, upstreamTII);
                  AssociationIdentifier extendedATI = MetaDataHelper.buildNewAssociationIdentifier(
                      AssociativityHelper.PART_TO_EPM_DESCRIBE_ATI, upstreamTII, describeLinkTII);
                  newATI = PathAssistanceHelper.merge(newATI, extendedATI);
                  // the link element
                  TypeInstance fakeTypeInstance = (TypeInstance) objectTIByTII.get(newATI);
                  if (fakeTypeInstance == null) {
                    fakeTypeInstance = TypeInstanceFactory.newTypeInstance(newATI);
                    fakeTypeInstance.replace((TypeInstanceIdentifier) fakeTypeInstance.getIdentifier(), newATI);
                    fakeTypeInstance.clearReplacements();
                    objectTIByTII.put(newATI, fakeTypeInstance);

                  }
                  // Places the link element between the parent node and the new child, using the
                  // structure definition's association identifiers for each side.
                  ile.setObjectTypeInstance(fakeTypeInstance);
                  ile.setChildElement(se);
                  ile.setChildElementATI(sd.getAssociationToActualChildATI());
                  ile.setParentElement(parentNodes[i]);
                  ile.setParentElementATI(sd.getAssociationToParentATI());
                  // Set the mse and its association ATI in the se's "possible" ite link.
                  se.setMasterElement(mse);
                  se.setMasterElementATI(sd.getIterationToMasterATI());
                  // Set the ile and its association ATI in the se's "possible" ite link.
                  se.setUpstreamLink(ile);
                  se.setUpstreamLinkATI(sd.getChildToAssociationATI());
                  se.setUpsteamStructureDefinition(sd);
                  // Add the link element to the list of the expanded elements set related to
                  // this parent, to be passed to the caller on return.
                  childList.add(se);
                  // Accessing existing downstream links set
                  if (((LinkedObjectElement) parentNodes[i]).getDownstreamLinks() == null) {
                    ((LinkedObjectElement) parentNodes[i]).setDownstreamLinks(new HashSet<Object>());

                  }
                  // Accessing existing downstream link element by structure definition map
                  if (((LinkedObjectElement) parentNodes[i]).getDownstreamStructureDefinitionsByLinkElement() == null) {
                    ((LinkedObjectElement) parentNodes[i]).setDownstreamStructureDefinitionsByLinkElement(new HashMap<Object, Object>());
                  }
                  ((LinkedObjectElement) parentNodes[i]).getDownstreamLinks().add(ile);

                  ((LinkedObjectElement) parentNodes[i]).getDownstreamStructureDefinitionsByLinkElement().put(ile, sd);


                }
              }
            }

          }
        }

      }
    } catch (Exception e) {
      // Any failure, including a failed cast of a parent, child or link, is printed and then
      // rethrown wrapped in a CommandException.
      e.printStackTrace();
      throw new CommandException(e);
    }
    // Empty when equivalence links existed but none of their described objects passed the
    // compatibility checks.
    return childList;
  }

  /**
   * Called only for an upstream that is not a WTPart and has no stored link to the child; it is
   * protected so a subclass can supply such a link.
   */
  protected IteratedDescribeLink newUpstreamEPMDocumentDescribeLink(Iterated part, Persistable epmdoc)
      throws WTException {
    //Not implemented
    return null;
  }
}
