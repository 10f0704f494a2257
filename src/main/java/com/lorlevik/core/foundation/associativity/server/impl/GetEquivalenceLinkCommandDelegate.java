/*
 * Finds equivalence results for a batch of source parts and stores them on the command, one row
 * per source in input order. It removes duplicate sources, then builds upstream and downstream
 * view references from per-source contexts, from the other-side navigation criteria or from the
 * main criteria's views, and passes them to the associativity service. Each equivalent is prepared
 * once through updateTypeInstance. When the filter asks for attributes of a link's part ends,
 * getPartsForEquivalenceLinks fetches each link's two role objects so they can be prepared apart
 * and merged into the link's instance.
 */
package com.lorlevik.core.foundation.associativity.server.impl;

import com.lorlevik.core.command.common.Command;
import com.lorlevik.core.command.common.CommandException;
import com.lorlevik.core.command.common.bean.entity.PrepareEntityCommand;
import com.lorlevik.core.command.server.delegate.AbstractRemoteCommandDelegate;
import com.lorlevik.core.foundation.associativity.common.AssociativityHelper;
import com.lorlevik.core.foundation.associativity.common.GetEquivalenceLinkCommand;
import com.lorlevik.core.foundation.filter.server.NavigationCriteriaHolderServerHelper;
import com.lorlevik.core.meta.common.AssociationIdentifier;
import com.lorlevik.core.meta.common.AttributeTypeIdentifier;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;
import com.lorlevik.core.meta.common.UpdateOperationIdentifier;
import com.lorlevik.core.meta.container.common.AttributeContainerSpec;
import com.lorlevik.core.meta.server.TypeIdentifierUtility;
import com.lorlevik.core.meta.type.common.TypeInstance;
import com.lorlevik.windchill.baseserver.util.TypeFilter;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import wt.associativity.EquivalenceLink;
import wt.associativity.IteratedNavigationCriteriaHelper;
import wt.associativity.NCServerHolder;
import wt.associativity.WTAssociativityHelper;
import wt.fc.ObjectIdentifier;
import wt.fc.ObjectReference;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.part.WTPart;
import wt.pds.StatementSpec;
import wt.query.ArrayExpression;
import wt.query.ClassAttribute;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.vc.views.View;
import wt.vc.views.ViewReference;

/**
 * Stateless apart from its inherited behaviour; all work happens inside one doExecution call.
 */
public class GetEquivalenceLinkCommandDelegate
  extends AbstractRemoteCommandDelegate
  implements Serializable
{
  /**
   * Any exception is printed and rethrown, so on failure the command does not come back without
   * its results.
   */
  protected Command doExecution(Command command) throws CommandException
  {
    try
    {
      // A command of any other type fails this cast, and the generic catch below wraps it in a
      // CommandException.
      GetEquivalenceLinkCommand equivalenceCommand = (GetEquivalenceLinkCommand)command;
      TypeInstanceIdentifier[] sourcePartTIIs = equivalenceCommand.getSourcePartTIIs();
      TypeInstanceIdentifier[] downstreamContexts = equivalenceCommand.getDownstreamContexts();
      TypeInstanceIdentifier[] upstreamContexts = equivalenceCommand.getUpstreamContexts();
      // These are lists, so contains does a linear scan and removing duplicates costs quadratic
      // time in the number of sources.
      List uniqueSources = new ArrayList();
      List uniqueDownstreamContexts = new ArrayList();
      List uniqueUpstreamContexts = new ArrayList();
      // Drop duplicate source parts, keeping the contexts aligned with the remaining sources
      for (int i = 0; i < sourcePartTIIs.length; i++) {
        if (!uniqueSources.contains(sourcePartTIIs[i]))
        {
          uniqueSources.add(sourcePartTIIs[i]);
          // Contexts are read with the source index i, so a non-empty context array must be at
          // least as long as sourcePartTIIs. For example, sources [A, B, A] with downstream
          // contexts [X, Y, Z] keep [A, B] and [X, Y], and Z is dropped.
          if ((downstreamContexts != null) && (downstreamContexts.length > 0)) {
            uniqueDownstreamContexts.add(downstreamContexts[i]);
          }
          if ((upstreamContexts != null) && (upstreamContexts.length > 0)) {
            uniqueUpstreamContexts.add(upstreamContexts[i]);
          }
        }
      }
      // The order of sourceIdentifiers is the order used later to pair results[i] with its source.
      TypeInstanceIdentifier[] sourceIdentifiers = (TypeInstanceIdentifier[])uniqueSources.toArray(new TypeInstanceIdentifier[uniqueSources.size()]);
      // From here on both context arrays are non-null; they are empty when none were given, which
      // sends the view building below to the fallback branches.
      downstreamContexts = (TypeInstanceIdentifier[])uniqueDownstreamContexts.toArray(new TypeInstanceIdentifier[uniqueDownstreamContexts.size()]);
      upstreamContexts = (TypeInstanceIdentifier[])uniqueUpstreamContexts.toArray(new TypeInstanceIdentifier[uniqueUpstreamContexts.size()]);
      
      ObjectReference[] sourceReferences = TypeIdentifierUtility.getObjectReferences(sourceIdentifiers);
      NCServerHolder ncServerHolder = NavigationCriteriaHolderServerHelper.getNCServerHolder(equivalenceCommand.getNavigationCriteriaHolder());
      View[] expansionViews = IteratedNavigationCriteriaHelper.service.getExpansionCriteriaViews(ncServerHolder);
      
      // Stays null when no branch finds any view.
      ViewReference[][] downstreamViewRefs = (ViewReference[][])null;
      if ((downstreamContexts != null) && (downstreamContexts.length > 0))
      {
        // One row per unique source, each holding the single view given by that source's context;
        // a null context reference leaves its slot null.
        downstreamViewRefs = new ViewReference[downstreamContexts.length][1];
        ObjectReference[] contextReferences = TypeIdentifierUtility.getObjectReferences(downstreamContexts);
        for (int j = 0; j < contextReferences.length; j++) {
          if (contextReferences[j] != null) {
            downstreamViewRefs[j][0] = ViewReference.newViewReference((ObjectIdentifier)contextReferences[j].getKey());
          }
        }
      }
      else if (equivalenceCommand.getOtherSideNavigationCriteriaHolder() != null)
      {
        // All views of the other-side criteria go into a single row that is shared by every
        // source.
        NCServerHolder otherSideHolder = NavigationCriteriaHolderServerHelper.getNCServerHolder(equivalenceCommand.getOtherSideNavigationCriteriaHolder());
        View[] otherSideViews = IteratedNavigationCriteriaHelper.service.getExpansionCriteriaViews(otherSideHolder);
        if ((otherSideViews != null) && (otherSideViews.length > 0))
        {
          downstreamViewRefs = new ViewReference[1][otherSideViews.length];
          for (int k = 0; k < otherSideViews.length; k++) {
            if (otherSideViews[k] != null) {
              downstreamViewRefs[0][k] = ViewReference.newViewReference(otherSideViews[k]);
            }
          }
        }
      }
      else
      {
        // The main criteria's views feed the downstream side only when downstream retrieval was
        // requested.
        View[] downstreamViews = equivalenceCommand.isRetrieveDownstream() ? expansionViews : null;
        if ((downstreamViews != null) && (downstreamViews.length > 0))
        {
          downstreamViewRefs = new ViewReference[1][downstreamViews.length];
          for (int m = 0; m < downstreamViews.length; m++) {
            if (downstreamViews[m] != null) {
              downstreamViewRefs[0][m] = ViewReference.newViewReference(downstreamViews[m]);
            }
          }
        }
      }
      // Built the same way as the downstream views, except that there is no other-side fallback.
      ViewReference[][] upstreamViewRefs = (ViewReference[][])null;
      if ((upstreamContexts != null) && (upstreamContexts.length > 0))
      {
        upstreamViewRefs = new ViewReference[upstreamContexts.length][1];
        ObjectReference[] contextReferences = TypeIdentifierUtility.getObjectReferences(upstreamContexts);
        for (int n = 0; n < contextReferences.length; n++) {
          if (contextReferences[n] != null) {
            upstreamViewRefs[n][0] = ViewReference.newViewReference((ObjectIdentifier)contextReferences[n].getKey());
          }
        }
      }
      else
      {
        // The main criteria's views go to the upstream side only when upstream retrieval was
        // requested, so by default they feed the side being retrieved.
        View[] upstreamViews = !equivalenceCommand.isRetrieveDownstream() ? expansionViews : null;
        if ((upstreamViews != null) && (upstreamViews.length > 0))
        {
          upstreamViewRefs = new ViewReference[1][upstreamViews.length];
          for (int n = 0; n < upstreamViews.length; n++) {
            if (upstreamViews[n] != null) {
              upstreamViewRefs[0][n] = ViewReference.newViewReference(upstreamViews[n]);
            }
          }
        }
      }
      boolean checkPreviousSourceIteration = equivalenceCommand.isCheckPreviousSourceIteration();
      
      int processType = equivalenceCommand.getProcessType();
      boolean onlyOtherSide = equivalenceCommand.isOnlyOtherSide();
      
      QueryResult[] results;
      if (equivalenceCommand.isRetrieveDownstream()) {
        results = WTAssociativityHelper.service.findAndFilterEquivalent(sourceReferences, ncServerHolder, upstreamViewRefs, downstreamViewRefs, onlyOtherSide, processType, checkPreviousSourceIteration, true, 
          TypeFilter.includeAll(new Class[] { WTPart.class }));
      } else {
        // Compared with the downstream call, the two view arrays trade places and the direction
        // flag is false.
        results = WTAssociativityHelper.service.findAndFilterEquivalent(sourceReferences, ncServerHolder, downstreamViewRefs, upstreamViewRefs, onlyOtherSide, processType, checkPreviousSourceIteration, false, 
          TypeFilter.includeAll(new Class[] { WTPart.class }));
      }
      // results[i] is stored under sourceIdentifiers[i], so the code depends on one QueryResult
      // per entry of sourceReferences, in the same order.
      Map equivalentsBySource = new HashMap();
      // These sets collapse an equivalent shared by several sources, so it is prepared only once.
      Set equivalentIdentifiers = new HashSet();
      Set equivalentReferences = new HashSet();
      for (int i = 0; i < results.length; i++)
      {
        List equivalentList = new ArrayList();
        // Reading the QueryResult uses it up, so each result is walked exactly once.
        while (results[i].hasMoreElements())
        {
          ObjectReference reference = (ObjectReference)results[i].nextElement();
          equivalentReferences.add(reference);
          TypeInstanceIdentifier identifier = TypeIdentifierUtility.getTypeInstanceIdentifier(reference);
          equivalentList.add(identifier);
          equivalentIdentifiers.add(identifier);
        }
        equivalentsBySource.put(sourceIdentifiers[i], equivalentList);
      }
      Map instancesByIdentifier = new HashMap();
      // With no equivalents, nothing is prepared and every source maps to an empty list.
      if (!equivalentIdentifiers.isEmpty())
      {
        // The filter is cloned because entries are removed below, which leaves the command's own
        // filter unchanged.
        AttributeContainerSpec spec = (AttributeContainerSpec)equivalenceCommand.getFilter().clone();
        AttributeContainerSpec upstreamSubSpec = spec.getSubSpec(AssociativityHelper.UPSTREAM_EQUIVALENCE_TO_PART_ATI);
        AttributeContainerSpec downstreamSubSpec = spec.getSubSpec(AssociativityHelper.PART_TO_DOWNSTREAM_EQUIVALENCE_ATI.getInverse());
        TypeInstance[] instances;
        // If either end sub-spec has a content filter, those attributes are removed from the link
        // spec and prepared part by part instead.
        if (((upstreamSubSpec.getContentFilter() != null) && (upstreamSubSpec.getContentFilter().length > 0)) || ((downstreamSubSpec.getContentFilter() != null) && (downstreamSubSpec.getContentFilter().length > 0)))
        {
          if ((upstreamSubSpec.getContentFilter() != null) && (upstreamSubSpec.getContentFilter().length > 0)) {
            for (AttributeTypeIdentifier attributeIdentifier : upstreamSubSpec.getContentFilter()) {
              // This removes the merged association path for each end attribute, so the link-level
              // prepare does not resolve it.
              spec.removeEntry(AssociativityHelper.UPSTREAM_EQUIVALENCE_TO_PART_ATI.merge(attributeIdentifier));
            }
          }
          if ((downstreamSubSpec.getContentFilter() != null) && (downstreamSubSpec.getContentFilter().length > 0)) {
            for (AttributeTypeIdentifier attributeIdentifier : downstreamSubSpec.getContentFilter()) {
              spec.removeEntry(AssociativityHelper.PART_TO_DOWNSTREAM_EQUIVALENCE_ATI.getInverse().merge(attributeIdentifier));
            }
          }
          // This prepares only the links, without their end attributes.
          instances = updateTypeInstance((TypeInstanceIdentifier[])equivalentIdentifiers.toArray(new TypeInstanceIdentifier[equivalentIdentifiers.size()]), spec, equivalenceCommand.getLocale());
          
          // A single query fetches the role rows of every equivalent link. If that helper failed
          // and returned null, or a link has no row, the lookup below throws and ends in a
          // CommandException.
          Map linkParts = getPartsForEquivalenceLinks(equivalentReferences);
          for (TypeInstance instance : instances)
          {
            TypeInstanceIdentifier linkIdentifier = (TypeInstanceIdentifier)instance.getIdentifier();
            // Row layout: [link id, roleA id, roleA class name, roleB id, roleB class name]
            Object[] row = (Object[])linkParts.get(TypeIdentifierUtility.getObjectReference(linkIdentifier));
            // Role A is rebuilt from its class name in row[2] and its numeric id in row[1], and it
            // is treated as the upstream part. An unknown class name makes Class.forName throw,
            // which the generic catch wraps.
            TypeInstanceIdentifier upstreamPart = TypeIdentifierUtility.getTypeInstanceIdentifier(ObjectReference.newObjectReference(ObjectIdentifier.newObjectIdentifier(Class.forName((String)row[2]), ((BigDecimal)row[1]).longValue())));
            // A fresh operation identifier is set on the shared sub-spec before every prepare,
            // because the same sub-spec is reused for each link.
            upstreamSubSpec.setNextOperation(new UpdateOperationIdentifier());
            // Each link needs two extra prepare commands, one per end, so 10 links cost 1 bulk
            // prepare plus 20 single ones. The code uses only the first returned instance.
            TypeInstance[] upstreamInstances = updateTypeInstance(new TypeInstanceIdentifier[] { upstreamPart }, upstreamSubSpec, equivalenceCommand.getLocale());
            AssociationIdentifier upstreamAssociation = AssociativityHelper.UPSTREAM_EQUIVALENCE_TO_PART_ATI.newAssociationIdentifier(linkIdentifier, upstreamPart);
            instance.merge(upstreamInstances[0], upstreamAssociation);
            // Role B, read from row[4] and row[3], is treated as the downstream part.
            TypeInstanceIdentifier downstreamPart = TypeIdentifierUtility.getTypeInstanceIdentifier(ObjectReference.newObjectReference(ObjectIdentifier.newObjectIdentifier(Class.forName((String)row[4]), ((BigDecimal)row[3]).longValue())));
            downstreamSubSpec.setNextOperation(new UpdateOperationIdentifier());
            TypeInstance[] downstreamInstances = updateTypeInstance(new TypeInstanceIdentifier[] { downstreamPart }, downstreamSubSpec, equivalenceCommand.getLocale());
            AssociationIdentifier downstreamAssociation = AssociativityHelper.PART_TO_DOWNSTREAM_EQUIVALENCE_ATI.getInverse().newAssociationIdentifier(linkIdentifier, downstreamPart);
            instance.merge(downstreamInstances[0], downstreamAssociation);
          }
        }
        else
        {
          // When neither end has a content filter, nothing is removed, so the command's filter is
          // used directly without cloning.
          instances = updateTypeInstance((TypeInstanceIdentifier[])equivalentIdentifiers.toArray(new TypeInstanceIdentifier[equivalentIdentifiers.size()]), equivalenceCommand.getFilter(), equivalenceCommand.getLocale());
        }
        for (int i = 0; i < instances.length; i++)
        {
          TypeInstanceIdentifier instanceIdentifier = (TypeInstanceIdentifier)instances[i].getIdentifier();
          // The key is normalised by a round trip through an ObjectReference. It is built the same
          // way as the identifiers stored in equivalentsBySource, so the lookups below match even
          // if a prepared identifier carries extra detail.
          instancesByIdentifier.put(TypeIdentifierUtility.getTypeInstanceIdentifier(TypeIdentifierUtility.getObjectReference(instanceIdentifier)), instances[i]);
        }
      }
      // The array is sized by the original sources, duplicates included. Because lookup is by
      // equal identifier, input [A, B, A] gives three rows, and rows 0 and 2 hold the same
      // instances.
      TypeInstance[][] allResults = new TypeInstance[sourcePartTIIs.length][];
      for (int i = 0; i < sourcePartTIIs.length; i++)
      {
        List equivalentList = (List)equivalentsBySource.get(sourcePartTIIs[i]);
        List instanceList = new ArrayList();
        for (int j = 0; j < equivalentList.size(); j++) {
          // If an equivalent has no prepared instance, this leaves a null entry in the row.
          instanceList.add((TypeInstance)instancesByIdentifier.get((TypeInstanceIdentifier)equivalentList.get(j)));
        }
        allResults[i] = ((TypeInstance[])instanceList.toArray(new TypeInstance[instanceList.size()]));
      }
      // The caller reads the results from the same command object that is returned below.
      equivalenceCommand.setAllEquivalentResults(allResults);
    }
    catch (WTException e)
    {
      e.printStackTrace();
      throw new CommandException(e);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      throw new CommandException(e);
    }
    return command;
  }
  
  /**
   * Wraps the identifiers, the filter and the locale in a PrepareEntityCommand, runs it, and
   * returns its result list. A veto from any setter is rethrown as a WTException.
   */
  public static TypeInstance[] updateTypeInstance(TypeInstanceIdentifier[] identifiers, AttributeContainerSpec spec, Locale locale)
    throws WTException
  {
    PrepareEntityCommand prepareCommand = new PrepareEntityCommand();
    try
    {
      prepareCommand.setSources(identifiers);
      prepareCommand.setFilter(spec);
      prepareCommand.setLocale(locale);
    }
    catch (WTPropertyVetoException e)
    {
      throw new WTException(e);
    }
    prepareCommand = (PrepareEntityCommand)prepareCommand.execute();
    return prepareCommand.getResultList();
  }
  
  /**
   * Maps each given link reference to its query row, laid out as [link id, roleA id, roleA class
   * name, roleB id, roleB class name]. On any failure it prints the stack trace and returns null.
   */
  private HashMap<ObjectReference, Object[]> getPartsForEquivalenceLinks(Set<ObjectReference> linkReferences)
  {
    try
    {
      Long[] linkIds = new Long[linkReferences.size()];
      int i = 0;
      
      // Maps each numeric id back to the caller's reference, so the returned map is keyed by the
      // references that were passed in.
      HashMap referencesById = new HashMap();
      for (ObjectReference reference : linkReferences)
      {
        long id = ((ObjectIdentifier)reference.getKey()).getId();
        linkIds[i] = Long.valueOf(id);
        referencesById.put(Long.valueOf(id), reference);
        i++;
      }
      QuerySpec querySpec = new QuerySpec();
      // The class itself is not selected, so each result row holds only the five columns appended
      // below, in append order.
      int classIndex = querySpec.appendClassList(EquivalenceLink.class, false);
      int[] fromIndices = { classIndex };
      querySpec.appendSelect(new ClassAttribute(EquivalenceLink.class, "thePersistInfo.theObjectIdentifier.id"), fromIndices, false);
      querySpec.appendSelect(new ClassAttribute(EquivalenceLink.class, "roleAObjectRef.key.id"), fromIndices, false);
      querySpec.appendSelect(new ClassAttribute(EquivalenceLink.class, "roleAObjectRef.key.classname"), fromIndices, false);
      
      querySpec.appendSelect(new ClassAttribute(EquivalenceLink.class, "roleBObjectRef.key.id"), fromIndices, false);
      querySpec.appendSelect(new ClassAttribute(EquivalenceLink.class, "roleBObjectRef.key.classname"), fromIndices, false);
      
      ClassAttribute idAttribute = new ClassAttribute(EquivalenceLink.class, "thePersistInfo.theObjectIdentifier.id");
      ArrayExpression idExpression = new ArrayExpression(linkIds);
      // All link ids go into one IN condition. The only caller passes a non-empty set, so the list
      // is never empty.
      SearchCondition idCondition = new SearchCondition(idAttribute, "IN", idExpression);
      querySpec.appendWhere(idCondition, fromIndices);
      QueryResult queryResult = PersistenceHelper.manager.find((StatementSpec)querySpec);
      HashMap rowsByReference = new HashMap();
      while (queryResult.hasMoreElements())
      {
        Object[] row = (Object[])queryResult.nextElement();
        // The id column is read through Number so that any numeric return type can be converted to
        // long for the lookup.
        rowsByReference.put((ObjectReference)referencesById.get(((Number)row[0]).longValue()), row);
      }
      return rowsByReference;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return null;
  }
}
