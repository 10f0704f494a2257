/*
 * Answers a remote request for the common equivalence context of each target identifier relative
 * to a context identifier. doWork unpacks the argument array for getCommonEquivalenceContexts.
 * That method turns each identifier into the parts along its association chain, with all parts
 * loaded in one refresh. It then drops duplicate paths, lines criteria up with the distinct paths
 * and calls the associativity service once. Each path's answer is then copied to every target
 * sharing it.
 */
package com.lorlevik.core.foundation.associativity.common;

import com.lorlevik.core.command.common.CommandException;
import com.lorlevik.core.command.server.delegate.ServerCommandDelegateUtility;
import com.lorlevik.core.foundation.filter.common.NavigationCriteriaHolder;
import com.lorlevik.core.foundation.filter.server.NavigationCriteriaHolderServerHelper;
import com.lorlevik.core.foundation.struct.common.StructureConstants;
import com.lorlevik.core.meta.common.AssociationIdentifier;
import com.lorlevik.core.meta.common.RemoteWorker;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;
import com.lorlevik.core.meta.server.TypeIdentifierUtility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import wt.associativity.BomService;
import wt.associativity.NCServerHolder;
import wt.associativity.WTAssociativityHelper;
import wt.fc.Persistable;
import wt.part.WTPart;
import wt.util.WTException;

public class GetCommonEquivalentContextRemoteWorker
  extends RemoteWorker
{
  public Object doWork(Object args)
    throws Exception
  {
    // Anything that is not an object array, null included, yields null; a wrong length or element
    // type fails on the casts below.
    if (!(args instanceof Object[])) {
      return null;
    }
    // args: context TII, target TIIs, context navigation criteria, target navigation criteria
    Object[] argArray = (Object[])args;
    TypeInstanceIdentifier contextTii = (TypeInstanceIdentifier)argArray[0];
    TypeInstanceIdentifier[] tiis = (TypeInstanceIdentifier[])argArray[1];
    NavigationCriteriaHolder contextHolder = (NavigationCriteriaHolder)argArray[2];
    return getCommonEquivalenceContexts(tiis, contextTii, (NavigationCriteriaHolder[])argArray[3], contextHolder);
  }
  
  /**
   * Maps each target to four identifiers: upstream context, downstream context, and the two ends
   * of the equivalence link, the last two null when no link was found. A null target array returns
   * null.
   */
  public static Map<TypeInstanceIdentifier, TypeInstanceIdentifier[]> getCommonEquivalenceContexts(TypeInstanceIdentifier[] tiis, TypeInstanceIdentifier contextTii, NavigationCriteriaHolder[] holders, NavigationCriteriaHolder contextHolder)
    throws CommandException, WTException
  {
    if (tiis == null) {
      return null;
    }
    NCServerHolder contextServerHolder = contextHolder == null ? null : NavigationCriteriaHolderServerHelper.getNCServerHolder(contextHolder);
    ArrayList serverHolders = null;
    if (holders != null)
    {
      serverHolders = new ArrayList();
      for (NavigationCriteriaHolder holder : holders) {
        serverHolders.add(holder == null ? null : NavigationCriteriaHolderServerHelper.getNCServerHolder(holder));
      }
    }
    List contextPartPath = getPartPath(contextTii);
    Map partPaths = getPartPath(tiis);
    Collection pathValues = partPaths.values();
    // Dedupes by List.equals, so targets whose chains hold equal parts in the same order share one
    // lookup; the HashSet leaves path order unspecified.
    HashSet uniquePathSet = new HashSet(pathValues);
    ArrayList uniquePaths = new ArrayList(uniquePathSet);
    // The criteria must follow the same order: each path takes those of its first target.
    if (serverHolders != null)
    {
      ArrayList pathHolders = new ArrayList();
      for (Object path : uniquePaths)
      {
        // Example: targets A, B, C, with A and C on path P1 and B on P2. P1 stops at j = 0 and
        // takes holder 0, P2 at j = 1. Each scan ends because every path came from some target,
        // and holders shorter than tiis give null.
        int j = 0;
        while (!path.equals(partPaths.get(tiis[j]))) {
          j++;
        }
        pathHolders.add(j < serverHolders.size() ? serverHolders.get(j) : null);
      }
      serverHolders = pathHolders;
    }
    // The results are read back by index, so contexts.get(i) is taken as the answer for
    // uniquePaths.get(i).
    List contexts = WTAssociativityHelper.service.getCommonEquivalenceContextsMulti(uniquePaths, contextPartPath, contextServerHolder, serverHolders);
    HashMap contextsByPath = new HashMap();
    for (int i = 0; i < uniquePaths.size(); i++)
    {
      BomService.CommonEquivalenceContext context = (BomService.CommonEquivalenceContext)contexts.get(i);
      TypeInstanceIdentifier[] contextTiis = {
        TypeIdentifierUtility.getTypeInstanceIdentifier(context.upstreamContext), TypeIdentifierUtility.getTypeInstanceIdentifier(context.downstreamContext), context.equivalenceLink == null ? null : TypeIdentifierUtility.getTypeInstanceIdentifier(context.equivalenceLink.getUpstream()), context.equivalenceLink == null ? null : TypeIdentifierUtility.getTypeInstanceIdentifier(context.equivalenceLink.getDownstream()) };
      
      contextsByPath.put(uniquePaths.get(i), contextTiis);
    }
    Object result = new HashMap();
    for (int j = 0; j < tiis.length; j++)
    {
      TypeInstanceIdentifier tii = tiis[j];
      ((Map)result).put(tii, contextsByPath.get(partPaths.get(tii)));
    }
    return (Map<TypeInstanceIdentifier, TypeInstanceIdentifier[]>)result;
  }
  
  /**
   * A null identifier gives an empty list; anything else goes through the array form with one
   * element.
   */
  private static List<WTPart> getPartPath(TypeInstanceIdentifier tii)
    throws CommandException
  {
    TypeInstanceIdentifier current = tii;
    List emptyPath = new LinkedList();
    if (current == null) {
      return emptyPath;
    }
    List path = (List)getPartPath(new TypeInstanceIdentifier[] {tii}).get(tii);
    return path;
  }
  
  /**
   * Example: an association with tail part X whose context is another association with tail part Y
   * and context part Z yields [X, Y, Z]. Non-part tails and roots are skipped, and a null target
   * maps to an empty list.
   */
  private static Map<TypeInstanceIdentifier, List<WTPart>> getPartPath(TypeInstanceIdentifier[] tiis)
    throws CommandException
  {
    HashMap partPaths = new HashMap();
    if (tiis == null) {
      return partPaths;
    }
    Map partsByTii = getPartTIIToPersistableMap(tiis);
    for (TypeInstanceIdentifier tii : tiis)
    {
      TypeInstanceIdentifier current = tii;
      List<WTPart> path = new LinkedList<WTPart>();
      if (current == null)
      {
        partPaths.put(tii, path);
      }
      else
      {
        // walk up the association chain, collecting parts from leaf to root
        while ((current instanceof AssociationIdentifier))
        {
          AssociationIdentifier association = (AssociationIdentifier)current;
          TypeInstanceIdentifier tail = association.getTail();
          if (tail.getDefinitionIdentifier().isDescendedFrom(StructureConstants.getConstants().PART_TYPE_ID)) {
            path.add((WTPart)partsByTii.get(tail));
          }
          current = association.getContext();
        }
        if (current.getDefinitionIdentifier().isDescendedFrom(StructureConstants.getConstants().PART_TYPE_ID)) {
          path.add((WTPart)partsByTii.get(current));
        }
        partPaths.put(tii, path);
      }
    }
    return partPaths;
  }
  
  /**
   * Repeats the chain walk of getPartPath only to gather part identifiers, so all of them are
   * loaded in one refresh call.
   */
  private static Map<TypeInstanceIdentifier, WTPart> getPartTIIToPersistableMap(TypeInstanceIdentifier[] tiis)
    throws CommandException
  {
    LinkedList partTiis = new LinkedList();
    for (TypeInstanceIdentifier current : tiis) {
      if (current != null)
      {
        while ((current instanceof AssociationIdentifier))
        {
          AssociationIdentifier association = (AssociationIdentifier)current;
          TypeInstanceIdentifier tail = association.getTail();
          if (tail.getDefinitionIdentifier().isDescendedFrom(StructureConstants.getConstants().PART_TYPE_ID)) {
            partTiis.add(tail);
          }
          current = association.getContext();
        }
        if (current.getDefinitionIdentifier().isDescendedFrom(StructureConstants.getConstants().PART_TYPE_ID)) {
          partTiis.add(current);
        }
      }
    }
    TypeInstanceIdentifier[] partTiiArray = (TypeInstanceIdentifier[])partTiis.toArray(new TypeInstanceIdentifier[partTiis.size()]);
    Persistable[] persistables = ServerCommandDelegateUtility.refresh(partTiiArray);
    HashMap partsByTii = new HashMap();
    // Pairs entry i of the refresh result with identifier i; a part reached from several targets
    // is put again under the same key.
    for (int i = 0; i < partTiiArray.length; i++) {
      partsByTii.put(partTiiArray[i], (WTPart)persistables[i]);
    }
    return partsByTii;
  }
}
