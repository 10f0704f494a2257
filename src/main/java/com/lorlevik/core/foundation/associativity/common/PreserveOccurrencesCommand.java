/*
 * Holds state for a preserve-occurrences command: source occurrence paths, a destination path,
 * warning strings, two flags and several maps keyed by TypeInstanceIdentifier. It serializes
 * through Externalizable, with a leading version long that is checked on read. Most accessors
 * store and return references directly. The two path setters do more. They ask BOMHelper whether
 * each path is already a valid occurrence path and, if it is not, replace it with the paths
 * BOMHelper creates from usage links under the supplied navigation criteria.
 */
package com.lorlevik.core.foundation.associativity.common;

import com.lorlevik.core.command.common.bean.entity.AbstractEntityCommand;
import com.lorlevik.core.foundation.filter.common.NavigationCriteriaHolder;
import com.lorlevik.core.meta.common.AssociationIdentifier;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import wt.associativity.LightWeightPath;

public class PreserveOccurrencesCommand extends AbstractEntityCommand implements Externalizable {

    
	private static final String CLASSNAME = PreserveOccurrencesCommand.class.getName();
	private AssociationIdentifier[] sourcePathAIs  = null;
	private TypeInstanceIdentifier destinationPathTII  = null;
	private Vector<String> partsWithWarnings  = null;
	private boolean getOccurrenceLinksToPreserve = false;
	private boolean createOccurrenceLinks = false;
	private HashMap<TypeInstanceIdentifier, List<TypeInstanceIdentifier>> newlyPastedPartAndUsages = null;
	/**
	 * This map and the next start as empty HashMaps, so their getters return non-null on a new
	 * command. The other object fields start as null.
	 */
	private HashMap <TypeInstanceIdentifier,ArrayList<LightWeightPath>> cutPartsAndUpstreamPathAIs = new HashMap<>();
	private Map <TypeInstanceIdentifier, List<List<TypeInstanceIdentifier>>> cutPartsAndUpstreamPathOccurrenceTIIs = new HashMap<>();
	private HashMap<TypeInstanceIdentifier, TypeInstanceIdentifier> allOccurrenceReplacements = null;

	@Override
    public void writeExternal(ObjectOutput out) throws IOException {
        long externalizationVersionUID = 3681630436501449194L;
		// Written first and compared in readExternal against the same literal, which must be kept
		// equal to this one.
		out.writeLong(externalizationVersionUID);
        super.writeExternal(out);
        out.writeObject(sourcePathAIs);
        out.writeObject(destinationPathTII);
        out.writeObject(partsWithWarnings);
        // The two flags are primitive booleans placed between object writes. readExternal reads
        // them with readBoolean at exactly this position.
        out.writeBoolean(getOccurrenceLinksToPreserve);
        out.writeBoolean(createOccurrenceLinks );
        out.writeObject(newlyPastedPartAndUsages);
        out.writeObject(cutPartsAndUpstreamPathAIs);
        // allOccurrenceReplacements is written before cutPartsAndUpstreamPathOccurrenceTIIs, the
        // reverse of their declaration order, and readExternal follows the written order.
        out.writeObject(allOccurrenceReplacements);
        out.writeObject(cutPartsAndUpstreamPathOccurrenceTIIs);
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        long externalizationVersionUID = 3681630436501449194L;
		long incomingSUID = in.readLong();
        // Throws before super.readExternal, so the stream is left just past the version long.
        if (incomingSUID != externalizationVersionUID) {
            throw new InvalidClassException(CLASSNAME, "Local class not compatible: stream classdesc externalizationVersionUID=" + incomingSUID
                    + " local class externalizationVersionUID=" + externalizationVersionUID);
        }
        super.readExternal(in);
        sourcePathAIs = (AssociationIdentifier[]) in.readObject();
        destinationPathTII  = (TypeInstanceIdentifier) in.readObject();
        partsWithWarnings = (Vector<String>) in.readObject();
        getOccurrenceLinksToPreserve = in.readBoolean();
        createOccurrenceLinks = in.readBoolean();
        newlyPastedPartAndUsages = (HashMap<TypeInstanceIdentifier, List<TypeInstanceIdentifier>>) in.readObject();
        // If the stream holds null here, the field becomes null even though new instances start
        // with an empty map.
        cutPartsAndUpstreamPathAIs =   (HashMap <TypeInstanceIdentifier,ArrayList<LightWeightPath>>) in.readObject();
        allOccurrenceReplacements = (HashMap<TypeInstanceIdentifier, TypeInstanceIdentifier>) in.readObject();
        cutPartsAndUpstreamPathOccurrenceTIIs =  (Map <TypeInstanceIdentifier,  List<List<TypeInstanceIdentifier>>>) in.readObject();
    }

    public Map<TypeInstanceIdentifier, List<List<TypeInstanceIdentifier>>> getCutPartsAndUpstreamPathOccurrenceTIIs() {
		return cutPartsAndUpstreamPathOccurrenceTIIs;
	}


	public void setCutPartsAndUpstreamPathOccurrenceTIIs(
			Map<TypeInstanceIdentifier, List<List<TypeInstanceIdentifier>>> cutPartsAndUpstreamPathOccurrenceTIIs) {
		this.cutPartsAndUpstreamPathOccurrenceTIIs = cutPartsAndUpstreamPathOccurrenceTIIs;
	}


	public HashMap<TypeInstanceIdentifier, TypeInstanceIdentifier> getAllOccurrenceReplacements() {
		return allOccurrenceReplacements;
	}



	public void setAllOccurrenceReplacements(
			HashMap<TypeInstanceIdentifier, TypeInstanceIdentifier> allOccurrenceReplacements) {
		this.allOccurrenceReplacements = allOccurrenceReplacements;
	}



	public Vector<String> getPartsWithWarning() {
        return partsWithWarnings;
    }

    public void setPartsWithWarning(Vector<String> partsWithWarnings) {
        this.partsWithWarnings  = partsWithWarnings ;
    }
	
    /**
     * Externalizable needs this public no-argument constructor.
     */
    public PreserveOccurrencesCommand() {

    }

    public AssociationIdentifier[] getSourcePathAIs() {
        return sourcePathAIs;
    }

    /**
     * Stores a newly built array rather than the caller's, and its length can differ from the
     * input. A null argument fails on its length before anything is stored.
     */
    public void setSourcePathAIs(AssociationIdentifier[] sourcePathAIs, NavigationCriteriaHolder navigationCriteriaHolder) throws Exception {
        ArrayList< AssociationIdentifier> partUsagePaths = new ArrayList<AssociationIdentifier>();
        

        //filterResult only exists for cases where the Cut/Paste involves usage links that have to be upconverted
        //into occurrence links.
        
        //first, collect the paths that are not yet valid occurrence paths; null for the others
        AssociationIdentifier[] convertPaths = new AssociationIdentifier[sourcePathAIs.length];
        // Passes false as the second argument here, whereas setDestinationPathTII passes true.
        // Paths judged valid are marked null so that only the others are converted.
        for (int i=0;i<sourcePathAIs.length;i++){
            if (BOMHelper.isValidOccurrencePath(sourcePathAIs[i], false)){
                convertPaths[i]=null;
            } else {
                convertPaths[i]=sourcePathAIs[i];
            }
        }
        
        //up-convert the collected paths
        List filterResults = BOMHelper.createOccurrenceLinksFromUsageLinks(convertPaths, navigationCriteriaHolder);

        // filterResults must have an entry for every input index; get(i) beyond its size throws
        // IndexOutOfBoundsException. A null entry keeps the original path at that position.
        for (int i=0;i<sourcePathAIs.length;i++){
            List<AssociationIdentifier> converted = (List<AssociationIdentifier>) filterResults.get(i);
            if (converted!=null){
                // One source path can expand into several. For example, inputs [A, B, C], where
                // only B converts into [B1, B2], give [A, B1, B2, C], with input order kept.
                for (AssociationIdentifier item : converted){
                    partUsagePaths.add(item);
                }
            } else {
                partUsagePaths.add(sourcePathAIs[i]);
            }
        }
            
        this.sourcePathAIs = partUsagePaths.toArray(new AssociationIdentifier[partUsagePaths.size()]);
    }

    public TypeInstanceIdentifier getDestinationPathTII() {
        return destinationPathTII ;
    }

    public void setDestinationPathTII(TypeInstanceIdentifier destinationPathTII, NavigationCriteriaHolder navigationCriteriaHolder) throws Exception {
       
        if (destinationPathTII instanceof AssociationIdentifier) {
            AssociationIdentifier assoId = (AssociationIdentifier) destinationPathTII;
            // Only association identifiers that are not already valid occurrence paths are
            // converted.
            if (BOMHelper.isValidOccurrencePath(assoId, true)==false){
                AssociationIdentifier[] asstIdenfiers = BOMHelper.createOccurrenceLinksFromUsageLinks(assoId, navigationCriteriaHolder);
                // Only the first converted path is kept. A null or empty result leaves the
                // destination as given.
                if (asstIdenfiers != null && asstIdenfiers.length > 0) {
                    this.destinationPathTII  = asstIdenfiers[0];
                } else{
                	this.destinationPathTII = destinationPathTII;
                }
            } else {
            	this.destinationPathTII = destinationPathTII;
            }
        } else {
            // Non-association identifiers, and null, are stored without any check.
            this.destinationPathTII = destinationPathTII;
        }

    }
    
    public boolean isGetOccurrenceLinksToPreserve() {
        return getOccurrenceLinksToPreserve;
    }

    public void setGetOccurrenceLinksToPreserve(boolean getOccurrenceLinksToPreserve) {
        this.getOccurrenceLinksToPreserve = getOccurrenceLinksToPreserve;
    }

    public boolean isCreateOccurrenceLinks() {
        return createOccurrenceLinks;
    }

    public void setCreateOccurrenceLinks(boolean createOccurrenceLinks) {
        this.createOccurrenceLinks = createOccurrenceLinks;
    }

    /**
     * Returns the live map. On a new command this is the initial empty map, not null.
     */
    public HashMap<TypeInstanceIdentifier,ArrayList<LightWeightPath>> getCutPartsAndUpstreamPathAIs() {
        return cutPartsAndUpstreamPathAIs;
    }

    public void setCutPartsAndUpstreamPathAIs(HashMap<TypeInstanceIdentifier,ArrayList<LightWeightPath>> cutPartsAndUpstreamPathAIs) {
        this.cutPartsAndUpstreamPathAIs = cutPartsAndUpstreamPathAIs;
    }

    /**
     * Null until set or deserialized, because this field has no initializer.
     */
    public HashMap<TypeInstanceIdentifier,List<TypeInstanceIdentifier>> getNewlyPastedPartAndUsages() {
        return newlyPastedPartAndUsages;
    }

    public void setNewlyPastedPartAndUsages(
            HashMap<TypeInstanceIdentifier,List<TypeInstanceIdentifier>> newlyPastedPartAndUsages) {
        this.newlyPastedPartAndUsages = newlyPastedPartAndUsages;
    }

}
