package com.lorlevik.core.foundation.associativity.common;

import com.lorlevik.core.command.common.CommandException;
import com.lorlevik.core.command.server.delegate.ServerCommandDelegateUtility;
import com.lorlevik.core.foundation.struct.common.StructureConstants;
import com.lorlevik.core.meta.common.AssociationIdentifier;
import com.lorlevik.core.meta.common.RemoteWorker;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;
import com.lorlevik.windchill.baseserver.util.TypeFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import wt.associativity.EquivalenceLink;
import wt.associativity.NCServerHolder;
import wt.associativity.WTAssociativityHelper;
import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.QueryResult;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.part.WTPart;
import wt.util.WTException;
import wt.vc.views.ViewReference;

/**
 * For each structure tail parent association, finds a part on its path that has a consumable
 * equivalence link as upstream to a part on the matching iteration path.
 */
public class GetNearestEquivalentConsumableAncestorRemoteWorker extends RemoteWorker {  

    /**
     * args must be an Object[] holding an AssociationIdentifier[] and a TypeInstanceIdentifier[],
     * paired by index. The second array must be at least as long as the first. Any other shape, or
     * a null array, gives null. The result maps each tail parent association to {parent part,
     * child part}.
     */
    @Override
    public Object doWork (Object args)  
            throws Exception {
        if (!(args instanceof Object [])) {
            return null;
        }
        
        Object [] iteration_arr = (Object [])args;
        
        AssociationIdentifier [] struct_tail_parent_aiis = (AssociationIdentifier [])iteration_arr[0];
        
        TypeInstanceIdentifier [] iteration_tiis = (TypeInstanceIdentifier [])iteration_arr[1];
        
        if (struct_tail_parent_aiis == null || iteration_tiis == null) {
            return null;
        }
        
        // Gets the tree up from the structure's tail parent.
        HashSet<TypeInstanceIdentifier> struct_tail_parent_part_tii_set = new HashSet<TypeInstanceIdentifier>();
        // Paths are kept by index so that the matching loop can pair each tail parent path with
        // its iteration path. The sets are used only to merge parts.
        List<TypeInstanceIdentifier>[] struct_tail_parent_part_tii_path_arr = new List[struct_tail_parent_aiis.length];
        for (int ii = 0; ii < struct_tail_parent_aiis.length; ii++) {
            List<TypeInstanceIdentifier> struct_tail_parent_part_tii_path = getPartTIIPath(struct_tail_parent_aiis[ii]);
            struct_tail_parent_part_tii_path_arr[ii] = struct_tail_parent_part_tii_path;
            struct_tail_parent_part_tii_set.addAll(struct_tail_parent_part_tii_path);
        }

        // Gets the tree up from the current iteration.
        HashSet<TypeInstanceIdentifier> iteration_part_tii_set = new HashSet<TypeInstanceIdentifier>();
        List<TypeInstanceIdentifier>[] iteration_part_tii_path_arr = new List[iteration_tiis.length];
        for (int ii = 0; ii < iteration_tiis.length; ii++) {
            List<TypeInstanceIdentifier> iteration_part_tii_path = getPartTIIPath(iteration_tiis[ii]);
            iteration_part_tii_path_arr[ii] = iteration_part_tii_path;
            iteration_part_tii_set.addAll(iteration_part_tii_path);
        }

        // We only want to refresh and retrieve each part once, so merge them all together.
        HashSet<TypeInstanceIdentifier> part_tii_set = new HashSet<TypeInstanceIdentifier>();
        part_tii_set.addAll(struct_tail_parent_part_tii_set);
        part_tii_set.addAll(iteration_part_tii_set);
        // Merging means each part is refreshed once. For example, two paths that share an assembly
        // produce a single refresh for that assembly.
        TypeInstanceIdentifier [] part_tii_arr = new TypeInstanceIdentifier[part_tii_set.size()];
        part_tii_set.toArray(part_tii_arr);
        
        // Refresh the parts (need to refresh to get the iteration).
        Persistable [] pers_arr = ServerCommandDelegateUtility.refresh(part_tii_arr);
        
        // Map each identifier to its refreshed part for later lookups.
        HashMap<TypeInstanceIdentifier, WTPart> part_tii_map = new HashMap<TypeInstanceIdentifier, WTPart>();
        // Relies on refresh returning one result per identifier, in input order. The WTPart cast
        // holds because getPartTIIPath keeps only part-typed identifiers.
        for (int ii = 0; ii < pers_arr.length; ii++) {
            part_tii_map.put(part_tii_arr[ii], (WTPart)pers_arr[ii]);
        }

        // Collect the parts on the current iteration paths.
        List<WTPart> upstream_wp_list = new ArrayList<WTPart>(iteration_part_tii_set.size());
        // Links are queried only for iteration-side parts, because areConsumableEquivalent looks
        // links up by the child part.
        for (TypeInstanceIdentifier part_tii : iteration_part_tii_set) {
            upstream_wp_list.add(part_tii_map.get(part_tii));
        }

        // Now, find the equivalent-or-consumable to the actual child of interest.
        Map<WTPart, QueryResult> equivalent_link_map = getEquivalentLinks(upstream_wp_list);

        HashMap<AssociationIdentifier, TypeInstanceIdentifier[]> return_map = new HashMap<AssociationIdentifier, TypeInstanceIdentifier[]>(struct_tail_parent_aiis.length);
        
        HashMap<TypeInstanceIdentifier, TypeInstanceIdentifier> aneca_map = new HashMap<TypeInstanceIdentifier, TypeInstanceIdentifier>();
        
        for (int ii = 0; ii < struct_tail_parent_aiis.length; ii++) {
            AssociationIdentifier struct_tail_parent_aii = struct_tail_parent_aiis[ii];
            // Pairs with a null on either side are left out of the result.
            if (struct_tail_parent_aii == null || iteration_tiis[ii] == null) {
                continue;
            }
            
            List<TypeInstanceIdentifier> struct_tail_parent_part_tii_path = struct_tail_parent_part_tii_path_arr[ii];
            
            List<TypeInstanceIdentifier> iteration_part_tii_path = iteration_part_tii_path_arr[ii];

            // Need to find the consumable through any parts on-path between structure tail parent and current iteration.
            for (int jj = iteration_part_tii_path.size()-1; jj >= 0; jj--) {
                TypeInstanceIdentifier child_tii = iteration_part_tii_path.get(jj);
                
                for (int kk = struct_tail_parent_part_tii_path.size()-1; kk >= 0; kk--) {
                    TypeInstanceIdentifier parent_tii = struct_tail_parent_part_tii_path.get(kk);
 
                    if ( (aneca_map.get(parent_tii) != null && !aneca_map.containsKey(parent_tii)) || 
                            areConsumableEquivalent(part_tii_map.get(parent_tii), part_tii_map.get(child_tii), equivalent_link_map)) 
                    {
                        return_map.put(struct_tail_parent_aii, new TypeInstanceIdentifier[]{ parent_tii, child_tii });
                        aneca_map.put(parent_tii, child_tii);
                    }
                }            
            } 
        }

        return return_map;
    }
    
    
    /**
     * Makes a single findAndFilterEquivalent call for all parts, using the latest config spec and
     * filtered to WTPart. The returned array is taken to be parallel to the input list.
     */
    private Map<WTPart, QueryResult> getEquivalentLinks (List<WTPart> iterTreeUpContext) 
                throws WTException {
        ObjectReference[] longRefs = new ObjectReference[iterTreeUpContext.size()];

        for (int i = 0; i < iterTreeUpContext.size(); i++) {
            longRefs[i] = ObjectReference.newObjectReference(iterTreeUpContext.get(i));
        }

        QueryResult[] result = WTAssociativityHelper.service.findAndFilterEquivalent(
                longRefs,
                NCServerHolder.makeForLatestConfigSpec(),
                (ViewReference[][]) null, 
                (ViewReference[][]) null,
                false,
                0,
                false, false,
                TypeFilter.includeAll(new Class [] { WTPart.class })
            );
        
        Map<WTPart, QueryResult> equivalent_link_map = new HashMap<WTPart, QueryResult>();
        for (int iter_ii = 0; iter_ii < iterTreeUpContext.size(); iter_ii++) {
            equivalent_link_map.put(iterTreeUpContext.get(iter_ii), result[iter_ii]);
        }
        
        return equivalent_link_map;
    }
    
    /**
     * Returns true only when one of the child's links names the parent as upstream and is marked
     * consumable.
     */
    private boolean areConsumableEquivalent (WTPart structure_tail_parent, WTPart cur_iteration_part, Map<WTPart, QueryResult> equivalent_link_map) 
                throws WTException {
        // We need to see if there is an equivalent link between structure_tail_parent and cur_iteration_part 
        // since that's the context in which the actual child of interest is used.
        if (structure_tail_parent.equals(cur_iteration_part)) {
            // The same part is not counted as a consumable equivalent of itself.
            return false;
        }
        
        // Check if the upstream is known from the downstream.
        QueryResult equivalent_downstream_qr = equivalent_link_map.get(cur_iteration_part);
        if (equivalent_downstream_qr != null) {
            equivalent_downstream_qr.reset();
        }

        if (equivalent_downstream_qr == null || !equivalent_downstream_qr.hasMoreElements()) {
            // There are no equivalent or consumable links for this downstream iteration.
            return false;
        }

        WTCollection link_wc = new WTArrayList(equivalent_downstream_qr);
        for (Iterator link_iter = link_wc.persistableIterator(); link_iter.hasNext(); ) {
            EquivalenceLink el = (EquivalenceLink)link_iter.next();
            // Check if upstream on link is the structure tail parent and is consumable.
            if (el.getUpstream().equals(structure_tail_parent) && el.getIsConsumable()) {
                return true;
            }
        } 
        
        return false;
    }
    
    /**
     * Builds the path nearest part first, skipping non-part nodes. Example: association A has tail
     * P3 and context B, and association B has tail P2 and context P1. The path is then [P3, P2,
     * P1].
     */
    private List<TypeInstanceIdentifier> getPartTIIPath (TypeInstanceIdentifier tii) 
                throws CommandException {
        AssociationIdentifier aii = null;
        
        List<TypeInstanceIdentifier> part_tii_path = new ArrayList<TypeInstanceIdentifier>();
        while (tii instanceof AssociationIdentifier) {
            aii = (AssociationIdentifier)tii;
            // Iterating up the tree "backwards", so this will be the next
            // part in the hierarchy.
            TypeInstanceIdentifier cur_tti = aii.getTail();
            
            // Only part types are collected, so other nodes in the chain never appear in the path.
            if (cur_tti.getDefinitionIdentifier().isDescendedFrom(StructureConstants.getConstants().PART_TYPE_ID)) {
                part_tii_path.add(cur_tti);
            }
            
            // Continue iterating upward.
            tii = aii.getContext();
        }

        // Add the final one if it is a part.
        if (tii != null && tii.getDefinitionIdentifier().isDescendedFrom(StructureConstants.getConstants().PART_TYPE_ID)) {
            part_tii_path.add(tii);
        }
        
        return part_tii_path;
    }

}
