package com.lorlevik.core.foundation.associativity.common;

import com.lorlevik.core.foundation.occurrence.common.OccurrenceHelper;
import com.lorlevik.core.foundation.struct.common.StructureConstants;
import com.lorlevik.core.meta.common.AssociationIdentifier;
import com.lorlevik.core.meta.common.IllegalFormatException;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;

/**
 * Static helpers over occurrence paths held as nested AssociationIdentifiers. At each level
 * getTail is the element and getContext leads one level toward the root.
 */
public class PathAssistanceHelper {

    /*
     * Used in assembly preserve occurrences to create uses link in the new part usage path.
     * If the new Part usage sub path has a uses link, path needs to be updated with it.
     * For example: If the new Part usage sub path is [Component - Uses] - [ComponentA - Uses] - [ComponentA1]
     *                          and original part usage path is [Uses - Part]- [Component1]
     *                 then it creates [Uses - Part]-[Component - Uses] - [ComponentA - Uses] - [ComponentA1]
     * @param subJoinedPartPath, new part sub path
     * @param partUsagePath, the original path which needs to be updated with the new sub path.
     * @return A merged occurrence path of AssociationIdentifier type.
     */
    public static AssociationIdentifier merge(AssociationIdentifier subJoinedPartPath, AssociationIdentifier partUsagePath){
        try {
            // Walks the inverted usage path one context at a time until its instance identifier
            // equals that of the sub path. If none matches, the walk stops at the element with a
            // null context, and that element is merged.
            AssociationIdentifier subPartPathInv = partUsagePath.getInverse();
            while(subPartPathInv.getContext() != null && !subPartPathInv.getInstanceIdentifier().equals(subJoinedPartPath.getInstanceIdentifier())) {
                if(subPartPathInv.getContext() instanceof AssociationIdentifier) {
                    subPartPathInv = (AssociationIdentifier) subPartPathInv.getContext();
                } else {
                    // A context that is not an AssociationIdentifier ends the walk with null
                    // instead of a merge.
                    return null;
                }
            }
            
            return (AssociationIdentifier) subJoinedPartPath.merge(subPartPathInv.getInverse());
        } catch (IllegalFormatException e) {
            // A merge that the identifiers reject yields null, so callers must handle null rather
            // than an exception.
            return null;
        }
    }
    

    /**
     * Given an occurrence path ,returns the last BOMUsageLink in the path. This will return null, if there is no
     * BOMUsageLink in the path. e.g if occ1->occ11->occ111 is the path from root to bottom,then occ111 is the usage
     * link corresponding to path, occ1->occ11->occ111->occ1111->occ11111 then occ1111 is the usage link corresponding
     * to this path.
     * 
     * @param in
     *            occurrencePathAI
     * @return last BOMUsageLink in path
     */
    public static TypeInstanceIdentifier getUsageLinkTII(AssociationIdentifier occurrencePathAI) {
        // Starts at the bottom of the path and climbs one context per pass, testing each tail in
        // turn.
        TypeInstanceIdentifier lastUA = occurrencePathAI;
        TypeInstanceIdentifier ua = null;
        do {
            if (lastUA instanceof AssociationIdentifier) {
                ua = ((AssociationIdentifier) lastUA).getTail();
            } else {
                ua = lastUA;
            }

            if (ua.isInstanceOf(OccurrenceHelper.getConstants().LINK_TYPE_ID)) {
                return ua;
            }

            // Reached when lastUA is a plain identifier, i.e. the root. Stopping here keeps the
            // cast below from failing.
            if (ua == lastUA) {
                break;
            }

            lastUA = ((AssociationIdentifier) lastUA).getContext();

        } while (true);

        // When no element on the path is a link, this returns null.
        return null;
    }

    /**
     * Given an occurrence path ,returns the BOMUsageLink identified by parameter occID in path. This will return null,
     * if there is no parameter occID in the path. e.g if occ1->occ11->occ111 is the path from root to bottom,then
     * occ111 is the usage link corresponding to path, occ1->occ11->occ111->occ1111->occ11111 then occ1111 is the usage
     * link corresponding to this path.
     * 
     * @param in
     *            occurrencePathAI
     * @return last BOMUsageLink in path corrsponding to parameter occID
     */
    public static TypeInstanceIdentifier getUsageLinkTII(AssociationIdentifier occurrencePathAI,TypeInstanceIdentifier occID) {
        TypeInstanceIdentifier lastUA = occurrencePathAI;
        TypeInstanceIdentifier ua = null;
        do {
            if (lastUA instanceof AssociationIdentifier) {
                ua = ((AssociationIdentifier) lastUA).getTail();
            } else {
                ua = lastUA;
            }

            if (ua.isInstanceOf(OccurrenceHelper.getConstants().LINK_TYPE_ID)) {
                // A link counts only when the element just above it is equivalent to occID. The
                // root is never tested, and no match gives null.
                if (lastUA instanceof AssociationIdentifier) {
                    TypeInstanceIdentifier tii = ((AssociationIdentifier) lastUA).getContext();
                    if(tii instanceof AssociationIdentifier)
                        tii = ((AssociationIdentifier) tii).getTail();
                    if (tii.isEquivalentTypeInstanceIdentifier(occID))
                        return ua;
                }
            }

            if (ua == lastUA) {
                break;
            }

            lastUA = ((AssociationIdentifier) lastUA).getContext();

        } while (true);

        return null;
    }
    
    /**
     * Given an path from a part to an occurrence path, returns the First BOMOcclink
     * from the part up the path to the top.  Returns null if a part is reached first
     * or if there is no BOMOcclink in the path.
     * 
     * @param in
     *            occurrencePathAI
     * @return nearest BOMOcclink in path
     */
    public static TypeInstanceIdentifier getOccurrenceLinkTII(AssociationIdentifier occurrencePathAI) {
        // Starts one level above the bottom element, so the bottom of the path itself is never
        // tested.
        TypeInstanceIdentifier ua = ((AssociationIdentifier)occurrencePathAI).getContext();
        while (ua instanceof AssociationIdentifier) {
            TypeInstanceIdentifier tail = ((AssociationIdentifier) ua).getTail();
            if (tail.getDefinitionIdentifier().isDescendedFrom(StructureConstants.getConstants().PART_TYPE_ID)) {
            	return null;
            }	
            else if (tail.getDefinitionIdentifier().isDescendedFrom(OccurrenceHelper.getConstants().USES_TYPE_ID)) {
                return tail;
            }
            ua = ((AssociationIdentifier) ua).getContext();
        }
        return null;
    }
    
    /**
     * Given an occurrence path from root to bottom and a part identifier, returns the TII of the 
     * nearest BOMOccLink whose nearest ancestor part matches the desired part.  Return null
     * if no such occurrence link is found
     * 
     * @param in
     *            occurrencePathAI, desiredPartID
     * @return matching BOMOccLink in path
     */
    public static TypeInstanceIdentifier getOccurrenceLinkTII(AssociationIdentifier occurrencePathAI, TypeInstanceIdentifier desiredPartID) {
        TypeInstanceIdentifier ua = occurrencePathAI.getContext();
        TypeInstanceIdentifier occLinkIdMatches = null;
        while (ua instanceof AssociationIdentifier) {
            TypeInstanceIdentifier tail = ((AssociationIdentifier) ua).getTail();
            // Each uses link found is paired with the nearest part above it, and only that part is
            // compared. On a mismatch the outer climb resumes above that part.
            if (tail.getDefinitionIdentifier().isDescendedFrom(OccurrenceHelper.getConstants().USES_TYPE_ID)) {
            	occLinkIdMatches = tail;
            	ua = ((AssociationIdentifier) ua).getContext();
            	while (ua instanceof AssociationIdentifier) {
                    TypeInstanceIdentifier partCandiate = ((AssociationIdentifier) ua).getTail();
                    if (partCandiate.getDefinitionIdentifier().isDescendedFrom(StructureConstants.getConstants().PART_TYPE_ID)) {
                    	TypeInstanceIdentifier foundPartID = partCandiate;
                	   	// Compared with equals, unlike the equivalence test used in
                	   	// getUsageLinkTII.
                	   	if (foundPartID.equals(desiredPartID)) {
                    		return occLinkIdMatches;
                    	}	
                    	break;
                	}
	                ua = ((AssociationIdentifier) ua).getContext();
	            }
            }
            // Guards the advance, because the inner loop may already have run off the top of the
            // path.
            if (ua instanceof AssociationIdentifier) {
            	ua = ((AssociationIdentifier) ua).getContext();	
            }
        }
        // not found
        return null;
    }
  

}
