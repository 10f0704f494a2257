package wt.associativity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.lorlevik.windchill.baseserver.util.TypeFilter;

import wt.fc.ObjectIdentifier;
import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.StandardPersistenceManager;
import wt.fc.WTReference;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.occurrence.OccurrenceableLink;
import wt.occurrence.UsesOccurrence;
import wt.util.WTException;
import wt.vc.Iterated;
import wt.vc.Mastered;
import wt.vc.VersionControlHelper;
import wt.vc.views.ViewManageable;
import wt.vc.views.ViewReference;
import wt.vc.wip.WorkInProgressHelper;
import wt.vc.wip.Workable;

/**
 * The data access of {@link StandardBomService}: the look-ups of equivalence links, BOM group
 * iterations and usage links the service needs. Equivalence links are walked by navigation:
 * role A of an {@link EquivalenceLink} is "upstream" and role B "downstream", so navigating an
 * upstream part to "downstream" yields its links towards the downstream side.
 */
public class DataAccess {
   private final StandardBomService service;

   public DataAccess(StandardBomService service) {
      this.service = service;
   }

   /**
    * For each reference, the equivalence links of the object (of every iteration of it when it is
    * a master) towards the other side, in ascending link id order.
    *
    * @param sourceView the context the links must have on the side of the objects, or null for any
    * @param otherSideView the context the links must have on the other side, or null for any
    * @param containsIterated true for the other-side iterations of the links (each once), false
    *        for the links themselves
    * @param isDownstream true when the objects are upstream and their downstream equivalents are
    *        sought, false for the other way round
    * @param filter the types of other-side objects kept; null keeps all
    * @return one QueryResult per reference, never null
    */
   public QueryResult[] findEquivalent(ObjectReference[] refs, ViewReference sourceView, ViewReference otherSideView, boolean containsIterated,
         boolean isDownstream, TypeFilter filter) throws WTException {
      // Each reference gets its own result; results[i] always answers refs[i], even when that
      // reference is null or unresolved.
      QueryResult[] results = new QueryResult[refs.length];
      for (int i = 0; i < refs.length; i++) {
         List<Persistable> found = new ArrayList<Persistable>();
         // The links arrive in ascending id order, so the kept elements follow that order and the
         // first link met for an iteration decides its place.
         for (EquivalenceLink link : linksOf(refs[i], isDownstream)) {
            // The objects sit on the upstream side when isDownstream is true, so their own context
            // is the upstream one and the other side's is the downstream one.
            ViewReference sourceContext = isDownstream ? link.getUpstreamContextRef() : link.getDownstreamContextRef();
            ViewReference otherContext = isDownstream ? link.getDownstreamContextRef() : link.getUpstreamContextRef();
            // A null view filter accepts a link whatever context it has on that side.
            if (sourceView != null && !ContextViewReferences.sameView(sourceView, sourceContext)) {
               continue;
            }
            if (otherSideView != null && !ContextViewReferences.sameView(otherSideView, otherContext)) {
               continue;
            }
            Iterated otherSide = isDownstream ? link.getDownstream() : link.getUpstream();
            // A link whose other end no longer resolves is skipped before the type filter is
            // asked.
            if (otherSide == null || (filter != null && !filter.accept(otherSide))) {
               continue;
            }
            // With containsIterated, two links to the same other-side iteration yield that
            // iteration once.
            Persistable element = containsIterated ? otherSide : link;
            if (!containsEquivalent(found, element)) {
               found.add(element);
            }
         }
         // A reference without matching links gets an empty result, never null.
         results[i] = new QueryResult(found);
      }
      return results;
   }

   /** The links of the referenced iteration, or of every iteration of a referenced master. */
   private List<EquivalenceLink> linksOf(ObjectReference ref, boolean fromUpstream) throws WTException {
      List<EquivalenceLink> links = new ArrayList<EquivalenceLink>();
      // A null reference, or one that resolves to null, contributes no links.
      Persistable object = ref == null ? null : ref.getObject();
      List<Persistable> sources = new ArrayList<Persistable>();
      // Only a master that is not itself an iteration is expanded into all its iterations; an
      // iteration is navigated as it is.
      if (object instanceof Mastered && !(object instanceof Iterated)) {
         sources.addAll(allIterationsOf((Mastered) object));
      } else if (object != null) {
         sources.add(object);
      }
      for (Persistable source : sources) {
         // Navigating to the downstream role from an upstream object gives its links towards the
         // downstream side, and the other way round.
         QueryResult qr = PersistenceHelper.manager.navigate(source, fromUpstream ? EquivalenceLink.DOWNSTREAM_ROLE : EquivalenceLink.UPSTREAM_ROLE,
               EquivalenceLink.class, false);
         while (qr.hasMoreElements()) {
            links.add((EquivalenceLink) qr.nextElement());
         }
      }
      // The sort runs after merging, so the links of several iterations of a master interleave in
      // one id order.
      sortById(links);
      return links;
   }

   /**
    * The equivalence links of the iteration: those towards its upstream equivalents when
    * subjectIsDownstream is true, towards its downstream equivalents otherwise.
    */
   public QueryResult getEquivalenceLinks(Iterated subject, boolean subjectIsDownstream) throws WTException {
      if (subject == null) {
         return new QueryResult();
      }
      return PersistenceHelper.manager.navigate(subject, subjectIsDownstream ? EquivalenceLink.UPSTREAM_ROLE : EquivalenceLink.DOWNSTREAM_ROLE,
            EquivalenceLink.class, false);
   }

   /**
    * The stored links, other than the given one, that stand for the same equivalence (see
    * {@link EquivalenceIdentifierKey}), in ascending id order. Each row is a Persistable array
    * holding the link at index 0.
    */
   public QueryResult findAllLinksWithMatchingEquivalenceIdentifier(EquivalenceLink link) {
      EquivalenceIdentifierKey key = new EquivalenceIdentifierKey(service, link);
      List<EquivalenceLink> matching = new ArrayList<EquivalenceLink>();
      // This scans every stored equivalence link, so its cost grows with the store and not with
      // the number of matches.
      for (Persistable stored : StandardPersistenceManager.getStore().all(EquivalenceLink.class)) {
         EquivalenceLink candidate = (EquivalenceLink) stored;
         // Both the identity check and isEquivalent exclude the given link, so a separately loaded
         // copy of it is excluded too.
         if (candidate != link && !PersistenceHelper.isEquivalent(candidate, link) && key.matches(candidate)) {
            matching.add(candidate);
         }
      }
      sortById(matching);
      List<Persistable[]> rows = new ArrayList<Persistable[]>();
      for (EquivalenceLink candidate : matching) {
         rows.add(new Persistable[] { candidate });
      }
      return new QueryResult(rows);
   }

   /**
    * The iterations of the BOM group: the iterations of the master, of the given class, in the
    * given view and variation1 (any variation2, so all the alternates), only the latest iteration
    * of each version when latestIterationsOnly is set; working copies are left out (the caller
    * reaches them through their checked out originals).
    */
   public WTCollection getAllAlternateIterationsInBOMGroup(Class type, Mastered master, ViewReference view, Object variation1, Object variation2,
         boolean latestIterationsOnly) throws WTException {
      WTCollection result = new WTArrayList();
      for (Persistable candidate : allIterationsOf(master)) {
         // A null type keeps iterations of any class.
         if (type != null && !type.isInstance(candidate)) {
            continue;
         }
         if (latestIterationsOnly && !((Iterated) candidate).getIterationInfo().isLatest()) {
            continue;
         }
         // Working copies are skipped here so that each checked-out iteration appears once, as its
         // original.
         if (candidate instanceof Workable && WorkInProgressHelper.isWorkingCopy((Workable) candidate)) {
            continue; // reached through its checked out original
         }
         // Iterations that are not view managed are kept whatever the view and variation1.
         if (candidate instanceof ViewManageable) {
            ViewManageable managed = (ViewManageable) candidate;
            if (!ContextViewReferences.sameView(view, viewOf(managed))) {
               continue;
            }
            Object otherVariation1 = managed.getVariation1();
            // A null variation1 matches only iterations whose variation1 is also null.
            if (variation1 == null ? otherVariation1 != null : !variation1.equals(otherVariation1)) {
               continue;
            }
         }
         result.add(candidate);
      }
      return result;
   }

   /**
    * Maps a reference to each given part uses occurrence to a reference to the usage link it
    * belongs to.
    */
   public Map getPartUsageLinksFromPartUsesOccurrences(WTCollection usesOccurrences) throws WTException {
      Map map = new HashMap();
      for (Iterator it = usesOccurrences.persistableIterator(); it.hasNext();) {
         Object next = it.next();
         // The collection may hold references or objects; both are resolved to the object.
         if (next instanceof WTReference) {
            next = ((WTReference) next).getObject();
         }
         if (!(next instanceof UsesOccurrence)) {
            continue;
         }
         UsesOccurrence occurrence = (UsesOccurrence) next;
         OccurrenceableLink link = occurrence.getLink();
         // When the occurrence does not hold its link, the link reference is resolved instead.
         if (link == null) {
            try {
               link = occurrence.getLinkReference() == null ? null : (OccurrenceableLink) occurrence.getLinkReference().getObject();
            } catch (Exception e) {
               throw asWTException(e);
            }
         }
         // Occurrences without a link are left out of the map instead of being mapped to null.
         if (link != null) {
            map.put(ObjectReference.newObjectReference(occurrence), ObjectReference.newObjectReference(link));
         }
      }
      return map;
   }

   private static List<Persistable> allIterationsOf(Mastered master) throws WTException {
      List<Persistable> iterations = new ArrayList<Persistable>();
      if (master == null) {
         return iterations;
      }
      QueryResult qr;
      try {
         qr = VersionControlHelper.service.allIterationsOf(master);
      } catch (Exception e) {
         throw asWTException(e);
      }
      // A null result from the version control service gives an empty list.
      while (qr != null && qr.hasMoreElements()) {
         Object next = qr.nextElement();
         if (next instanceof WTReference) {
            next = ((WTReference) next).getObject();
         }
         if (next instanceof Persistable) {
            iterations.add((Persistable) next);
         }
      }
      return iterations;
   }

   private static ViewReference viewOf(ViewManageable managed) throws WTException {
      try {
         return managed.getView();
      } catch (Exception e) {
         throw asWTException(e);
      }
   }

   /**
    * A WTException passes through unchanged; any other exception is wrapped.
    */
   private static WTException asWTException(Exception e) {
      return e instanceof WTException ? (WTException) e : new WTException(e);
   }

   private static boolean containsEquivalent(List<Persistable> list, Persistable element) {
      for (Persistable known : list) {
         // The identity check comes first; isEquivalent then catches separately loaded copies of
         // one object.
         if (known == element || PersistenceHelper.isEquivalent(known, element)) {
            return true;
         }
      }
      return false;
   }

   private static void sortById(List<? extends Persistable> list) {
      Collections.sort(list, new Comparator<Persistable>() {
         public int compare(Persistable a, Persistable b) {
            return Long.compare(idOf(a), idOf(b));
         }
      });
   }

   private static long idOf(Persistable object) {
      ObjectIdentifier oid = object.getPersistInfo().getObjectIdentifier();
      // Objects without an identifier sort after all stored ones; the sort is stable, so ties keep
      // their order.
      return oid == null ? Long.MAX_VALUE : oid.getId();
   }
}
