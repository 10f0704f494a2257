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
   * Consumption status codes 0 to 2 are plain ints. Their values overlap the equivalence codes
   * below, so a bare int means nothing without knowing which method produced it.
   */
  public static final int NOT_CONSUMED = 0;
  public static final int PARTIALLY_CONSUMED = 1;
  public static final int CONSUMED = 2;
  /**
   * These two are separate boxed Integer instances created with new. Compared with == against
   * another Integer holding 3 or 4, they are never identical. Use equals or intValue.
   */
  public static final Integer NOT_CALCULATED_CONSUMED = new Integer(3);
  public static final Integer UNKNOWN_CONSUMED = new Integer(4);
  /**
   * Equivalence status codes run from -1 to 7. Zero means UPDATED_EQUIVALENT, not unknown. Unknown
   * is -1.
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

  public abstract QueryResult getChildrenFromParent(Persistable paramPersistable, NCServerHolder paramNCServerHolder, String paramString1, String paramString2, boolean paramBoolean)
    throws WTException;

  public abstract QueryResult getChildrenFromParent(Persistable paramPersistable, NCServerHolder paramNCServerHolder, String paramString, Set<String> paramSet, boolean paramBoolean)
    throws WTException;

  /**
   * Returns the parts one level below the given part under the navigation criteria. The same-BOM
   * check calls it once per level it descends.
   */
  public abstract QueryResult getPartsFromPart(WTPart paramWTPart, NCServerHolder paramNCServerHolder, boolean paramBoolean)
    throws WTException;

  public abstract Map<CSCollectedFromObj, Persistable> getPartsMapFromPart(WTPart paramWTPart, NCServerHolder paramNCServerHolder, FilteredStatus paramFilteredStatus, boolean paramBoolean)
    throws WTException;

  public abstract ConsumptionLink createConsumptionLink(PathOccurrence paramPathOccurrence1, PathOccurrence paramPathOccurrence2)
    throws WTException;

  public abstract WTCollection findAllConsumptionLinkFromDownstream(PathOccurrence paramPathOccurrence, NCServerHolder paramNCServerHolder)
    throws WTException;

  /**
   * The array overloads return a Map keyed by each input PathOccurrence instead of one collection.
   * Overloads without an NCServerHolder take no navigation criteria.
   */
  public abstract Map<PathOccurrence, List<ConsumptionLink>> findAllConsumptionLinkFromDownstream(PathOccurrence[] paramArrayOfPathOccurrence, NCServerHolder paramNCServerHolder)
    throws WTException;

  public abstract WTCollection findAllConsumptionLinkFromDownstream(PathOccurrence paramPathOccurrence)
    throws WTException;

  public abstract Map<PathOccurrence, List<ConsumptionLink>> findAllConsumptionLinkFromDownstream(PathOccurrence[] paramArrayOfPathOccurrence)
    throws WTException;

  public abstract WTCollection findAllConsumptionLinkFromUpstream(PathOccurrence paramPathOccurrence, NCServerHolder paramNCServerHolder)
    throws WTException;

  public abstract Map<PathOccurrence, List<ConsumptionLink>> findAllConsumptionLinkFromUpstream(PathOccurrence[] paramArrayOfPathOccurrence, NCServerHolder paramNCServerHolder)
    throws WTException;

  public abstract WTCollection findAllConsumptionLinkFromUpstream(PathOccurrence paramPathOccurrence)
    throws WTException;

  public abstract Map<PathOccurrence, List<ConsumptionLink>> findAllConsumptionLinkFromUpstream(PathOccurrence[] paramArrayOfPathOccurrence)
    throws WTException;

  public abstract WTCollection findOutOfDateEquivalence(ObjectReference paramObjectReference, NCServerHolder paramNCServerHolder, ViewReference[] paramArrayOfViewReference1, ViewReference[] paramArrayOfViewReference2, boolean paramBoolean, TypeFilter paramTypeFilter)
    throws WTException;

  public abstract QueryResult findDownstreamEquivalent(Iterated paramIterated)
    throws WTException;

  public abstract WTCollection findDownstreamFromUpstream(PathOccurrence paramPathOccurrence)
    throws WTException;

  public abstract WTCollection findPersistedPath(PathOccurrence paramPathOccurrence, boolean paramBoolean)
    throws WTException;

  /**
   * Keyed by each input occurrence, like the other array overloads.
   */
  public abstract Map<PathOccurrence, List<PathOccurrence>> findPersistedPath(PathOccurrence[] paramArrayOfPathOccurrence, boolean paramBoolean)
    throws WTException;

  public abstract QueryResult findUpstreamEquivalent(Iterated paramIterated)
    throws WTException;

  public abstract WTCollection findUpstreamFromDownstream(PathOccurrence paramPathOccurrence)
    throws WTException;

  public abstract Map<String, WTPartUsageLink> getAssemblyUsages(WTPart paramWTPart)
    throws WTException;

  public abstract WTPart getCommonParent(List<WTPart> paramList, NCServerHolder paramNCServerHolder)
    throws WTException;

  public abstract int getDownstreamConsumptionStatus(PathOccurrence paramPathOccurrence, boolean paramBoolean, NCServerHolder paramNCServerHolder)
    throws WTException;

  public abstract int[] getDownstreamConsumptionStatus(WTCollection paramWTCollection, NCServerHolder paramNCServerHolder)
    throws WTException;

  public abstract int getUpstreamConsumptionStatus(PathOccurrence paramPathOccurrence, boolean paramBoolean, NCServerHolder paramNCServerHolder)
    throws WTException;

  public abstract int[] getUpstreamConsumptionStatus(WTCollection paramWTCollection, NCServerHolder paramNCServerHolder)
    throws WTException;

  /**
   * Returns int[][] rather than int[], one row per consumption query.
   */
  public abstract int[][] getConsumptionStatus(PathOccurrence[] paramArrayOfPathOccurrence, boolean[] paramArrayOfBoolean, boolean paramBoolean1, boolean paramBoolean2, NCServerHolder paramNCServerHolder1, NCServerHolder paramNCServerHolder2)
    throws WTException;

  public abstract void propagateTransformationMatrix(PathOccurrence paramPathOccurrence1, PathOccurrence paramPathOccurrence2, NCServerHolder paramNCServerHolder1, NCServerHolder paramNCServerHolder2)
    throws WTException;

  public abstract void propagateTransformationMatrix(ConsumptionLink paramConsumptionLink, NCServerHolder paramNCServerHolder1, NCServerHolder paramNCServerHolder2)
    throws WTException;

  public abstract void propagateTransformationMatrix(List<ConsumptionLink> paramList, NCServerHolder paramNCServerHolder1, NCServerHolder paramNCServerHolder2)
    throws WTException;

  public abstract WTPartUsageLink splitUsageLink(double paramDouble, WTPartUsageLink paramWTPartUsageLink, WTArrayList paramWTArrayList)
    throws WTException;

  public abstract PathOccurrence truncatePathToConsumableLink(PathOccurrence paramPathOccurrence1, NCServerHolder paramNCServerHolder, boolean paramBoolean1, PathOccurrence paramPathOccurrence2, boolean paramBoolean2, List<PathOccurrence> paramList)
    throws WTException;

  public abstract Persistable truncatePathToConsumableLink(PathOccurrence paramPathOccurrence, NCServerHolder paramNCServerHolder, boolean paramBoolean1, WTPart paramWTPart, boolean paramBoolean2, List<PathOccurrence> paramList)
    throws WTException;

  public abstract EquivalenceLink updateLink(EquivalenceLink paramEquivalenceLink, boolean paramBoolean)
    throws WTException;

  /**
   * Returns a message String localized with the given Locale. The occurrence delegate stores the
   * array overload's result as the command's result message.
   */
  public abstract String validateSameOccurrenceLink(PathOccurrence paramPathOccurrence, Vector<WTPart> paramVector, NCServerHolder paramNCServerHolder, Locale paramLocale)
    throws WTException;

  public abstract void createEquivalenceLinks(WTPart[] paramArrayOfWTPart1, WTPart[] paramArrayOfWTPart2)
    throws WTException, WTPropertyVetoException;

  public abstract void createEquivalenceLinks(List<List<WTPart>> paramList1, List<List<WTPart>> paramList2, NCServerHolder paramNCServerHolder1, NCServerHolder paramNCServerHolder2)
    throws WTException, WTPropertyVetoException;

  public abstract CommonEquivalenceContext getCommonEquivalenceContexts(List<WTPart> paramList1, List<WTPart> paramList2, NCServerHolder paramNCServerHolder1, NCServerHolder paramNCServerHolder2)
    throws WTException;

  public abstract int[] getUpstreamEquivalentStatus(ObjectReference[] paramArrayOfObjectReference, ObjectReference paramObjectReference, NCServerHolder paramNCServerHolder1, NCServerHolder paramNCServerHolder2, TypeFilter paramTypeFilter)
    throws WTException;

  public abstract int[] getDownstreamEquivalentStatus(ObjectReference[] paramArrayOfObjectReference, ObjectReference paramObjectReference, NCServerHolder paramNCServerHolder1, NCServerHolder paramNCServerHolder2, TypeFilter paramTypeFilter)
    throws WTException;

  public abstract int[] getEquivalentStatus(ObjectReference[] paramArrayOfObjectReference, NCServerHolder paramNCServerHolder1, NCServerHolder paramNCServerHolder2, boolean paramBoolean, TypeFilter paramTypeFilter)
    throws WTException;

  public abstract int[] getEquivalentStatus(ObjectReference[] paramArrayOfObjectReference, ObjectReference paramObjectReference, NCServerHolder paramNCServerHolder1, NCServerHolder paramNCServerHolder2, boolean paramBoolean, TypeFilter paramTypeFilter)
    throws WTException;

  public abstract List<EquivalenceStatus> getUpstreamEquivalentStatus(List<ObjectReference> paramList, ObjectReference paramObjectReference, NCServerHolder paramNCServerHolder1, NCServerHolder paramNCServerHolder2, TypeFilter paramTypeFilter)
    throws WTException;

  public abstract List<EquivalenceStatus> getDownstreamEquivalentStatus(List<ObjectReference> paramList, ObjectReference paramObjectReference, NCServerHolder paramNCServerHolder1, NCServerHolder paramNCServerHolder2, TypeFilter paramTypeFilter)
    throws WTException;

  public abstract Map<Integer, QueryResult> findEquivalence(ObjectReference paramObjectReference, NCServerHolder paramNCServerHolder, ViewReference[] paramArrayOfViewReference1, ViewReference[] paramArrayOfViewReference2, boolean paramBoolean1, Set paramSet, boolean paramBoolean2, TypeFilter paramTypeFilter)
    throws WTException;

  public abstract QueryResult[] findAndFilterEquivalent(ObjectReference[] paramArrayOfObjectReference, NCServerHolder paramNCServerHolder, ViewReference[][] paramArrayOfViewReference1, ViewReference[][] paramArrayOfViewReference2, boolean paramBoolean1, int paramInt, boolean paramBoolean2, boolean paramBoolean3, TypeFilter paramTypeFilter)
    throws WTException;

  public abstract QueryResult[][] findEquivalent(ObjectReference[] paramArrayOfObjectReference, ViewReference[][] paramArrayOfViewReference1, ViewReference[][] paramArrayOfViewReference2, boolean paramBoolean1, boolean paramBoolean2, TypeFilter paramTypeFilter)
    throws WTException;

  public abstract void propagateTransformationMatrix(LightWeightPath[] paramArrayOfLightWeightPath, UsesOccurrence[] paramArrayOfUsesOccurrence, LightWeightPath paramLightWeightPath1)
    throws WTException;

  public abstract Collection<WTList> convertOccurrencePathsToUsagePaths(Collection<WTList> paramCollection)
    throws WTException;

  public abstract List<CommonEquivalenceContext> getCommonEquivalenceContextsMulti(List<List<WTPart>> paramList1, List<WTPart> paramList, NCServerHolder paramNCServerHolder1, List<NCServerHolder> paramList2)
    throws WTException;

  /**
   * Array form of the single-occurrence overload above. It takes all upstream occurrences at once,
   * against one downstream part list.
   */
  public abstract String validateSameOccurrenceLink(PathOccurrence[] paramArrayOfPathOccurrence, Vector<WTPart> paramVector, NCServerHolder paramNCServerHolder, Locale paramLocale)
    throws WTException;

  /**
   * A mutable holder with public fields. Constructor order is upstream view, downstream view, then
   * link. Swapping the first two arguments compiles and silently swaps the contexts.
   */
  public static class CommonEquivalenceContext
  {
    public View upstreamContext;
    public View downstreamContext;
    public EquivalenceLink equivalenceLink;

    public CommonEquivalenceContext(View paramView1, View paramView2, EquivalenceLink paramEquivalenceLink)
    {
      this.upstreamContext = paramView1;
      this.downstreamContext = paramView2;
      this.equivalenceLink = paramEquivalenceLink;
    }
  }
}
