/*
 * Expands each selected structure element into the reference documents of the parts upstream of it
 * through equivalence links. The navigation criteria from the method context pick the views used
 * to find equivalent upstream WTParts. Those parts' reference links and reference documents are
 * then fetched in bulk for all upstream parts at once. For each selected element, each compatible
 * reference document becomes a chain of a link element, a master element and an iteration element,
 * hung under the selected element as a downstream link. The command's map of type instances by
 * identifier is read and extended, so a repeated path reuses one type instance.
 */
package com.lorlevik.core.foundation.associativity.server.impl;

import com.lorlevik.core.command.common.CommandException;
import com.lorlevik.core.command.server.delegate.ServerCommandDelegateUtility;
import com.lorlevik.core.foundation.associativity.common.AssociativityHelper;
import com.lorlevik.core.foundation.associativity.common.ExpandUpstreamWTPartReferenceLinkStructureCommand;
import com.lorlevik.core.foundation.associativity.common.PathAssistanceHelper;
import com.lorlevik.core.foundation.filter.common.NavigationCriteriaHolder;
import com.lorlevik.core.foundation.filter.server.NavigationCriteriaHolderServerHelper;
import com.lorlevik.core.foundation.struct.common.ExpandSpecificStructureCommand;
import com.lorlevik.core.foundation.struct.common.StructureDefinition;
import com.lorlevik.core.foundation.struct.common.element.IteratedStructureObjectElement;
import com.lorlevik.core.foundation.struct.common.element.LinkedObjectElement;
import com.lorlevik.core.foundation.struct.common.element.MasterLinkElement;
import com.lorlevik.core.foundation.struct.common.element.MasteredStructureElement;
import com.lorlevik.core.foundation.struct.common.element.ObjectElement;
import com.lorlevik.core.foundation.struct.common.element.StructureElement;
import com.lorlevik.core.foundation.struct.server.ExpandSpecificStructureCommandDelegate;
import com.lorlevik.core.foundation.struct.server.ExpansionHelper;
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
import wt.part.WTPartReferenceLink;
import wt.vc.Iterated;
import wt.vc.Mastered;
import wt.vc.struct.StructHelper;
import wt.vc.views.View;
import wt.vc.views.ViewReference;

public class ExpandUpstreamWTPartReferenceLinkStructureCommandDelegate
        extends ExpandSpecificStructureCommandDelegate {

  /**
   * Returns the iteration elements built for compatible documents. The list is empty when only
   * children are being determined or when nothing passes. It is null when no selected element has
   * an upstream equivalent. Any failure is rethrown as a CommandException.
   */
  public List<ObjectElement> doSpecificExpand(
      ExpandSpecificStructureCommand expandSpecificStructureCommand) throws CommandException {

    ExpandUpstreamWTPartReferenceLinkStructureCommand cmd =
        (ExpandUpstreamWTPartReferenceLinkStructureCommand) expandSpecificStructureCommand;
    List<ObjectElement> result = new ArrayList<ObjectElement>();
    // The command context is read from the current method context and may be absent, in which case
    // default navigation criteria are used below.
    Properties properties =
        (Properties) MethodContext.getContext().get("commandContext");

    try {
      Map<TypeInstanceIdentifier, TypeInstance> objectTIByTII = cmd.getObjectTIByTII();
      ObjectElement[] objectElements = cmd.getResultObjectElement();
      TypeInstanceIdentifier[] objectTIIs = new TypeInstanceIdentifier[objectElements.length];

      // Each result element must be a StructureElement. Its identifier is stored at the same
      // position, so objectTIIs, the refreshed objects and the object references all line up with
      // objectElements.
      for (int i = 0; i < objectElements.length; i++) {
        objectTIIs[i] = (TypeInstanceIdentifier) ((StructureElement) objectElements[i])
            .getObjectTypeInstance().getIdentifier();
      }

      // Retrieve persistable versions of the objects
      Persistable[] objects = ServerCommandDelegateUtility.refresh(objectTIIs);
      // Convert those into a WTArrayList
      WTArrayList objectList = new WTArrayList(Arrays.asList(objects));

      WTArrayList upstreamObjectList = new WTArrayList();

      StructureDefinition structureDefinition = cmd.getStructureDefinition();
      NCServerHolder ncServerHolder = null;

      // Criteria from the main tree are used when present; otherwise an NCServerHolder built with
      // two null arguments is passed on.
      if (properties != null
          && properties.containsKey("MAIN_TREE_NAVIGATION_CRITERIA_HOLDER")) {
        NavigationCriteriaHolder holder = (NavigationCriteriaHolder) properties
            .get("MAIN_TREE_NAVIGATION_CRITERIA_HOLDER");
        ncServerHolder = NavigationCriteriaHolderServerHelper.getNCServerHolder(holder);
      } else {
        ncServerHolder = new NCServerHolder(null, null);
      }

      WTCollection equivLinks = new WTArrayList();

      View[] views = IteratedNavigationCriteriaHelper.service
          .getExpansionCriteriaViews(ncServerHolder);

      ViewReference[] viewReferences =
          WTAssociativityHelper.convertViewsToViewReferences(views);

      ObjectReference[] objectRefs = TypeIdentifierUtility.getObjectReferences(objectTIIs);

      ViewReference[][] parentViewRefs = null;
      ViewReference[][] childViewRefs = null;

      // The child view filter is built only when there are both objects and views. Each object
      // gets the same full view list, so 2 objects and 3 views give a 2 by 3 array whose rows are
      // equal. Otherwise it stays null, as the parent view filter does.
      if (objectRefs != null && objectRefs.length > 0 && viewReferences != null
          && viewReferences.length > 0) {
        childViewRefs = new ViewReference[objectRefs.length][viewReferences.length];

        for (int i = 0; i < objectRefs.length; i++) {
          for (int j = 0; j < viewReferences.length; j++) {
            childViewRefs[i][j] = viewReferences[j];
          }
        }
      }

      // Restricts the equivalents found to WTPart objects.
      Class[] filterClasses = new Class[1];
      filterClasses[0] = wt.part.WTPart.class;

      TypeFilter wtPartFilter = TypeFilter.includeAll(filterClasses);

      // Yields one query result per object reference. The loop over selected elements below reads
      // qResults by the element's position, so this order must match objectTIIs.
      QueryResult[] qResults = WTAssociativityHelper.convertObjectReferenceToPersistableQueryResult(
          WTAssociativityHelper.service.findAndFilterEquivalent(objectRefs, ncServerHolder,
              parentViewRefs, childViewRefs, false, 0, false, false, wtPartFilter));

      // Collect the equivalence links from all converted query results.
      for (QueryResult queryResult : qResults)
      {
         equivLinks.addAll(queryResult);
      }
      
      // Returns null rather than an empty list, and does so before any element's child flag is
      // set.
      if (equivLinks.size() == 0) {
        return null;
      }

      // Gathers each distinct upstream part, so the bulk lookups below take each part once.
      for (Iterator<EquivalenceLink> iter = equivLinks.persistableIterator(); iter.hasNext();) {
        EquivalenceLink link = iter.next();

        Iterated upstreamIteratedObj = (Iterated) link.getUpstream();

        // An upstream part reached through several links is added once.
        if (!upstreamObjectList.contains(upstreamIteratedObj)) {
          upstreamObjectList.add(upstreamIteratedObj);
        }
      }

      // Both maps are keyed by upstream part: this one maps a part to its WTPartReferenceLinks,
      // and the next maps it to its reference documents.
      WTKeyedMap validLinks = StructHelper.service
          .navigateReferences(upstreamObjectList, WTPartReferenceLink.class, false);
      WTKeyedMap upstreamReferenceDocuments =
          PartDocHelper.service.getAssociatedReferenceDocuments(upstreamObjectList);

      // Each selected element gets the reference documents of the upstream parts of its own
      // equivalence links, each keyed on its own link and upstream part.
      for (int j = 0; j < objectList.size(); j++) {
        // Only the equivalence links found for the j-th selected element are used here.
        WTArrayList parentEquivLinks = new WTArrayList(qResults[j]);
        for (int k = 0; k < parentEquivLinks.size(); k++) {
          EquivalenceLink equivLink = (EquivalenceLink) parentEquivLinks.getPersistable(k);
          // The identifiers of the equivalence link and of its upstream part feed the path
          // identifier built for every document of this link.
          TypeInstanceIdentifier upstreamLinkTII =
              TypeIdentifierUtility.getTypeInstanceIdentifier(equivLink);
          TypeInstanceIdentifier upstreamObjectTII =
              TypeIdentifierUtility.getTypeInstanceIdentifier(equivLink.getUpstream());
          WTCollection refDocList =
              (WTCollection) upstreamReferenceDocuments.get(equivLink.getUpstream());
          // An upstream part with no reference documents contributes nothing.
          if (refDocList == null) {
            continue;
          }

          Persistable[] currentRefDocArray = refDocList.toArray(new Persistable[] {});

          // This cast relies on navigateReferences having given a list for every upstream part
          // that has reference documents.
          WTList currentLinkList = (WTList) validLinks.get(equivLink.getUpstream());

          currentLinkList.inflate();

          // Index the reference links of this upstream part by referenced master
          Map<Mastered, WTPartReferenceLink> linksByMaster =
              new HashMap<Mastered, WTPartReferenceLink>();

          Iterator<WTPartReferenceLink> linkIter = currentLinkList.persistableIterator();
          while (linkIter.hasNext()) {
            WTPartReferenceLink link = linkIter.next();
            // When two links reference the same master, the one iterated last is kept.
            linksByMaster.put(link.getReferences(), link);
          }
          for (int i = 0; i < currentRefDocArray.length; i++) {
            // Only iterations and masters can be matched to a link by master; other documents are
            // skipped before any element is built.
            if (!(currentRefDocArray[i] instanceof Iterated)
                && !(currentRefDocArray[i] instanceof Mastered)) {
              continue;
            }
            // An iteration is reduced to its master so it can be looked up in linksByMaster; a
            // master is used as is.
            Mastered refDocMaster = currentRefDocArray[i] instanceof Iterated
                ? (Mastered) ((Iterated) currentRefDocArray[i]).getMaster()
                : (Mastered) currentRefDocArray[i];

            // This is null when no reference link of this upstream part points at the document's
            // master, and the value goes to isLinkCompatible unchanged.
            WTPartReferenceLink upstreamLink =
                (WTPartReferenceLink) linksByMaster.get(refDocMaster);

            // The link, the document master and, for an iteration, the document itself must all
            // pass the structure definition's compatibility checks, or the document adds no child.
            if (!(isLinkCompatible(upstreamLink, structureDefinition)
                && isChildCompatible(refDocMaster,
                    structureDefinition)
                && (!(currentRefDocArray[i] instanceof Iterated)
                    || isActualChildCompatible(currentRefDocArray[i], structureDefinition)))) {
              continue;
            }

            // The flag is set once a document passes. It takes the count of all reference
            // documents of this upstream part, whether or not they pass.
            cmd.getResultObjectElement()[j].setHasChildren(currentRefDocArray.length);

            // When only the child flag is wanted, no elements are built and nothing is added to
            // the result.
            if (cmd.isJustDetermineChildren()) {
              continue;
            }

            TypeInstanceIdentifier upstreamLinkTypeInstanceID =
                TypeIdentifierUtility.getTypeInstanceIdentifier(upstreamLink);

            // One link element, one master element and one iteration element are built for each
            // passing document and wired to each other below.
            MasterLinkElement equivalenceElement = new MasterLinkElement();
            MasteredStructureElement upstreamMasterElement = new MasteredStructureElement();
            IteratedStructureObjectElement upstreamObjectElement =
                new IteratedStructureObjectElement();

            TypeInstanceIdentifier upstreamPartTII =
                TypeIdentifierUtility.getTypeInstanceIdentifier(currentRefDocArray[i]);

            // An iteration document initializes the iteration element from itself and the master
            // element from its master.
            if (currentRefDocArray[i] instanceof Iterated) {
              Iterated iterated = (Iterated) currentRefDocArray[i];
              Mastered master = (Mastered) ((Iterated) currentRefDocArray[i]).getMaster();

              // Get things normalized between iteration and master.
              initializeStructureElement(upstreamObjectElement, objectTIByTII, iterated);
              initializeStructureElement(upstreamMasterElement, objectTIByTII, master);
            } else {
              // standin iteration reference doc TII
              TypeInstanceIdentifier referenceDocIterationTII =
                  ExpansionHelper.getStandinTIIForMasteredObject(upstreamPartTII, cmd);

              // For References you don't have the iteration, you have the master. So we will make
              // a stand-in.
              initializeStructureElement(upstreamMasterElement, objectTIByTII,
                  currentRefDocArray[i]);
              // A master-only document has no iteration, so the iteration element is initialized
              // from an identifier that ExpansionHelper derives from the master's identifier and
              // the command.
              initializeStructureElement(upstreamObjectElement, objectTIByTII,
                  referenceDocIterationTII);
            }

            initializeStructureElement(equivalenceElement, objectTIByTII, upstreamLink);

            // The path identifier joins two hops, equivalence link to upstream part and upstream
            // part to reference link, merged into one association identifier.
            AssociationIdentifier newATI =
                MetaDataHelper.buildNewAssociationIdentifier(
                    AssociativityHelper.UPSTREAM_EQUIVALENCE_TO_PART_ATI,
                    upstreamLinkTII, upstreamObjectTII);

            AssociationIdentifier pathATI = MetaDataHelper.buildNewAssociationIdentifier(
                AssociativityHelper.PART_TO_REFERENCE_ATI, upstreamObjectTII,
                upstreamLinkTypeInstanceID);

            newATI = PathAssistanceHelper.merge(newATI, pathATI);
            // The shared map caches one type instance per path, so a path met twice reuses the
            // same type instance.
            TypeInstance upstreamPathTI = objectTIByTII.get(newATI);

            if (upstreamPathTI == null) {
              // A new type instance has its identifier replaced by the path identifier and its
              // replacements cleared. It is then stored for later lookups.
              upstreamPathTI = TypeInstanceFactory.newTypeInstance(newATI);
              upstreamPathTI.replace(
                  (TypeInstanceIdentifier) upstreamPathTI.getIdentifier(), newATI);
              upstreamPathTI.clearReplacements();
              objectTIByTII.put(newATI, upstreamPathTI);
            }

            // The link element sits between the selected element as parent and the document's
            // master and iteration elements as children. Each edge takes its association
            // identifier from the structure definition.
            equivalenceElement.setObjectTypeInstance(upstreamPathTI);
            equivalenceElement.setMasteredStructureElement(upstreamMasterElement);
            equivalenceElement.setMasterStructureElementATI(
                structureDefinition.getAssociationToChildATI());
            equivalenceElement.setChildElement(upstreamObjectElement);
            equivalenceElement.setChildElementATI(
                structureDefinition.getAssociationToActualChildATI());
            equivalenceElement.setParentElement(objectElements[j]);
            equivalenceElement.setParentElementATI(
                structureDefinition.getAssociationToParentATI());

            // The master and iteration elements point to each other and back to the link element,
            // so the structure can be walked in both directions.
            upstreamMasterElement.setIteratedElement(upstreamObjectElement);
            upstreamMasterElement
                .setIteratedElementATI(structureDefinition.getMasterToIterationATI());

            upstreamMasterElement.setUpstreamLink(equivalenceElement);
            upstreamMasterElement
                .setUpstreamLinkATI(structureDefinition.getChildToAssociationATI());

            upstreamMasterElement
                .setUpsteamStructureDefinition(structureDefinition);

            upstreamObjectElement.setMasterElement(upstreamMasterElement);
            upstreamObjectElement
                .setMasterElementATI(structureDefinition.getIterationToMasterATI());

            upstreamObjectElement.setUpstreamLink(equivalenceElement);
            upstreamObjectElement
                .setUpstreamLinkATI(structureDefinition.getActualChildToAssociationATI());

            upstreamObjectElement
                .setUpsteamStructureDefinition(structureDefinition);

            // Only iteration documents are returned. A master-only document is still attached
            // under the selected element below but is not added to the result.
            if (currentRefDocArray[i] instanceof Iterated) {
              result.add(upstreamObjectElement);
            }

            // Selected elements must be LinkedObjectElements. Their downstream link set and
            // definition map are created on first use.
            if (((LinkedObjectElement) objectElements[j])
                .getDownstreamLinks() == null) {
              ((LinkedObjectElement) objectElements[j])
                  .setDownstreamLinks(new HashSet<>());
            }

            if (((LinkedObjectElement) objectElements[j])
                .getDownstreamStructureDefinitionsByLinkElement() == null) {
              ((LinkedObjectElement) objectElements[j])
                  .setDownstreamStructureDefinitionsByLinkElement(
                      new HashMap<>());
            }
            ((LinkedObjectElement) objectElements[j]).getDownstreamLinks()
                .add(equivalenceElement);
            ((LinkedObjectElement) objectElements[j])
                .getDownstreamStructureDefinitionsByLinkElement()
                .put(equivalenceElement, structureDefinition);
          }
        }
      }
    } catch (Exception e) {
      // Any failure, including a failed cast of an element, is printed and wrapped in a
      // CommandException.
      e.printStackTrace();
      throw new CommandException(e);
    }
    return result;
  }

}
