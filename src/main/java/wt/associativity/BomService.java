/*
 * Declares the remote BOM service for associativity between upstream and downstream part
 * structures. Its operations cover navigating part children, creating and finding consumption and
 * equivalence links, computing consumption and equivalence status, propagating transformation
 * matrices and validating occurrence links. Many operations come in a single form and a batch
 * form, where the batch form takes an array or list of paths and returns a map, array or list. The
 * status codes are declared here as constants. CommonEquivalenceContext carries the result of
 * getCommonEquivalenceContexts.
 */
package wt.associativity;

import com.lorlevik.windchill.baseserver.util.TypeFilter;

import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.QueryResult;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTList;
import wt.filter.FilteredStatus;
import wt.method.RemoteInterface;
import wt.navigation.cs.CSCollectedFromObj;
import wt.occurrence.PathOccurrence;
import wt.occurrence.UsesOccurrence;
import wt.part.WTPart;
import wt.part.WTPartUsageLink;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.vc.Iterated;
import wt.vc.views.View;
import wt.vc.views.ViewReference;

@RemoteInterface
public abstract interface BomService
{
  /**
   * Consumption status codes 0, 1 and 2 are plain int constants.
   */
  public static final int NOT_CONSUMED = 0;
  public static final int PARTIALLY_CONSUMED = 1;
  public static final int CONSUMED = 2;
  /**
   * Codes 3 and 4 are boxed Integer objects, unlike 0 to 2. Compare two boxed values with equals,
   * because == between two Integer objects compares references.
   */
  public static final Integer NOT_CALCULATED_CONSUMED = new Integer(3);
  public static final Integer UNKNOWN_CONSUMED = new Integer(4);
  /**
   * Equivalence status codes run from -1 for unknown to 7 for implied. Each is a distinct int
   * constant, so they can serve as switch case labels.
   */
  public static final int UNKNOWN_EQUIVALENT = -1;
  public static final int UPDATED_EQUIVALENT = 0;
  public static final int OUT_OF_SYNCH_EQUIVALENT = 1;
  public static final int NO_EQUIVALENT = 2;
  public static final int SAME_EQUIVALENT = 3;
  public static final int SAME_OUT_OF_SYNC_EQUIVALENT = 4;
  public static final int SAME_AS_CHILD_EQUIVALENT = 5;
  public static final int NOT_CALCULATED_EQUIVALENT = 6;
  public static final int IMPLIED_EQUIVALENT = 7;

  /**
   * The two getChildrenFromParent forms differ only in taking one feature name or a set of feature
   * names.
   */
  public abstract QueryResult getChildrenFromParent(Persistable persistable, NCServerHolder nch, String collectionDefinitionName, String feature, boolean filter)
    throws WTException;

  public abstract QueryResult getChildrenFromParent(Persistable persistable, NCServerHolder nch, String collectionDefinitionName, Set<String> features, boolean filter)
    throws WTException;

  /**
   * The remote worker in this package calls a method of this signature through
   * WTAssociativityHelper.service with filter set to true. It treats each returned element as a
   * child WTPart one level under the given part.
   */
  public abstract QueryResult getPartsFromPart(WTPart wtpart, NCServerHolder nch, boolean filter)
    throws WTException;

  /**
   * Returns a map keyed by CSCollectedFromObj instead of the QueryResult of getPartsFromPart, and
   * also takes a FilteredStatus.
   */
  public abstract Map<CSCollectedFromObj, Persistable> getPartsMapFromPart(WTPart wtpart, NCServerHolder nch, FilteredStatus filteredStatus, boolean filter)
    throws WTException;

  public abstract ConsumptionLink createConsumptionLink(PathOccurrence upstream, PathOccurrence downstream)
    throws WTException;

  /**
   * findAllConsumptionLinkFromDownstream and findAllConsumptionLinkFromUpstream each come in four
   * forms: one path or an array, with or without navigation criteria. The array forms return a map
   * from path occurrence to a list of consumption links.
   */
  public abstract WTCollection findAllConsumptionLinkFromDownstream(PathOccurrence downstream, NCServerHolder nch)
    throws WTException;

  public abstract Map<PathOccurrence, List<ConsumptionLink>> findAllConsumptionLinkFromDownstream(PathOccurrence[] downstreams, NCServerHolder filterCriteria)
    throws WTException;

  public abstract WTCollection findAllConsumptionLinkFromDownstream(PathOccurrence downstream)
    throws WTException;

  public abstract Map<PathOccurrence, List<ConsumptionLink>> findAllConsumptionLinkFromDownstream(PathOccurrence[] downstreams)
    throws WTException;

  public abstract WTCollection findAllConsumptionLinkFromUpstream(PathOccurrence upstream, NCServerHolder nch)
    throws WTException;

  public abstract Map<PathOccurrence, List<ConsumptionLink>> findAllConsumptionLinkFromUpstream(PathOccurrence[] upstreams, NCServerHolder nch)
    throws WTException;

  public abstract WTCollection findAllConsumptionLinkFromUpstream(PathOccurrence upstream)
    throws WTException;

  public abstract Map<PathOccurrence, List<ConsumptionLink>> findAllConsumptionLinkFromUpstream(PathOccurrence[] upstreams)
    throws WTException;

  public abstract WTCollection findOutOfDateEquivalence(ObjectReference sourceUSO, NCServerHolder nch, ViewReference[] sourceViews, ViewReference[] otherSideViews, boolean isDownstream, TypeFilter typeFilter)
    throws WTException;

  public abstract QueryResult findDownstreamEquivalent(Iterated iterated)
    throws WTException;

  public abstract WTCollection findDownstreamFromUpstream(PathOccurrence upstream)
    throws WTException;

  public abstract WTCollection findPersistedPath(PathOccurrence path, boolean bySubContext)
    throws WTException;

  /**
   * The array form of findPersistedPath returns a map from path occurrence to a list of path
   * occurrences, instead of one WTCollection.
   */
  public abstract Map<PathOccurrence, List<PathOccurrence>> findPersistedPath(PathOccurrence[] paths, boolean bySubContext)
    throws WTException;

  public abstract QueryResult findUpstreamEquivalent(Iterated iterated)
    throws WTException;

  public abstract WTCollection findUpstreamFromDownstream(PathOccurrence downstream)
    throws WTException;

  public abstract Map<String, WTPartUsageLink> getAssemblyUsages(WTPart wtpart)
    throws WTException;

  public abstract WTPart getCommonParent(List<WTPart> usedByParts, NCServerHolder nch)
    throws WTException;

  /**
   * The single forms return one status int for a path, and the WTCollection forms return an int
   * array. Only the single forms take the full flag.
   */
  public abstract int getDownstreamConsumptionStatus(PathOccurrence downstream, boolean full, NCServerHolder nch)
    throws WTException;

  public abstract int[] getDownstreamConsumptionStatus(WTCollection downstreams, NCServerHolder nch)
    throws WTException;

  public abstract int getUpstreamConsumptionStatus(PathOccurrence upstream, boolean full, NCServerHolder nch)
    throws WTException;

  public abstract int[] getUpstreamConsumptionStatus(WTCollection upstreams, NCServerHolder nch)
    throws WTException;

  /**
   * getConsumptionStatus returns an int[][] and takes a partialPaths flag array beside the paths
   * array. It takes separate navigation criteria for the upstream and downstream sides.
   */
  public abstract int[][] getConsumptionStatus(PathOccurrence[] paths, boolean[] partialPaths, boolean isComputeUpstream, boolean isComputeDownstream, NCServerHolder upstreamNch, NCServerHolder downstreamNch)
    throws WTException;

  public abstract void propagateTransformationMatrix(PathOccurrence upstream, PathOccurrence downstream, NCServerHolder upstreamNch, NCServerHolder downstreamNch)
    throws WTException;

  public abstract void propagateTransformationMatrix(ConsumptionLink link, NCServerHolder upstreamNch, NCServerHolder downstreamNch)
    throws WTException;

  public abstract void propagateTransformationMatrix(List<ConsumptionLink> links, NCServerHolder upstreamNch, NCServerHolder downstreamNch)
    throws WTException;

  public abstract WTPartUsageLink splitUsageLink(double split, WTPartUsageLink usage, WTArrayList repoOccurs)
    throws WTException;

  public abstract PathOccurrence truncatePathToConsumableLink(PathOccurrence path, NCServerHolder nch, boolean isUpstream, PathOccurrence targetPath, boolean processTargetAsUpstream, List<PathOccurrence> fragmentToReturn)
    throws WTException;

  public abstract Persistable truncatePathToConsumableLink(PathOccurrence path, NCServerHolder nch, boolean isUpstream, WTPart targetPart, boolean processTargetAsUpstream, List<PathOccurrence> fragmentToReturn)
    throws WTException;

  public abstract EquivalenceLink updateLink(EquivalenceLink src, boolean doCreateNewLink)
    throws WTException;

  /**
   * validateSameOccurrenceLink has a one-path form and an array form, both returning a String.
   * ValidateSameOccurrenceLinkCommandDelegate calls a method of the array signature through
   * WTAssociativityHelper.service and stores its result as the command's message.
   */
  public abstract String validateSameOccurrenceLink(PathOccurrence upstreamPath, Vector<WTPart> selectedDownstreams, NCServerHolder nch, Locale sessionLocale)
    throws WTException;

  public abstract void createEquivalenceLinks(WTPart[] downstreamParts, WTPart[] upstreamParts)
    throws WTException, WTPropertyVetoException;

  /**
   * The path form takes, for each side, one list of parts per path together with that side's
   * navigation criteria. The other form takes flat arrays of parts.
   */
  public abstract void createEquivalenceLinks(List<List<WTPart>> downstreamPartsPaths, List<List<WTPart>> upstreamPartsPaths, NCServerHolder downstreamNch, NCServerHolder upstreamNch)
    throws WTException, WTPropertyVetoException;

  public abstract CommonEquivalenceContext getCommonEquivalenceContexts(List<WTPart> downstreamPath, List<WTPart> upstreamPath, NCServerHolder downstreamNch, NCServerHolder upstreamNch)
    throws WTException;

  /**
   * Equivalence status comes in two shapes: for arrays of object references, returning int arrays,
   * and for lists, returning lists of EquivalenceStatus.
   */
  public abstract int[] getUpstreamEquivalentStatus(ObjectReference[] sourceUSOs, ObjectReference otherSideUSO, NCServerHolder sourceNch, NCServerHolder otherSideNch, TypeFilter filter)
    throws WTException;

  public abstract int[] getDownstreamEquivalentStatus(ObjectReference[] sourceUSOs, ObjectReference otherSideUSO, NCServerHolder sourceNch, NCServerHolder otherSideNch, TypeFilter filter)
    throws WTException;

  public abstract int[] getEquivalentStatus(ObjectReference[] sourceUSOs, NCServerHolder sourceNch, NCServerHolder otherNch, boolean isDownstream, TypeFilter filter)
    throws WTException;

  public abstract int[] getEquivalentStatus(ObjectReference[] sourceUSOs, ObjectReference otherSideUSO, NCServerHolder sourceNch, NCServerHolder otherNch, boolean isDownstream, TypeFilter filter)
    throws WTException;

  public abstract List<EquivalenceStatus> getUpstreamEquivalentStatus(List<ObjectReference> sourceUSOs, ObjectReference otherSideUSO, NCServerHolder sourceNch, NCServerHolder otherSideNch, TypeFilter filter)
    throws WTException;

  public abstract List<EquivalenceStatus> getDownstreamEquivalentStatus(List<ObjectReference> sourceUSOs, ObjectReference otherSideUSO, NCServerHolder sourceNch, NCServerHolder otherSideNch, TypeFilter filter)
    throws WTException;

  public abstract Map<Integer, QueryResult> findEquivalence(ObjectReference uso, NCServerHolder nch, ViewReference[] sourceViews, ViewReference[] otherSideViews, boolean returnIterated, Set processTypes, boolean useUpstream, TypeFilter filter)
    throws WTException;

  public abstract QueryResult[] findAndFilterEquivalent(ObjectReference[] sourceUSOs, NCServerHolder nch, ViewReference[][] sourceViews, ViewReference[][] otherSideViews, boolean containsIterated, int configSpecAppliedOnTo, boolean acquireLatestVersionIfNoEquivalentExistAndSourceIsAVersionedObject, boolean isDownstream, TypeFilter typeFilter)
    throws WTException;

  public abstract QueryResult[][] findEquivalent(ObjectReference[] sourceUsos, ViewReference[][] sourceViews, ViewReference[][] otherSideViews, boolean containsIterated, boolean isDownstream, TypeFilter filter)
    throws WTException;

  public abstract void propagateTransformationMatrix(LightWeightPath[] upstreamLwps, UsesOccurrence[] downstreamUsesOccurrences, LightWeightPath downstreamLwp)
    throws WTException;

  public abstract Collection<WTList> convertOccurrencePathsToUsagePaths(Collection<WTList> occurrencePaths)
    throws WTException;

  /**
   * getCommonEquivalenceContextsMulti takes several upstream part paths against one downstream
   * path, with a list of upstream criteria holders. It returns a list of contexts instead of the
   * single context returned by getCommonEquivalenceContexts.
   */
  public abstract List<CommonEquivalenceContext> getCommonEquivalenceContextsMulti(List<List<WTPart>> upstreamPartPaths, List<WTPart> downstreamPartPath, NCServerHolder downstreamNch, List<NCServerHolder> upstreamNchs)
    throws WTException;

  public abstract String validateSameOccurrenceLink(PathOccurrence[] upstreamPaths, Vector<WTPart> selectedDownstreams, NCServerHolder downstreamNch, Locale sessionLocale)
    throws WTException;

  /**
   * Holds one upstream view, one downstream view and an equivalence link as public fields. Only
   * the constructor sets them here, but any caller can change them.
   */
  public static class CommonEquivalenceContext
  {
    public View upstreamContext;
    public View downstreamContext;
    public EquivalenceLink equivalenceLink;

    /**
     * Stores the three arguments as given, nulls included.
     */
    public CommonEquivalenceContext(View upstreamContext, View downstreamContext, EquivalenceLink equivalenceLink)
    {
      this.upstreamContext = upstreamContext;
      this.downstreamContext = downstreamContext;
      this.equivalenceLink = equivalenceLink;
    }
  }
}
