package com.lorlevik.core.foundation.associativity.server.impl;

import com.lorlevik.core.foundation.filter.common.NavigationCriteriaHolder;
import com.lorlevik.core.meta.common.RemoteWorker;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;
import com.lorlevik.core.meta.container.common.AttributeContainerSpec;
import com.lorlevik.core.meta.type.common.TypeInstance;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds the initial equivalence-link rows of a BOM transformation through
 * BOMTransformationHelper.getInitialEquivalenceLinksData: for each upstream part, its existing
 * downstream equivalence links (paste-as N/A), or a default link to a new downstream copy.
 * <p>
 * The argument is a HashMap with UPSTREAM_PART_TIIS (TypeInstanceIdentifier[]),
 * UPSTREAM_CONTEXTS_TIIS and DOWNSTREAM_CONTEXTS_TIIS (context views, TypeInstanceIdentifier[] in
 * step with the parts, or null), DOWNSTREAM_VIEWS_TIIS (the views of the downstream copies, or
 * null), DOWNSTREAM_NAVIGATION_CRITERIA_HOLDER, EQUIVALENCE_LINK_FILTER (AttributeContainerSpec),
 * PASTE_AS (Integer), PROPAGATE (Boolean), TARGET_FOLDER (String), IS_SILENT_KEY (Boolean: the
 * paste-as, propagate and folder values are stamped on new default links too), and the maps
 * DOWNSTREAM_PART_TO_UPSTREAM_SELECTION_MAP, UPSTREAM_PART_TO_LINK_REUSE_MAP and
 * DEFAULT_EQUIVALENCE_LINK_TO_EXISTING_LINK_REUSE_MAP (each may be absent; a new map is used).
 * <p>
 * It returns a HashMap with DOWNSTREAM_PART_DATA_TIS (the link rows, TypeInstance[]) and the three
 * maps, filled: downstream part to the indexes of the upstream parts it serves, upstream part to its
 * link rows (reused on later calls), and default link to the existing link it stands for.
 */
public class GetInitialEquivalenceLinksDataRemoteWorker extends RemoteWorker {
   public static final String UPSTREAM_PART_TIIS = "UPSTREAM_PART_TIIS";
   public static final String UPSTREAM_CONTEXTS_TIIS = "UPSTREAM_CONTEXTS_TIIS";
   public static final String DOWNSTREAM_CONTEXTS_TIIS = "DOWNSTREAM_CONTEXTS_TIIS";
   public static final String DOWNSTREAM_VIEWS_TIIS = "DOWNSTREAM_VIEWS_TIIS";
   public static final String DOWNSTREAM_NAVIGATION_CRITERIA_HOLDER = "DOWNSTREAM_NAVIGATION_CRITERIA_HOLDER";
   public static final String EQUIVALENCE_LINK_FILTER = "EQUIVALENCE_LINK_FILTER";
   public static final String PASTE_AS = "PASTE_AS";
   public static final String PROPAGATE = "PROPAGATE";
   public static final String TARGET_FOLDER = "TARGET_FOLDER";
   public static final String IS_SILENT_KEY = "IS_SILENT_KEY";
   public static final String DOWNSTREAM_PART_TO_UPSTREAM_SELECTION_MAP = "DOWNSTREAM_PART_TO_UPSTREAM_SELECTION_MAP";
   public static final String UPSTREAM_PART_TO_LINK_REUSE_MAP = "UPSTREAM_PART_TO_LINK_REUSE_MAP";
   public static final String DEFAULT_EQUIVALENCE_LINK_TO_EXISTING_LINK_REUSE_MAP = "DEFAULT_EQUIVALENCE_LINK_TO_EXISTING_LINK_REUSE_MAP";
   public static final String DOWNSTREAM_PART_DATA_TIS = "DOWNSTREAM_PART_DATA_TIS";

   public GetInitialEquivalenceLinksDataRemoteWorker() {
   }

   @SuppressWarnings("unchecked")
   @Override
   public Object doWork(Object argument) throws Exception {
      // The argument must be a Map; any other type throws ClassCastException before any work is
      // done.
      Map params = (Map) argument;
      TypeInstanceIdentifier[] upstreamPartTIIs = (TypeInstanceIdentifier[]) params.get(UPSTREAM_PART_TIIS);
      // Only the part identifiers are required; every other entry may be absent and then falls
      // back to null, zero, false or a new map.
      if (upstreamPartTIIs == null) {
         throw new IllegalArgumentException(UPSTREAM_PART_TIIS + " is required");
      }
      // A caller's HashMap is filled in place and the same instance comes back in the result, so
      // link reuse carries over from one call to the next. The element types are not checked by
      // this cast.
      HashMap<TypeInstanceIdentifier, ArrayList<Integer>> selectionMap = (HashMap<TypeInstanceIdentifier, ArrayList<Integer>>) mapOrNew(params, DOWNSTREAM_PART_TO_UPSTREAM_SELECTION_MAP);
      HashMap linkReuseMap = mapOrNew(params, UPSTREAM_PART_TO_LINK_REUSE_MAP);
      HashMap<TypeInstanceIdentifier, TypeInstance> existingLinkMap = (HashMap<TypeInstanceIdentifier, TypeInstance>) mapOrNew(params, DEFAULT_EQUIVALENCE_LINK_TO_EXISTING_LINK_REUSE_MAP);
      // An absent paste-as value becomes 0, and absent flags become false through
      // Boolean.TRUE.equals.
      Integer pasteAs = (Integer) params.get(PASTE_AS);
      Boolean propagate = (Boolean) params.get(PROPAGATE);
      Boolean silent = (Boolean) params.get(IS_SILENT_KEY);

      TypeInstance[] rows = BOMTransformationHelper.getInitialEquivalenceLinksData(upstreamPartTIIs,
            (TypeInstanceIdentifier[]) params.get(UPSTREAM_CONTEXTS_TIIS),
            (TypeInstanceIdentifier[]) params.get(DOWNSTREAM_CONTEXTS_TIIS),
            (TypeInstanceIdentifier[]) params.get(DOWNSTREAM_VIEWS_TIIS),
            (NavigationCriteriaHolder) params.get(DOWNSTREAM_NAVIGATION_CRITERIA_HOLDER),
            (AttributeContainerSpec) params.get(EQUIVALENCE_LINK_FILTER),
            selectionMap,
            pasteAs != null ? pasteAs.intValue() : 0,
            Boolean.TRUE.equals(propagate),
            linkReuseMap,
            existingLinkMap,
            Boolean.TRUE.equals(silent),
            (String) params.get(TARGET_FOLDER));

      // The three maps are returned even when the helper leaves them empty, so a caller can pass
      // the result's maps straight back in on the next call.
      HashMap result = new HashMap();
      result.put(DOWNSTREAM_PART_DATA_TIS, rows);
      result.put(DOWNSTREAM_PART_TO_UPSTREAM_SELECTION_MAP, selectionMap);
      result.put(UPSTREAM_PART_TO_LINK_REUSE_MAP, linkReuseMap);
      result.put(DEFAULT_EQUIVALENCE_LINK_TO_EXISTING_LINK_REUSE_MAP, existingLinkMap);
      return result;
   }

   private static HashMap mapOrNew(Map params, String key) {
      Object value = params.get(key);
      // Only a HashMap is taken as is; a Map of any other class under the key is replaced by a new
      // empty map, and the caller's own map then stays unfilled.
      return value instanceof HashMap ? (HashMap) value : new HashMap();
   }
}
