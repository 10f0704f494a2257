// Stand-in for the platform's PartGenericStructure: reads the structure of a part from the
// in-memory store: one component per part iteration (children resolved under the navigation
// criteria named by their id, else to their latest iteration), one instance per uses occurrence
// of each usage link (one without position for a link without occurrences), placed by the
// occurrence's transform. The stand-in keeps no geometry files: components have no shape or
// bounding box.
package com.lorlevik.wvs.server.loader;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.vecmath.Matrix4d;

import com.lorlevik.core.foundation.filter.server.NavigationCriteriaHolderServerHelper;
import com.lorlevik.wvs.server.util.Structure2;

import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.ReferenceFactory;
import wt.fc.StandardPersistenceManager;
import wt.occurrence.OccurrenceHelper;
import wt.part.PartUsesOccurrence;
import wt.part.WTPart;
import wt.part.WTPartMaster;
import wt.part.WTPartUsageLink;
import wt.util.WTException;
import wt.util.WTRuntimeException;
import wt.vc.config.ConfigHelper;
import wt.vc.config.LatestConfigSpec;

public class PartGenericStructure {
   public static final PartGenericStructure SKIP_PROCESS_PATH_CHECK = new PartGenericStructure();
   /** Component property: reference string of the part iteration. */
   public static final String PART_OBJECTID = "part_objectid";
   /** Instance property: reference string of the usage link. */
   public static final String PARTLINK_OBJECTID = "partlink_objectid";
   /** Instance property: "<uses occurrence identifier>:<index among the link's occurrences>:<link reference string>". */
   public static final String PARTUSESOCCURRENCE_OBJECTID = "partusesoccurrence_objectid";

   /**
    * Puts the structure of the part into structure[0], going depth levels down (-1: all levels).
    * Child masters resolve to the iteration the config specs of the criteria named by ncId pick
    * (as NavigationCriteriaHolderServerHelper gave that id), to their latest iteration when no
    * criteria with config specs are named; a master without iteration is a component with the
    * master's name and no part reference. The other arguments (context objects, session, option
    * flags, collector and cache ids) name what the platform reads the structure with; the
    * stand-in has no behaviour for them.
    */
   public static void getPartStructureED(WTPart part, Object context1, Object context2, Object context3, int depth, Object context4,
         Object sessionId, Structure2[] structure, boolean flag1, boolean ignoreChecksum, boolean flag3, Object collectorId, Object ncId,
         Object cacheId) {
      try {
         Structure2.CompInst rootInst = new Structure2.CompInst();
         wt.filter.NavigationCriteria criteria = NavigationCriteriaHolderServerHelper.getNavigationCriteria(ncId);
         List specs = criteria == null || criteria.getConfigSpecs().isEmpty() ? Collections.singletonList(new LatestConfigSpec())
               : criteria.getConfigSpecs();
         rootInst.child = comp(part, depth, specs);
         structure[0] = new Read(rootInst);
      } catch (WTException e) {
         throw new WTRuntimeException(e);
      }
   }

   private static Structure2.Comp comp(WTPart part, int depth, List specs) throws WTException {
      Structure2.Comp comp = new Structure2.Comp();
      comp.name = part.getName();
      comp.getProperties().put(PART_OBJECTID, reference(part));
      if (depth == 0) {
         return comp;
      }
      for (Persistable p : StandardPersistenceManager.getStore().all(WTPartUsageLink.class)) {
         WTPartUsageLink link = (WTPartUsageLink) p;
         if (!PersistenceHelper.isEquivalent(link.getUsedBy(), part)) {
            continue;
         }
         QueryResult occurrences = OccurrenceHelper.service.getUsesOccurrences(link);
         int index = 0;
         do {
            PartUsesOccurrence occurrence = occurrences.hasMoreElements() ? (PartUsesOccurrence) occurrences.nextElement() : null;
            comp.childInsts.add(instance(child(link.getUses(), depth, specs), link, occurrence, index++));
         } while (occurrences.hasMoreElements());
      }
      return comp;
   }

   private static Structure2.Comp child(WTPartMaster master, int depth, List specs) throws WTException {
      QueryResult picked = ConfigHelper.service.filteredIterationsOf(master, specs);
      if (picked.hasMoreElements()) {
         return comp((WTPart) picked.nextElement(), depth < 0 ? depth : depth - 1, specs);
      }
      Structure2.Comp comp = new Structure2.Comp();
      comp.name = master.getName();
      return comp;
   }

   private static Structure2.CompInst instance(Structure2.Comp child, WTPartUsageLink link, PartUsesOccurrence occurrence, int index) {
      Structure2.CompInst inst = new Structure2.CompInst();
      inst.child = child;
      inst.properties.put(PARTLINK_OBJECTID, reference(link));
      if (occurrence != null) {
         inst.properties.put(PARTUSESOCCURRENCE_OBJECTID, occurrence.getUsesOccurrenceIdentifier() + ":" + index + ":" + reference(link));
         if (occurrence.isHasTransform()) {
            Matrix4d m = occurrence.toMatrix4d();
            inst.orientation = new double[] { m.m00, m.m10, m.m20, m.m01, m.m11, m.m21, m.m02, m.m12, m.m22 };
            inst.translation = new double[] { m.m03, m.m13, m.m23 };
         }
      }
      return inst;
   }

   private static String reference(Persistable object) {
      return new ReferenceFactory().getReferenceString(ObjectReference.newObjectReference(object));
   }

   /** The structure read: the root instance, its component, and no files. */
   private static class Read implements Structure2 {
      private final Structure2.CompInst rootInst;
      private final Map fileMap = new HashMap();

      Read(Structure2.CompInst rootInst) {
         this.rootInst = rootInst;
      }

      public Structure2.Comp getRootComp() {
         return rootInst.child;
      }

      public Structure2.CompInst getRootCompInst() {
         return rootInst;
      }

      public Map getFileMap() {
         return fileMap;
      }
   }
}
