/*
 * Expands a structure one level, from each requested parent iteration to the documents that
 * describe it, and for each accepted document builds a link element, a child element and the
 * child's master element, then attaches the link to the parent. doSpecificExpand refreshes the
 * parents and calls navigateDescribedBys twice: once for the IteratedDescribeLink objects, and
 * once, through navigateDescribeLinks, for the documents themselves. Documents are filtered into
 * one set per parent by addToIterationDocsMap, which keeps one document per master unless
 * PartDocHelper.isWcPDMMethod is true. getTheRightDocToTheMap chooses between candidates by
 * checkout state, container and version. getDocumentClass and createNonPersistedLink are
 * overridable hooks; here they accept WTDocument and make no unpersisted link.
 */
package com.lorlevik.core.foundation.associativity.server.impl;

import com.lorlevik.core.command.common.CommandException;
import com.lorlevik.core.command.server.delegate.ServerCommandDelegateUtility;
import com.lorlevik.core.foundation.struct.common.ExpandSpecificStructureCommand;
import com.lorlevik.core.foundation.struct.common.StructureDefinition;
import com.lorlevik.core.foundation.struct.common.element.IteratedLinkElement;
import com.lorlevik.core.foundation.struct.common.element.IteratedStructureObjectElement;
import com.lorlevik.core.foundation.struct.common.element.LinkedObjectElement;
import com.lorlevik.core.foundation.struct.common.element.MasteredStructureElement;
import com.lorlevik.core.foundation.struct.common.element.ObjectElement;
import com.lorlevik.core.foundation.struct.common.element.StructureElement;
import com.lorlevik.core.foundation.struct.server.ExpandSpecificStructureCommandDelegate;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import wt.doc.DocumentVersion;
import wt.doc.WTDocument;
import wt.epm.EPMDocument;
import wt.fc.ObjectIdentifier;
import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTKeyedHashMap;
import wt.fc.collections.WTKeyedMap;
import wt.fc.collections.WTList;
import wt.fc.collections.WTSet;
import wt.inf.container.WTContained;
import wt.part.PartDocHelper;
import wt.series.MultilevelSeries;
import wt.session.SessionHelper;
import wt.util.WTException;
import wt.vc.Iterated;
import wt.vc.VersionControlException;
import wt.vc.struct.IteratedDescribeLink;
import wt.vc.struct.StructHelper;
import wt.vc.wip.WorkInProgressHelper;
import wt.vc.wip.Workable;

public class ExpandDescribeLinkStructureCommandDelegate extends ExpandSpecificStructureCommandDelegate
{
  /**
   * Returns one IteratedStructureObjectElement per accepted parent–document pair, in parent order.
   * As a side effect, each requested parent, which must be both a StructureElement and a
   * LinkedObjectElement, gains the new links and their structure definition. Any exception is
   * printed and wrapped in CommandException.
   */
  protected List<ObjectElement> doSpecificExpand(ExpandSpecificStructureCommand command)
    throws CommandException
  {
    List commandResults = new ArrayList();
    try
    {
      StructureDefinition structureDefinition = null;

      structureDefinition = command.getStructureDefinition();

      Map objectTIByTII = command.getObjectTIByTII();

      ObjectElement[] requestedParents = command.getResultObjectElement();
      TypeInstanceIdentifier[] tiis = new TypeInstanceIdentifier[requestedParents.length];

      for (int i = 0; i < requestedParents.length; ++i)
      {
        tiis[i] = ((TypeInstanceIdentifier)((StructureElement)requestedParents[i])
          .getObjectTypeInstance().getIdentifier());
      }

      // The refreshed objects must line up with requestedParents by index, because
      // describedIterations position i is later paired with requestedParents[i] as the link's
      // parent.
      Persistable[] objects = ServerCommandDelegateUtility.refresh(tiis);

      WTArrayList describedIterations = new WTArrayList(Arrays.asList(objects));

      // With false, this map holds IteratedDescribeLink objects per iteration, as
      // calculateLinksByIterated casts them. It is used to find the persisted link for each
      // document.
      WTKeyedMap designDescribedByMap = navigateDescribedBys(command, describedIterations,false);

      // Filled by navigateDescribeLinks with one WTSet of filtered documents per parent iteration.
      // Its capacity is twice the parent count.
      WTKeyedMap describeDocMap = new WTKeyedHashMap(describedIterations.size() * 2);

      navigateDescribeLinks(command, describedIterations, describeDocMap);

      for (int i = 0; i < describedIterations.size(); ++i)
      {
        // A parent with no described-by document of the accepted class has no entry, so it
        // produces no results.
        if (describeDocMap.get(describedIterations.get(i)) == null)
        {
          continue;
        }
        ObjectReference objRef = (ObjectReference)describedIterations.get(i);
        Persistable[] list = ((WTCollection)describeDocMap.get(objRef)).toArray(new Persistable[0]);

        Map mapLinks = calculateLinksByIterated(command, designDescribedByMap, objRef);

        for (int m = 0; m < list.length; ++m) {
            Persistable doc = list[m];
            if (doc instanceof Iterated)
            {
              // Links are keyed by the describing document. If no persisted link names this
              // document, createNonPersistedLink is asked for one; when it returns null, as it
              // does here, the document is skipped.
              Persistable linkPersistable = (Persistable)mapLinks.get(doc);
              if (linkPersistable == null)
                  linkPersistable = createNonPersistedLink((Iterated)objRef.getObject(),doc);
              if (linkPersistable != null) {
                  if (i == -1) {
                      continue;
                    }
                  if (!(isLinkCompatible(linkPersistable, structureDefinition)))
                  {
                    continue;
                  }
                  if (!(isLinkCompatible(linkPersistable, structureDefinition)))
                  {
                    continue;
                  }
                  if (!(isActualChildCompatible(doc, structureDefinition)))
                  {
                    continue;
                  }

                    // Three elements are built: the link, the child document iteration and the
                    // child's master. The child points to its master and, as its upstream link, to
                    // the link, which runs from requestedParents[i] to the child. Each reference
                    // uses its ATI from the structure definition.
                    IteratedLinkElement iteratedLinkElement = new IteratedLinkElement();
                  MasteredStructureElement masteredStructureElementParent = new MasteredStructureElement();
                  IteratedStructureObjectElement iteratedStructureElementChild = new IteratedStructureObjectElement();

                  initializeStructureElement(
                    iteratedStructureElementChild, 
                    objectTIByTII, 
                    doc);
                  initializeStructureElement(
                    masteredStructureElementParent, 
                    objectTIByTII, 
                    ((Iterated)doc).getMaster());
                  initializeStructureElement(iteratedLinkElement, 
                    objectTIByTII, 
                    linkPersistable);

                  iteratedLinkElement.setChildElement(iteratedStructureElementChild);
                  iteratedLinkElement.setChildElementATI(
                    structureDefinition.getAssociationToActualChildATI());
                  iteratedLinkElement
                    .setParentElement(requestedParents[i]);
                  iteratedLinkElement.setParentElementATI(
                    structureDefinition.getAssociationToParentATI());

                  iteratedStructureElementChild
                    .setMasterElement(masteredStructureElementParent);
                  iteratedStructureElementChild.setMasterElementATI(
                    structureDefinition.getIterationToMasterATI());
                  iteratedStructureElementChild.setUpstreamLink(iteratedLinkElement);

                  iteratedStructureElementChild.setUpstreamLinkATI(
                    structureDefinition.getChildToAssociationATI());
                  iteratedStructureElementChild.setUpsteamStructureDefinition(
                    structureDefinition);

                  commandResults.add(iteratedStructureElementChild);
                  // The parent's downstream collections are created only when absent, so links
                  // from earlier expansions are kept and added to rather than replaced.
                  if (((LinkedObjectElement)requestedParents[i])
                    .getDownstreamLinks() == null)
                  {
                    ((LinkedObjectElement)requestedParents[i])
                      .setDownstreamLinks(
                      new HashSet());
                  }
                  if (((LinkedObjectElement)requestedParents[i])
                    .getDownstreamStructureDefinitionsByLinkElement() == null)
                  {
                    ((LinkedObjectElement)requestedParents[i])
                      .setDownstreamStructureDefinitionsByLinkElement(
                      new HashMap());
                  }
                  ((LinkedObjectElement)requestedParents[i])
                    .getDownstreamLinks().add(
                    iteratedLinkElement);
                  ((LinkedObjectElement)requestedParents[i])
                    .getDownstreamStructureDefinitionsByLinkElement()
                    .put(iteratedLinkElement, 
                    structureDefinition);
                }
            }
        }
      }
      return commandResults;
    }
    catch (Exception e) {
      e.printStackTrace();
      throw new CommandException(e);
    }
  }

  /**
   * As used here, true gives the describing documents per iteration and false gives the
   * IteratedDescribeLink objects.
   */
  protected WTKeyedMap navigateDescribedBys(ExpandSpecificStructureCommand command, WTCollection describedIterations, boolean returnValues)
    throws WTException
  {
    return StructHelper.service.navigateDescribedBys(
        describedIterations, IteratedDescribeLink.class,returnValues);
  }

  /**
   * Hook that sets which document class navigateDescribeLinks keeps; a subclass can return a
   * different DocumentVersion type.
   */
  protected Class getDocumentClass()
  {
    return WTDocument.class;
  }

  protected void navigateDescribeLinks(ExpandSpecificStructureCommand command, WTCollection iterationSet, WTKeyedMap describeDocMap)
    throws WTException
  {
    // Empty input returns before calling the service and leaves describeDocMap unchanged.
    if (iterationSet.size() == 0)
    {
      return; }
    WTKeyedMap docMap = navigateDescribedBys(command, iterationSet, true);
    for (Iterator linksIterator = docMap.entrySet().iterator(); linksIterator.hasNext(); )
    {
      WTKeyedMap.WTEntry entry = (WTKeyedMap.WTEntry)linksIterator.next();
      Iterated iterated = (Iterated)entry.getKeyAsPersistable();
      Iterator docIterator = ((WTCollection)entry.getValue()).persistableIterator();

      while (docIterator.hasNext())
      {
        Object doc = docIterator.next();
        // Only values that are a DocumentVersion and an instance of getDocumentClass() reach the
        // map; all others are skipped silently.
        if (!((doc instanceof DocumentVersion) && (getDocumentClass().isInstance(doc)))) {
          continue;
        }
        addToIterationDocsMap(describeDocMap, iterated, (DocumentVersion)doc);
      }
    }
  }

  /**
   * Maps each describing document to its IteratedDescribeLink for one parent reference, and
   * returns an empty map when the parent has none. inflate loads the listed links before they are
   * read. If two links name the same document, the later one wins.
   */
  protected Map<Iterated, Persistable> calculateLinksByIterated(ExpandSpecificStructureCommand command, WTKeyedMap designDescribedByMap, ObjectReference objRef)
    throws WTException
  {
    Map mapLinks = new HashMap();
    WTList list = (WTList)designDescribedByMap.get(objRef);
    if (list != null) {
      list.inflate();
      Iterator linksIterator = list.persistableIterator();

      while (linksIterator.hasNext()) {
        IteratedDescribeLink idl = (IteratedDescribeLink)linksIterator.next();
        mapLinks.put(idl.getDescribedBy(), idl);
      }
    }
    return mapLinks;
  }

  /**
   * Hook for subclasses that can supply a link when none is persisted; returning null drops the
   * document.
   */
  protected Persistable createNonPersistedLink(Iterated iterated, Persistable describer) throws WTException
  {
	  return null;
  }
  
  /**
   * The first document for an iteration goes in directly. For later documents, any entry sharing
   * the new document's master id is removed, and getTheRightDocToTheMap decides whether the new or
   * the removed document goes back. For example, if the set holds iteration 1 of master 42 and
   * iteration 2 of master 42 arrives, the set still ends with one entry for master 42. A null
   * document is ignored.
   */
  protected void addToIterationDocsMap(WTKeyedMap iterationDocsMap, Iterated iterated, DocumentVersion document)
    throws WTException
  {
    if (document == null)
    {
      return;
    }

    WTSet documentSet = (WTSet)iterationDocsMap.get(iterated);

    if (documentSet == null)
    {
      documentSet = new WTHashSet();
      iterationDocsMap.put(iterated, documentSet);
      documentSet.add((Persistable)document);
      return;
    }
    Object masterObject = null;
    masterObject = (document instanceof EPMDocument) ? ((EPMDocument)document).getMasterReference() : ((document instanceof IteratedDescribeLink) ? ((EPMDocument)((IteratedDescribeLink)document).getDescribedBy()).getMasterReference() : ((WTDocument)document).getMasterReference());

    long masterLong = ((ObjectIdentifier)((ObjectReference)masterObject).getKey()).getId();

    Persistable docToRemove = null;
    // When isWcPDMMethod is true, nothing is removed and docToRemove stays null, so the new
    // document is added unchanged.
    if (!(PartDocHelper.isWcPDMMethod()))
    {
      docToRemove = removeDocFromTheMap(masterLong, documentSet);
    }
    documentSet.add(getTheRightDocToTheMap(iterated, (Persistable)document, docToRemove));
  }

  /**
   * Removes and returns the first entry whose master id equals masterLong, or returns null. It
   * removes through the iterator so the set stays consistent while being walked.
   */
  protected Persistable removeDocFromTheMap(long masterLong, WTSet documentSet) throws WTException {
    Persistable doc = null;

    for (Iterator it = documentSet.persistableIterator(); it.hasNext(); ) {
      Object obj = it.next();
      Object masterObject = null;
      masterObject = (obj instanceof EPMDocument) ? ((EPMDocument)obj).getMasterReference() : ((obj instanceof IteratedDescribeLink) ? ((EPMDocument)((IteratedDescribeLink)obj).getDescribedBy()).getMasterReference() : ((WTDocument)obj).getMasterReference());

      long objMasterId = ((ObjectIdentifier)((ObjectReference)masterObject).getKey()).getId();

      if (objMasterId != masterLong) {
        continue;
      }

      it.remove();
      doc = (Persistable)obj;
      return doc;
    }

    return doc;
  }

  /**
   * With no same-master rival, the new document is kept. Otherwise the rival wins when the new
   * document is checked out by the current principal but is not its working copy, when it is a
   * working copy not owned by that principal, or when its container differs from the parent's. In
   * every other case, geCorrectVersionDoc compares versions.
   */
  protected Object getTheRightDocToTheMap(Iterated iterated, Persistable document, Persistable docToRemove)
    throws WTException
  {
    Object doc = document;
    if (docToRemove != null) {
      Workable w = null;
      w = (document instanceof IteratedDescribeLink) ? (Workable)((IteratedDescribeLink)document).getDescribedBy() : (Workable)document;

      if ((WorkInProgressHelper.isCheckedOut(w)) && 
        (WorkInProgressHelper.isCheckedOut(w, SessionHelper.manager.getPrincipal()))) {
        if (!(WorkInProgressHelper.isWorkingCopy(w)))
          doc = docToRemove;
      }
      else if (WorkInProgressHelper.isWorkingCopy(w)) {
        doc = docToRemove;
      }
      else if (!((WTContained)iterated).getContainerReference().equals(((WTContained)w).getContainerReference())) {
        doc = docToRemove;
      }
      else {
        doc = geCorrectVersionDoc(w, docToRemove);
      }
    }

    return doc;
  }

  /**
   * When both are EPMDocuments, the second wins if its version series is greater. If the version
   * series are equal, the iteration series decides, and a tie keeps firstDoc. For any other pair,
   * firstDoc, the newly added document, is returned.
   */
  private Persistable geCorrectVersionDoc(Workable firstDoc, Persistable secondDoc) throws VersionControlException {
    if ((firstDoc instanceof EPMDocument) && (secondDoc instanceof EPMDocument))
    {
      Persistable persistable = firstDoc;
      MultilevelSeries firstMlSeries = ((EPMDocument)firstDoc).getVersionIdentifier().getSeries();
      MultilevelSeries secondMlSeries = ((EPMDocument)secondDoc).getVersionIdentifier().getSeries();
      if (firstMlSeries.lessThan(secondMlSeries)) {
        persistable = secondDoc;
      }
      else if (firstMlSeries.equals(secondMlSeries)) {
        persistable = (((EPMDocument)firstDoc).getIterationIdentifier().getSeries()
          .lessThan(((EPMDocument)secondDoc).getIterationIdentifier().getSeries())) ? secondDoc : firstDoc;
      }
      return persistable;
    }
    return firstDoc;
  }
}
