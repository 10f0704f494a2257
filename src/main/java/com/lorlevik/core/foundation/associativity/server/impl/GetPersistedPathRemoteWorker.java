/*
 * Finds the part of an association path that still resolves to persisted objects. The remote
 * doWork entry point and the static computePersistedPath both start from an association and walk
 * up its chain of association contexts, checking each node whose tail is a uses-occurrence type.
 * doWork reloads each such node through a refresh, while computePersistedPath looks it up in a map
 * of loaded objects so that many paths can be handled in one call. If no occurrence is missing,
 * the input path comes back as is. Otherwise the path is cut back at the missing occurrence found
 * furthest up the chain, and it is inverted again when the walk began from the tail.
 */
package com.lorlevik.core.foundation.associativity.server.impl;

import com.lorlevik.core.command.server.delegate.ServerCommandDelegateUtility;
import com.lorlevik.core.foundation.occurrence.common.OccurrenceHelper;
import com.lorlevik.core.foundation.struct.common.StructureConstants;
import com.lorlevik.core.meta.common.AssociationIdentifier;
import com.lorlevik.core.meta.common.RemoteWorker;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

import wt.fc.Persistable;
import wt.log4j.LogR;
import wt.part.PartUsesOccurrence;

public class GetPersistedPathRemoteWorker extends RemoteWorker {

	private final static Logger log = LogR.getLogger(GetPersistedPathRemoteWorker.class.getName());
	
    public GetPersistedPathRemoteWorker() {
		super();
	}

	@Override
	public Object doWork(Object parameters) throws Exception {
    	
        // The parameters must be a HashMap, and the path is read from the "path_ai" key. A missing
        // key gives null.
        AssociationIdentifier ai = (AssociationIdentifier) ((HashMap<?,?>) parameters).get("path_ai");
        if (ai == null) {
            return null;
        }
        else if ( ((HashMap<?,?>) parameters).get("starting_from_tail") == null ) {
        	return null;
        }

        try {
            AssociationIdentifier ausesAI = null;
            AssociationIdentifier pathAI = null;
            boolean startingFromTail = (Boolean) ((HashMap<?,?>) parameters).get("starting_from_tail");
            AssociationIdentifier associD = ai;
            AssociationIdentifier assocU = null;

        	// For a path expressed from its tail, the walk runs over the inverse association. The
        	// chosen result is inverted back further down.
        	if (startingFromTail) {
        		associD = ai.getInverse();
        	}

            boolean objectNotFound = false;
        	while (associD != null) {
        		TypeInstanceIdentifier ti = associD.getTail();
     			if (ti.isInstanceOf(OccurrenceHelper.getConstants().USES_TYPE_ID)) {
         			PartUsesOccurrence uso = (PartUsesOccurrence)ServerCommandDelegateUtility.refresh(associD);
        			// A null refresh means the occurrence is no longer persisted. With no
        			// association above it there is nothing to cut back to, so the whole result
        			// becomes null. Otherwise it is remembered, and later iterations overwrite it,
        			// so the one kept is the highest missing occurrence in the chain.
        			if (uso == null) {
        				if(associD.getContext() == null || !(associD.getContext() instanceof AssociationIdentifier)) {
        					objectNotFound = true;
        					break;
        				}
         				ausesAI = associD;
        			}
         		}
         		// The walk stops at the first node whose context is not an association, which
         		// includes a null context.
         		if (associD.getContext() instanceof AssociationIdentifier) {
             		associD = (AssociationIdentifier)associD.getContext();        			
         		} else {
         			break;
         		}
        	}
        	
            if(objectNotFound){
            	return null;
            }
            // When nothing is missing, the original ai is returned, never its inverse.
            if (ausesAI == null) {
                return ai;
            }
            
			// The branches below cast this context to an association.
			if (!(ausesAI.getContext() instanceof AssociationIdentifier)) {
				return null;
			}

        	if (startingFromTail) {
        		// If the missing occurrence's tail is a part, the cut-back path ends at that
        		// association. Otherwise it moves one association up the context chain.
        		if (ausesAI.getTail().isInstanceOf(StructureConstants.getConstants().PART_TYPE_ID)) {
        			pathAI = ausesAI.getInverse();
        		} else {
        			assocU = (AssociationIdentifier)ausesAI.getContext();
        			pathAI = assocU.getInverse();
        		}
        	} else {
        		if (ausesAI.getTail().isInstanceOf(StructureConstants.getConstants().PART_TYPE_ID)) {
        			pathAI = ausesAI;
        		} else {
        			// For a head-start path whose tail is not a part, the result is the context
        			// two levels above the missing occurrence. If that is not an association, the
        			// result is null.
        			assocU = (AssociationIdentifier)ausesAI.getContext();
        			TypeInstanceIdentifier ati = assocU.getContext();
                	if (!(ati instanceof AssociationIdentifier)) {
                		return null;
                	}

        			pathAI = (AssociationIdentifier)ati;
        		}
         	}
        	
        	return pathAI;
        } catch (Exception e) {
            log.error("Exception while finding persisted path: ", e);
        }

        return null;
    }    

    /**
     * Returns an array the same length as pathAis, filled index by index. An entry stays null when
     * its input is null, when an occurrence is missing with no association above it, or when no
     * cut-back association can be found. An exception stops the loop, leaving the later entries
     * null, but the array is still returned.
     */
    public static AssociationIdentifier[] computePersistedPath(AssociationIdentifier pathAis[], boolean startingFromTail, Map<TypeInstanceIdentifier, Persistable> allObjectsMap) {

        AssociationIdentifier pathAIs[] = new AssociationIdentifier[pathAis.length];
        try {
            if (allObjectsMap == null) {
                // When the caller passes no map, one is built from the same paths.
                allObjectsMap = BOMServerHelper.getUsesTIIToPersistableMap(pathAis);
            }

            for (int index = 0; index < pathAis.length; index++) {
            	AssociationIdentifier pathAI = pathAis[index];
            
                if (pathAI != null) {
                    AssociationIdentifier ausesAI = null;
                    AssociationIdentifier assocD = null;
                    TypeInstanceIdentifier tii;
                    boolean objectNotFound = false;

                    if (startingFromTail) {
                        assocD = pathAI.getInverse();
                    }
                    else {
                        assocD = pathAI;
                    }

                    while (assocD != null) {
                        tii = assocD.getTail();
                        if (tii.isInstanceOf(OccurrenceHelper.getConstants().USES_TYPE_ID)) {
                            // The map is keyed by the tail identifier. A tail absent from the map
                            // counts as a missing occurrence, just as a null refresh does in
                            // doWork.
                            PartUsesOccurrence p = (PartUsesOccurrence) allObjectsMap.get(tii);
                            if (p == null) {
                            	if(assocD.getContext() == null || !(assocD.getContext() instanceof AssociationIdentifier)) {
                                	objectNotFound = true;
                                	break;
                            	}
                                ausesAI = assocD;
                            }
                        }

                        if (assocD.getContext() instanceof AssociationIdentifier) {
                            assocD = (AssociationIdentifier) assocD.getContext();
                        }
                        else {
                            break;
                        }
                    }
                    
                    if(objectNotFound){
                    	pathAIs[index] = null;
                    }
                    else if (ausesAI == null) {
                        pathAIs[index] = pathAI;
                    }
                    else if (ausesAI.getContext() instanceof AssociationIdentifier) {
                        if (startingFromTail) {
                            if (ausesAI.getTail().isInstanceOf(StructureConstants.getConstants().PART_TYPE_ID)) {
                                pathAIs[index] = ausesAI.getInverse();
                            }
                            else {
                                AssociationIdentifier assocU = (AssociationIdentifier) ausesAI.getContext();
                                AssociationIdentifier pathAIInPathStartingFromTail = assocU.getInverse();
                                pathAIs[index] = pathAIInPathStartingFromTail;
                            }
                        }
                        else {
                            if (ausesAI.getTail().isInstanceOf(StructureConstants.getConstants().PART_TYPE_ID)) {
                                pathAIs[index] = ausesAI;
                            }
                            else {
                                AssociationIdentifier assocU = (AssociationIdentifier) ausesAI.getContext();
                                tii = assocU.getContext();
                                // If the context two levels up is not an association, this entry
                                // keeps its null.
                                if (tii instanceof AssociationIdentifier) {
                                    pathAIs[index] = (AssociationIdentifier) tii;
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            log.error("Exception while finding persisted path: ", e);
        }
        
        // The debug line prints every computed entry, including nulls.
        if (log.isDebugEnabled()) {
            log.debug("computed persited path ais: " + Arrays.toString(pathAIs));
        }
     
        return pathAIs;
    }

}
