/*
 * Gathers, for each requested view-managed object, the data needed to offer new branches: the
 * views it may branch into, the selectable Variation1 and Variation2 keys with display labels,
 * per-view default Variation1 and next Variation2 values, and the lowest selectable Variation1.
 * doWork unpacks a four-slot argument array and refreshes all objects in one batch. For each
 * object it then calls getEligibleViews and passes the resulting views to the variation helpers.
 * getOrderedVariations supplies both the key lists and the lowest value, and the returned map is
 * keyed by each input identifier.
 */
package com.lorlevik.core.foundation.associativity.server.impl;

import com.lorlevik.core.command.server.delegate.ServerCommandDelegateUtility;
import com.lorlevik.core.foundation.associativity.VariationDelegateFactory;
import com.lorlevik.core.foundation.associativity.common.AssociativityHelper;
import com.lorlevik.core.meta.common.RemoteWorker;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;
import com.lorlevik.core.meta.container.common.AttributeContainerSpec;
import com.lorlevik.core.meta.server.TypeIdentifierUtility;
import com.lorlevik.core.meta.type.common.TypeInstance;
import com.lorlevik.core.meta.type.common.TypeInstanceFactory;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

import org.apache.log4j.Logger;

import wt.fc.EnumeratedType;
import wt.fc.EnumeratedTypeComparator;
import wt.fc.Persistable;
import wt.fc.dynamicenum.DynamicEnumerationHelper;
import wt.log4j.LogR;
import wt.util.WTException;
import wt.vc.views.Variation1;
import wt.vc.views.Variation2;
import wt.vc.views.View;
import wt.vc.views.ViewHelper;
import wt.vc.views.ViewManageable;

public class GetBranchDataRemoteWorker extends RemoteWorker {

    private static final Logger logger = LogR.getLogger(GetBranchDataRemoteWorker.class.getName());

    /**
     * Expects p_object to be an array whose slots are: 0 the identifiers, 1 the attribute spec
     * used to fill the view instances, 2 an optional array of three Booleans, and 3 an optional
     * locale for labels.
     */
    @Override
    public Object doWork(Object p_object) throws Exception {
        logger.debug("In GetBranchDataRemoteWorker");
        HashMap branchMap = new HashMap();
        TypeInstanceIdentifier[] tiis = (TypeInstanceIdentifier[]) Array.get(p_object, 0);
        AttributeContainerSpec containerSpec = (AttributeContainerSpec) Array.get(p_object, 1);

        // All three branch options default to true when slot 2 is null; otherwise its elements are
        // read in the order siblings, child branches, extend branch, and a null element fails on
        // unboxing.
        boolean addSiblings = true;
        boolean addChildBranches = true;
        boolean extendBranch = true;
        if (Array.get(p_object, 2) != null) {
            Object[] branchPreferenceArray = (Object[]) Array.get(p_object, 2);
            addSiblings = (Boolean) branchPreferenceArray[0];
            addChildBranches = (Boolean) branchPreferenceArray[1];
            extendBranch = (Boolean) branchPreferenceArray[2];
        }

        Locale locale = (Locale) Array.get(p_object, 3);

        // refreshObjects is read by the same index as tiis, so each entry must match the
        // identifier at that position.
        Persistable[] refreshObjects = ServerCommandDelegateUtility.refresh(tiis);

        for (int i = 0; i < tiis.length; i++) {
            HashMap branchInfoMap = new HashMap();

            ViewManageable vm = (ViewManageable) refreshObjects[i];
            // An object that could not be refreshed still gets an entry, but it holds only empty
            // VIEWS, VARIATION1S and VARIATION2S arrays; the default, next, lowest and label keys
            // are absent, so readers must check for them.
            if (vm == null) {
                branchInfoMap.put("VIEWS", new TypeInstance[] {});
                branchInfoMap.put("VARIATION1S", new String[] {});
                branchInfoMap.put("VARIATION2S", new String[] {});
                branchMap.put(tiis[i], branchInfoMap);
                continue;
            }
            View[] eligibleViews = getEligibleViews(vm, addSiblings, addChildBranches, extendBranch);
            TypeInstance[] views = new TypeInstance[eligibleViews.length];
            for (int j = 0; j < eligibleViews.length; j++) {
                views[j] = TypeInstanceFactory.newTypeInstance(TypeIdentifierUtility.getTypeInstanceIdentifier(eligibleViews[j]));
            }

            views = AssociativityHelper.updateTypeInstance(views, containerSpec, null);
            branchInfoMap.put("VIEWS", views);

            // These lists do not depend on the object, so every entry in branchMap receives the
            // same keys and labels.
            Object[] vars1 = getOrderedVariations(Variation1.class);
            Object[] vars2 = getOrderedVariations(Variation2.class);
            // Each array is one slot longer than its value list so that index 0 can stay null as
            // an empty choice. With three selectable Variation1 values the keys become [null, k0,
            // k1, k2], and the display array uses the same indexes, so a key and its label share a
            // position.
            String[] vars1Keys = new String[vars1.length + 1];
            String[] vars2Keys = new String[vars2.length + 1];
            String[] vars1Display = new String[vars1.length + 1];
            String[] vars2Display = new String[vars2.length + 1];

            vars1Keys[0] = null;
            vars2Keys[0] = null;
            vars1Display[0] = null;
            vars2Display[0] = null;
            for (int k = 0; k < vars1.length; k++) {
                vars1Keys[k + 1] = vars1[k].toString();
                vars1Display[k + 1] = locale != null ? ((EnumeratedType) vars1[k]).getDisplay(locale) : ((EnumeratedType) vars1[k]).getDisplay();
            }
            for (int k = 0; k < vars2.length; k++) {
                vars2Keys[k + 1] = vars2[k].toString();
                vars2Display[k + 1] = locale != null ? ((EnumeratedType) vars2[k]).getDisplay(locale) : ((EnumeratedType) vars2[k]).getDisplay();
            }
            branchInfoMap.put("VARIATION1S", vars1Keys);
            branchInfoMap.put("VARIATION2S", vars2Keys);

            HashMap variation1Map = getAllDefaultVariation1(vm, eligibleViews);
            branchInfoMap.put("DEFAULT_VARIATION1", variation1Map);

            HashMap variation2Map = getAllNextAlternate(vm, eligibleViews);
            branchInfoMap.put("NEXT_VARIATION2", variation2Map);

            // Assumes at least one selectable Variation1 exists, since getLowestVariation1 reads
            // element 0 of the ordered list.
            Object lowestVariation1 = getLowestVariation1();
            branchInfoMap.put("LOWEST_VARIATION1", lowestVariation1.toString());
            branchInfoMap.put("VARIATION1LS", vars1Display);
            branchInfoMap.put("VARIATION2LS", vars2Display);

            branchMap.put(tiis[i], branchInfoMap);
        }

        return branchMap;
    }

    /**
     * An object without a view gets no views. Otherwise the result combines the views from
     * getAllChildren, when child branches are allowed, with the views sharing the same parent, or
     * all root views for a top-level view, when siblings are allowed.
     */
    private View[] getEligibleViews(ViewManageable obj, boolean addSiblings, boolean addChildBranches, boolean extendBranch) throws WTException {
        View view = ViewHelper.getView(obj);
        if (view == null) {
            return new View[0];
        }
        View[] children = new View[0];
        if (addChildBranches) {
            children = ViewHelper.service.getAllChildren(view);
        }
        View[] siblings = new View[0];
        if (addSiblings) {
            View parent = ViewHelper.service.getParent(view);
            if (parent == null) {
                siblings = ViewHelper.service.getAllRootViews();
            } else {
                siblings = ViewHelper.service.getChildren(parent);
            }
        }

        // The set keeps a view only once when it appears in both the sibling and the child lists,
        // and the set's iteration order decides the order of the returned array.
        HashSet aeligibleViews = new HashSet();
        for (int i = 0; i < siblings.length; i++) {
            // The sibling list includes the object's own view, which is kept only when
            // extendBranch is true. For example, with siblings A and B and the object in A,
            // extendBranch false leaves just B. Children are added without this check.
            if (!siblings[i].getName().equals(obj.getViewName()) || extendBranch) {
                aeligibleViews.add(siblings[i]);
            }
        }
        for (int i = 0; i < children.length; i++) {
            aeligibleViews.add(children[i]);
        }
        View[] eligibleViews = (View[]) aeligibleViews.toArray(new View[aeligibleViews.size()]);
        return eligibleViews;
    }

    private HashMap getAllNextAlternate(ViewManageable obj, View[] views) throws WTException {
        VariationDelegateFactory variationDelegateFactory = new VariationDelegateFactory();
        /*
         * Forward the call to the variation2 delegate
         */
        return variationDelegateFactory.getVariation2Delegate(obj).getAllNextVariation2(obj, views);
    }

    /**
     * The default Variation1 depends only on the object, so every view name maps to the same
     * string, although the delegate is asked once per view.
     */
    private HashMap getAllDefaultVariation1(ViewManageable obj, View[] views) throws WTException {
        HashMap variation1Map = new HashMap(views.length);
        for (int i = 0; i < views.length; i++) {
            variation1Map.put(views[i].getName(), getDefaultVariation1(obj).toString());
        }
        return variation1Map;
    }

    private Variation1 getDefaultVariation1(ViewManageable obj) throws WTException {
        VariationDelegateFactory variationDelegateFactory = new VariationDelegateFactory();
        /*
         * Forward the call to the variation1 delegate
         */
        return variationDelegateFactory.getVariation1Delegate(obj).getDefaultVariation1(obj);
    }

    private Object getLowestVariation1() throws WTException {
        // search only for selectable variation1s
        Object[] sortedVars = getOrderedVariations(Variation1.class);
        return sortedVars[0];
    }

    /**
     * Reads the value set for the class's canonical name sorted ascending by order, then drops
     * null and non-selectable entries while keeping that order.
     */
    public static Object[] getOrderedVariations(Class variationClass) throws WTException {

        Object[] values = DynamicEnumerationHelper.getSortedValueSet(null, variationClass.getCanonicalName(), true,
                new EnumeratedTypeComparator.AscendingOnOrder()).toArray();

        ArrayList sortedList = new ArrayList();
        EnumeratedType var;

        for (int i = 0; i < values.length; i++) {
            var = (EnumeratedType) values[i];
            if (var == null || !var.isSelectable()) {
                continue;
            }
            sortedList.add(var);
        }

        return (sortedList.toArray());
    }
}
