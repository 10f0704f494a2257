/*
 * Expands each parent structure node upstream to the documents described by the parts it is
 * equivalent to. The equivalence query runs only when the structure definition's association type
 * descends from the object-to-object link type. It collects the upstream of each equivalence link,
 * then looks up both the documents those upstreams describe and their stored WTPartDescribeLinks.
 * Each document reached through a compatible link becomes a child element, joined to its parent by
 * a link element that is also recorded in the parent's downstream links. The method returns the
 * children, or null when there are no equivalence links or the association type does not match.
 */
package com.lorlevik.core.foundation.associativity.server.impl;

import com.lorlevik.core.command.common.CommandException;
import com.lorlevik.core.command.server.delegate.ServerCommandDelegateUtility;
import com.lorlevik.core.foundation.associativity.common.AssociativityHelper;
import com.lorlevik.core.foundation.associativity.common.ExpandUpstreamWTPartDescribeLinkStructureCommand;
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
import com.lorlevik.core.foundation.struct.server.ExpandSpecificStructureCommandDelegate;
import com.lorlevik.core.meta.common.AssociationIdentifier;
import com.lorlevik.core.meta.common.MetaDataHelper;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;
import com.lorlevik.core.meta.server.TypeIdentifierUtility;
import com.lorlevik.core.meta.type.common.TypeInstance;
import com.lorlevik.core.meta.type.common.TypeInstanceFactory;
import com.lorlevik.windchill.baseserver.util.TypeFilter;

import java.util.ArrayList;
import java.util.Arrays;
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
import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.QueryResult;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTKeyedMap;
import wt.fc.collections.WTList;
import wt.method.MethodContext;
import wt.part.PartDocHelper;
import wt.part.WTPart;
import wt.part.WTPartDescribeLink;
import wt.vc.Iterated;
import wt.vc.struct.StructHelper;
import wt.vc.views.ViewReference;

/**
 * Inherits isLinkCompatible, isActualChildCompatible and initializeStructureElement from the
 * generic specific-structure delegate; doSpecificExpand is the one method it overrides.
 */
public class ExpandUpstreamWTPartDescribeLinkStructureCommandDelegate extends ExpandSpecificStructureCommandDelegate {
  @Override
  protected List<ObjectElement> doSpecificExpand(ExpandSpecificStructureCommand command) throws CommandException {

    ExpandUpstreamWTPartDescribeLinkStructureCommand upstreamCommand = null;
    // The command must be an ExpandUpstreamWTPartDescribeLinkStructureCommand. Any other type
    // fails here, before the try block, so the ClassCastException is not wrapped in a
    // CommandException.
    upstreamCommand = (ExpandUpstreamWTPartDescribeLinkStructureCommand) command;

    List<ObjectElement> childList = new ArrayList<ObjectElement>();
    // The command context is optional; without it, or without a criteria holder in it, an empty
    // holder is used below.
    Properties cxt = (Properties) MethodContext.getContext().get("commandContext");
    try {
      StructureDefinition sd = (StructureDefinition) upstreamCommand.getStructureDefinition();
      Map objectTIByTII = upstreamCommand.getObjectTIByTII();
      ObjectElement[] parentNodes = upstreamCommand.getResultObjectElement();
      TypeInstanceIdentifier[] masterTIIs = new TypeInstanceIdentifier[parentNodes.length];
      // Collects the parents' identifiers in parent order; the reference array and the per-parent
      // results below keep the same index.
      for (int i = 0; i < parentNodes.length; i++) {
        StructureElement structureElement = (StructureElement) parentNodes[i];
        TypeInstance typeInstance = structureElement.getObjectTypeInstance();
        TypeInstanceIdentifier tii = (TypeInstanceIdentifier) typeInstance.getIdentifier();
        masterTIIs[i] = tii;
      }
      // Refreshes all parents in one call. Later code reads only masterList's size, as the outer
      // loop bound.
      Persistable[] masters = ServerCommandDelegateUtility.refresh(masterTIIs);
      WTArrayList masterList = new WTArrayList(Arrays.asList(masters));
      WTCollection equivCol = null;
      QueryResult[] qr = null;
      WTArrayList upstreamList = new WTArrayList();
      // For any other association type, equivCol and qr stay null and the method returns null
      // below.
      if (sd.getAssociationTypeId().isDescendedFrom(AssociativityHelper.OBJECT_OBJECT_LINK_TYPE_ID)) {
        NCServerHolder holder = null;
        // Uses the main tree's navigation criteria when the caller stored them in the context,
        // otherwise a holder built with null arguments.
        if (cxt != null && cxt.containsKey("MAIN_TREE_NAVIGATION_CRITERIA_HOLDER")) {
          NavigationCriteriaHolder ncH = (NavigationCriteriaHolder) cxt.get("MAIN_TREE_NAVIGATION_CRITERIA_HOLDER");
          holder = NavigationCriteriaHolderServerHelper.getNCServerHolder(ncH);
        } else {
          holder = new NCServerHolder(null, null);
        }
        equivCol = new WTArrayList();

        // Every parent is filtered against the same expansion criteria views
        ViewReference[] ncViewRefs = WTAssociativityHelper.convertViewsToViewReferences(
            IteratedNavigationCriteriaHelper.service.getExpansionCriteriaViews(holder));
        ObjectReference[] masterRefsArray = TypeIdentifierUtility.getObjectReferences(masterTIIs);
        ViewReference[][] ncViewsArray = null;
        // Gives every parent the same row of views: with 2 parents and 3 views the result is a 2
        // by 3 matrix of identical rows. With no parents or no views the matrix stays null.
        if (masterRefsArray != null && masterRefsArray.length > 0 && ncViewRefs != null && ncViewRefs.length > 0) {
          ncViewsArray = new ViewReference[masterRefsArray.length][ncViewRefs.length];
          for (int i = 0; i < masterRefsArray.length; i++) {
            for (int ii = 0; ii < ncViewRefs.length; ii++) {
              ncViewsArray[i][ii] = ncViewRefs[ii];
            }
          }
        }
        // Yields one result per parent reference, filtered by the type filter built from WTPart;
        // the next line converts the references to persistables.
        QueryResult[] qr_debug = WTAssociativityHelper.service.findAndFilterEquivalent(masterRefsArray, holder, null,
                                                                                       ncViewsArray, false, 0, false,
                                                                                       false,
                                                                                       TypeFilter.includeAll(new Class[]{WTPart.class}));
        qr = WTAssociativityHelper.convertObjectReferenceToPersistableQueryResult(qr_debug);
        for (QueryResult q : qr) {
          equivCol.addAll(q);
        }
      }

      // Covers both the skipped query and a query that found no equivalence links for any parent.
      if (equivCol == null || equivCol.size() == 0) {
        return null;
      }

      Iterator<?> iter = equivCol.persistableIterator();
      while (iter.hasNext()) {
        EquivalenceLink eq = (EquivalenceLink) iter.next();
        Iterated upstream = eq.getUpstream();

        upstreamList.add(upstream);
      }

      // Stored WTPartDescribeLinks of every upstream, keyed by upstream; a document is matched to
      // its link through these.
      WTKeyedMap ret = StructHelper.service.navigateDescribedBys(upstreamList, WTPartDescribeLink.class, false);

      // Documents described by each upstream, keyed by upstream; these are the candidate children.
      WTKeyedMap rets = PartDocHelper.service.getAssociatedDescribeDocuments(upstreamList);
      // Each parent is paired with the upstreams of its own equivalence links, and each element is
      // keyed on its own link and upstream.
      for (int i = 0; i < masterList.size(); i++) {
        // qr[i] is read as the equivalence links of parentNodes[i], so this pairing depends on the
        // query keeping the parent order.
        WTArrayList equivList = new WTArrayList(qr[i]);
        for (int j = 0; j < equivList.size(); j++) {
          EquivalenceLink eq = (EquivalenceLink) equivList.getPersistable(j);
          TypeInstanceIdentifier antiAgreegationTII = TypeIdentifierUtility.getTypeInstanceIdentifier(eq); // todo this starts looking like getAnyParentEquivalenceWT type of code - is there a helper for getting upstream ids?
          TypeInstanceIdentifier upstreamTII = TypeIdentifierUtility.getTypeInstanceIdentifier(eq.getUpstream());
          // Upstreams with no described documents add no children.
          if (rets.get(eq.getUpstream()) != null) {
            Persistable masters2[] = ((WTCollection) rets.get(eq.getUpstream())).toArray(new Persistable[0]);

            // An upstream with documents in rets is expected to also have a link list in ret. The
            // links are then indexed by the object they describe, and a later link for the same
            // object replaces an earlier one.
            WTList flinks = (WTList) ret.get(eq.getUpstream());
            flinks.inflate();
            Map<Object, WTPartDescribeLink> linksByDescribed = new HashMap<Object, WTPartDescribeLink>();
            Iterator<?> fitt = flinks.persistableIterator();
            while (fitt.hasNext()) {
              WTPartDescribeLink fl = (WTPartDescribeLink) fitt.next();
              linksByDescribed.put(fl.getDescribedBy(), fl);
            }
            for (int k = 0; k < masters2.length; k++) {
              Persistable child = masters2[k];
              if (child instanceof Iterated) {
                WTPartDescribeLink link = linksByDescribed.get(child);
                if (j == -1
                    || !isLinkCompatible(link, sd)) {
                  continue;
                }
                if (isLinkCompatible(link, sd) && isActualChildCompatible(child, sd)) {
                  // Create a link element
                  TypeInstanceIdentifier linkTII = TypeIdentifierUtility.getTypeInstanceIdentifier(link);
                  IteratedLinkElement ile = new IteratedLinkElement();
                  MasteredStructureElement mse = new MasteredStructureElement();
                  IteratedStructureObjectElement se = new IteratedStructureObjectElement();
                  initializeStructureElement(se, objectTIByTII, child);
                  initializeStructureElement(mse, objectTIByTII, ((Iterated) child).getMaster());
                  initializeStructureElement(ile, objectTIByTII, link);
                  // The element's path runs from the equivalence link to its upstream, then from
                  // that upstream to the describe link: for link E, upstream U and describe link L
                  // the merged identifier covers E to U to L.
                  AssociationIdentifier newATI = MetaDataHelper
                      .buildNewAssociationIdentifier(AssociativityHelper.UPSTREAM_EQUIVALENCE_TO_PART_ATI,
                                                     antiAgreegationTII, upstreamTII);
                  AssociationIdentifier extendedATI = MetaDataHelper
                      .buildNewAssociationIdentifier(AssociativityHelper.PART_TO_DESCRIBE_ATI, upstreamTII, linkTII);
                  newATI = PathAssistanceHelper.merge(newATI, extendedATI);

                  // the link element
                  TypeInstance nodeTI = (TypeInstance) objectTIByTII.get(newATI);
                  if (nodeTI == null) {
                    nodeTI = TypeInstanceFactory.newTypeInstance(newATI);
                    nodeTI.replace((TypeInstanceIdentifier) nodeTI.getIdentifier(), newATI);
                    nodeTI.clearReplacements();
                    objectTIByTII.put(newATI, nodeTI);
                  }
                  // Places the link element between the parent node and the new child, using the
                  // structure definition's association identifiers for each side.
                  ile.setObjectTypeInstance(nodeTI);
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
                    ((LinkedObjectElement) parentNodes[i])
                        .setDownstreamStructureDefinitionsByLinkElement(new HashMap<Object, Object>());
                  }
                  ((LinkedObjectElement) parentNodes[i]).getDownstreamLinks().add(ile);
                  ((LinkedObjectElement) parentNodes[i]).getDownstreamStructureDefinitionsByLinkElement().put(ile,
                                                                                                              sd);
                }
              }
            }

          }
        }

      }
    } catch (Exception e) {
      // Any failure inside the try block, including a failed cast of a parent or link, is printed
      // and then rethrown wrapped in a CommandException.
      e.printStackTrace();
      throw new CommandException(e);
    }
    // Empty when equivalence links existed but none of their documents passed the compatibility
    // checks.
    return childList;
  }

}
