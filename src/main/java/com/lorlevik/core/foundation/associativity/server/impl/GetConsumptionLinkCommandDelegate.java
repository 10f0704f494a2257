/*
 * Builds a type instance for the tail part of the command's path and attaches every consumption
 * link in which that part's path occurrence takes part. The path becomes a list of uses
 * occurrences, and from them a path occurrence anchored at the master of the root part. Links
 * where the occurrence is downstream are looked up with the upstream navigation holder. Links
 * where it is upstream are looked up with the downstream holder. Both sets go through populateTI
 * with their own side's association types. Each link is turned into an instance carrying its
 * contexts, leaves and path vectors, and that instance is merged into the part. The part is set as
 * the command's result.
 */
package com.lorlevik.core.foundation.associativity.server.impl;

import com.lorlevik.core.command.common.Command;
import com.lorlevik.core.command.common.CommandException;
import com.lorlevik.core.command.server.delegate.AbstractRemoteCommandDelegate;
import com.lorlevik.core.command.server.delegate.ServerCommandDelegateUtility;
import com.lorlevik.core.foundation.associativity.common.AssociativityHelper;
import com.lorlevik.core.foundation.associativity.common.GetConsumptionLinkCommand;
import com.lorlevik.core.foundation.filter.server.NavigationCriteriaHolderServerHelper;
import com.lorlevik.core.meta.common.AssociationIdentifier;
import com.lorlevik.core.meta.common.AssociationTypeIdentifier;
import com.lorlevik.core.meta.common.AttributeIdentifier;
import com.lorlevik.core.meta.common.AttributeTypeIdentifier;
import com.lorlevik.core.meta.common.IllegalFormatException;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;
import com.lorlevik.core.meta.container.common.AttributeContainerSpec;
import com.lorlevik.core.meta.container.common.IllegalContentException;
import com.lorlevik.core.meta.container.common.State;
import com.lorlevik.core.meta.type.common.TypeInstance;
import com.lorlevik.core.meta.type.common.TypeInstanceFactory;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Vector;

import wt.associativity.ConsumptionLink;
import wt.associativity.NCServerHolder;
import wt.associativity.WTAssociativityHelper;
import wt.fc.collections.WTCollection;
import wt.part.PartPathOccurrence;
import wt.part.PartUsesOccurrence;
import wt.part.WTPart;
import wt.part.WTPartUsageLink;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * This is a server side delegate for GetConsumptionLinkCommand
 */
public class GetConsumptionLinkCommandDelegate extends AbstractRemoteCommandDelegate implements Serializable {

  protected Command doExecution(Command command) throws CommandException {
    try {
      GetConsumptionLinkCommand gclc = (GetConsumptionLinkCommand) command;
      AssociationIdentifier ai_path = gclc.getPath();
      // The three holders come from the command's upstream, actual and downstream criteria. Each
      // side's lookups use the matching holder.
      NCServerHolder upstreamNCServerHolder = NavigationCriteriaHolderServerHelper.getNCServerHolder(gclc.getUpstreamNavigationCriteriaHolder());
      NCServerHolder ncServerHolder = NavigationCriteriaHolderServerHelper.getNCServerHolder(gclc.getActualNavigationCriteriaHolder());
      NCServerHolder downstreamNCServerHolder = NavigationCriteriaHolderServerHelper.getNCServerHolder(gclc.getDownstreamNavigationCriteriaHolder());
      // A null array leaves po null. Then no links are looked up, and the result is the bare part
      // instance.
      PartUsesOccurrence[] array = BOMServerHelper.getPartUsesOccurrencesArray(ai_path);
      // The root part is refreshed from the path's root context, and its master anchors the
      // rebuilt path occurrence.
      WTPart root = (WTPart) ServerCommandDelegateUtility.refresh(ai_path.getRootContext());
      PartPathOccurrence po = null;
      if (array != null) {
        po = (PartPathOccurrence) WTAssociativityHelper.buildPathOccurrenceFromUsesOccurrences(PartPathOccurrence.class,
            PartUsesOccurrence.class, array, root.getMaster());
      }
      TypeInstance part = TypeInstanceFactory.newTypeInstance(ai_path.getTail());
      // The cloned filter drives the loading of the link, context and leaf instances. The
      // sub-specs for merged tails are read from the command's own filter.
      AttributeContainerSpec filter = (AttributeContainerSpec) gclc.getFilter().clone();
      WTCollection downstreamConsumptionLinks = null;
      if (po != null) {
        // Finds links that consume this occurrence from the downstream side. In populateTI, the
        // upstream holder resolves their upstream ends and the actual holder resolves their
        // downstream ends.
        downstreamConsumptionLinks = WTAssociativityHelper.service.findAllConsumptionLinkFromDownstream(po, upstreamNCServerHolder);
        populateTI(upstreamNCServerHolder, ncServerHolder, gclc, part, ai_path, filter, downstreamConsumptionLinks,
            AssociativityHelper.PART_TO_DOWNSTREAM_CONSUMPTION_ATI,
            AssociativityHelper.PART_TO_DOWNSTREAM_CONSUMPTION_TO_UPSTREAM_CONTEXT_ATI, AssociativityHelper.PART_TO_DOWNSTREAM_CONSUMPTION_TO_DOWNSTREAM_CONTEXT_ATI, AssociativityHelper.PART_TO_DOWNSTREAM_CONSUMPTION_TO_DOWNSTREAM_LEAF_ATI,
            AssociativityHelper.PART_TO_DOWNSTREAM_CONSUMPTION_TO_UPSTREAM_LEAF_ATI);
      }
      // Runs after the downstream lookup and merges into the same part instance. Here the actual
      // holder resolves upstream ends and the downstream holder resolves downstream ends.
      if (po != null) {
        // Finds links in which this occurrence is the upstream side.
        WTCollection upstreamConsumptionLinks = WTAssociativityHelper.service.findAllConsumptionLinkFromUpstream(po, downstreamNCServerHolder);
        populateTI(ncServerHolder, downstreamNCServerHolder, gclc, part, ai_path, filter, upstreamConsumptionLinks,
            AssociativityHelper.PART_TO_UPSTREAM_CONSUMPTION_ATI, AssociativityHelper.PART_TO_UPSTREAM_CONSUMPTION_TO_UPSTREAM_CONTEXT_ATI,
            AssociativityHelper.PART_TO_UPSTREAM_CONSUMPTION_TO_DOWNSTREAM_CONTEXT_ATI, AssociativityHelper.PART_TO_UPSTREAM_CONSUMPTION_TO_DOWNSTREAM_LEAF_ATI,
            AssociativityHelper.PART_TO_UPSTREAM_CONSUMPTION_TO_UPSTREAM_LEAF_ATI);
      }
 
      ((GetConsumptionLinkCommand) command).setResult(part);
    } catch (WTException wte) {
      // Failures are printed and rethrown, so the caller does not go on without a result.
      wte.printStackTrace();
      throw new CommandException(wte);
    } catch (WTPropertyVetoException wpve) {
      wpve.printStackTrace();
      // Veto failures are printed and wrapped the same way as other failures.
      throw new CommandException(wpve);
    } catch (Exception e) {
      e.printStackTrace();
      throw new CommandException(e);
    }
    return command;
  }
  

  /**
   * Enriches each link in the collection and merges it into the part under consumptionLinkATI. The
   * four context and leaf type identifiers are used only to pick filter sub-specs, while the
   * association identifiers are built from fixed helper constants. The first holder resolves
   * upstream ends and the second resolves downstream ends.
   */
  private void populateTI(NCServerHolder upstreamNCServerHolder, NCServerHolder ncServerHolder, GetConsumptionLinkCommand gclc, TypeInstance part, AssociationIdentifier ai_path,
      AttributeContainerSpec filter, WTCollection downstreamCol, AssociationTypeIdentifier consumptionLinkATI, AssociationTypeIdentifier consumptionToUpstreamContextATI,
      AssociationTypeIdentifier consumptionToDownstreamContextATI, AssociationTypeIdentifier consumptionToDownstreamLeafATI, AssociationTypeIdentifier consumptionToUpstreamLeafATI) {
    try {
      for (Iterator itr = downstreamCol.persistableIterator(); itr.hasNext();) {
        ConsumptionLink consumptionLink = (ConsumptionLink) itr.next();
        // does it for consumption link container getting all attribute
        TypeInstance linkInstance = doPrepareEntityCommand(consumptionLink, filter, gclc.getLocale());
        // takes the upstream context and populates it into the link instance
        TypeInstance upstreamLeafTI = doPrepareEntityCommand(consumptionLink.getUpstream().getContext(), filter, gclc.getLocale());
        // The association runs from the link instance to the upstream context instance. Its tail's
        // attributes are then merged under that association.
        AssociationIdentifier consumptionToUpstreamContextAI = AssociativityHelper.CONSUMPTION_TO_UPSTREAM_CONTEXT_ATI.newAssociationIdentifier(
            (TypeInstanceIdentifier) linkInstance.getIdentifier(), (TypeInstanceIdentifier) upstreamLeafTI.getIdentifier());
        linkInstance.put(consumptionToUpstreamContextAI, upstreamLeafTI.getIdentifier());
        // UNCHANGED marks the stored reference as loaded data, not as an edit.
        linkInstance.setState(consumptionToUpstreamContextAI, State.UNCHANGED);
        linkInstance.merge(doPrepareEntityCommand(consumptionToUpstreamContextAI.getTail(),
            gclc.getFilter().getSubSpec(consumptionToUpstreamContextATI), gclc.getLocale()), consumptionToUpstreamContextAI);
        
        // takes the downstream context and populates it into the link instance
        TypeInstance downstreamLeafTI = doPrepareEntityCommand(consumptionLink.getDownstream().getContext(), filter, gclc.getLocale());
        // Mirrors the upstream context step, for the link's downstream context.
        AssociationIdentifier consumptionToDownstreamContextAI = AssociativityHelper.CONSUMPTION_TO_DOWNSTREAM_CONTEXT_ATI
            .newAssociationIdentifier((TypeInstanceIdentifier) linkInstance.getIdentifier(), (TypeInstanceIdentifier) downstreamLeafTI.getIdentifier());
        linkInstance.put(consumptionToDownstreamContextAI, downstreamLeafTI.getIdentifier());
        linkInstance.setState(consumptionToDownstreamContextAI, State.UNCHANGED);
        linkInstance.merge(doPrepareEntityCommand(consumptionToDownstreamContextAI.getTail(),
            gclc.getFilter().getSubSpec(consumptionToDownstreamContextATI), gclc.getLocale()), consumptionToDownstreamContextAI);
        
        // if downstream path was a leaf populate this
        PartUsesOccurrence puo = null;
        // Resolved with the second holder. A null result skips the downstream leaf entirely.
        puo = (PartUsesOccurrence) WTAssociativityHelper.getUsesOccurrenceFromPartPathOccurrence(consumptionLink.getDownstream(), ncServerHolder);
        if (puo != null) {
          TypeInstance downstreamLeaf = doPrepareEntityCommand(((WTPartUsageLink) puo.getLink()).getUses(), filter, gclc.getLocale());
          AssociationIdentifier consumptionLeafAI = null;
          // For links gathered from the upstream side, the leaf uses the FOR_UPSTREAM association
          // variant; for all other links it uses the plain one.
          if (consumptionLinkATI.isEquivalentAttributeTypeIdentifier(AssociativityHelper.PART_TO_UPSTREAM_CONSUMPTION_ATI)) {
            consumptionLeafAI = AssociativityHelper.CONSUMPTION_TO_DOWNSTREAM_LEAF_FOR_UPSTREAM_ATI.newAssociationIdentifier(
                (TypeInstanceIdentifier) linkInstance.getIdentifier(), (TypeInstanceIdentifier) downstreamLeaf.getIdentifier());
          } else {
            consumptionLeafAI = AssociativityHelper.CONSUMPTION_TO_DOWNSTREAM_LEAF_ATI.newAssociationIdentifier((TypeInstanceIdentifier) linkInstance.getIdentifier(),
                (TypeInstanceIdentifier) downstreamLeaf.getIdentifier());
          }
          linkInstance.put(consumptionLeafAI, downstreamLeaf.getIdentifier());
          linkInstance.setState(consumptionLeafAI, State.UNCHANGED);
          linkInstance.merge(doPrepareEntityCommand(consumptionLeafAI.getTail(), gclc.getFilter().getSubSpec(consumptionToDownstreamLeafATI), gclc.getLocale()),
              consumptionLeafAI);
        }
        
        // if upstream path was leaf populate the attributes about it
        puo = (PartUsesOccurrence) WTAssociativityHelper.getUsesOccurrenceFromPartPathOccurrence(consumptionLink.getUpstream(), upstreamNCServerHolder);
        // The upstream end is resolved with the first holder. A null result skips the upstream
        // leaf.
        if (puo != null) {
          TypeInstance upstreamLeaf = doPrepareEntityCommand(((WTPartUsageLink) puo.getLink()).getUses(), filter, gclc.getLocale());
          AssociationIdentifier consumptionLeafAI = null;
          // For links gathered from the downstream side, the FOR_DOWNSTREAM variant is used; for
          // all other links the plain upstream-leaf association is used.
          if (consumptionLinkATI.isEquivalentAttributeTypeIdentifier(AssociativityHelper.PART_TO_DOWNSTREAM_CONSUMPTION_ATI)) {
            consumptionLeafAI = AssociativityHelper.CONSUMPTION_TO_UPSTREAM_LEAF_FOR_DOWNSTREAM_ATI.newAssociationIdentifier(
                (TypeInstanceIdentifier) linkInstance.getIdentifier(), (TypeInstanceIdentifier) upstreamLeaf.getIdentifier());
          } else {
            consumptionLeafAI = AssociativityHelper.CONSUMPTION_TO_UPSTREAM_LEAF_ATI.newAssociationIdentifier((TypeInstanceIdentifier) linkInstance.getIdentifier(),
                (TypeInstanceIdentifier) upstreamLeaf.getIdentifier());
          }
          linkInstance.put(consumptionLeafAI, upstreamLeaf.getIdentifier());
          linkInstance.setState(consumptionLeafAI, State.UNCHANGED);
          linkInstance.merge(doPrepareEntityCommand(consumptionLeafAI.getTail(), gclc.getFilter().getSubSpec(consumptionToUpstreamLeafATI), gclc.getLocale()),
              consumptionLeafAI);
        }
        
        // The downstream end's occurrence identifiers, listed as a vector and resolved with the
        // second holder, go into one of two path-vector attributes.
        Vector vector = BOMServerHelper.pathToVectorOfOccurrenceTII(consumptionLink.getDownstream(), ncServerHolder);
        if (consumptionLinkATI.isEquivalentAttributeTypeIdentifier(AssociativityHelper.PART_TO_UPSTREAM_CONSUMPTION_ATI)) {
          // this is pathVector to the downstream leaf side from the upstream leaf
          putAttributeToTI(AssociativityHelper.DOWNSTREAM_PATHV_FOR_UPSTREAM_ATI, linkInstance, vector, State.UNCHANGED);
        } else {
          // this is the pathVector of the downstream leaf side from the root
          putAttributeToTI(AssociativityHelper.DOWNSTREAM_PATHV_ATI, linkInstance, vector, State.UNCHANGED);
        }

        // The vector is reused for the upstream end, which is resolved with the first holder.
        vector = BOMServerHelper.pathToVectorOfOccurrenceTII(consumptionLink.getUpstream(), upstreamNCServerHolder);
        if (consumptionLinkATI.isEquivalentAttributeTypeIdentifier(AssociativityHelper.PART_TO_DOWNSTREAM_CONSUMPTION_ATI)) {
          // this would be the pathV to the upstream leaf from the downstream leaf
          putAttributeToTI(AssociativityHelper.UPSTREAM_PATHV_FOR_DOWNSTREAM_ATI, linkInstance, vector, State.UNCHANGED);
        } else {
          // this is the pathV for the upstream leaf from the root side
          putAttributeToTI(AssociativityHelper.UPSTREAM_PATHV_ATI, linkInstance, vector, State.UNCHANGED);
        }

        // add the link instance to the part
        part.merge(linkInstance, consumptionLinkATI.newAssociationIdentifier(ai_path.getTail(), (TypeInstanceIdentifier) linkInstance.getIdentifier()));
      }
    }

    catch (WTException wte) {
      // One failing link ends the loop and the failure is passed on to the caller.
      wte.printStackTrace();
      // The method declares no checked exceptions, so failures are wrapped. The general catch in
      // doExecution then turns them into a CommandException.
      throw new RuntimeException(wte);
    } catch (Exception e) {
      e.printStackTrace();
      throw new RuntimeException(e);
    }
  }

  /**
   * Puts the attribute value to TI and sets its state
   * @param ati
   * @param _ti
   * @param value
   * @param state
   */
  public static void putAttributeToTI(AttributeTypeIdentifier ati, TypeInstance _ti, Object value, State state) {
    try {
      // The attribute identifier is built against the instance's own identifier.
      AttributeIdentifier ai = ati.newAttributeIdentifier((TypeInstanceIdentifier) _ti.getIdentifier());
      putToTI(_ti, ai, value);
      // The state is set only after the put succeeds. Any failure is printed and swallowed, so the
      // caller goes on without the attribute.
      _ti.setState(ai, state);
    } catch (IllegalFormatException ife) {
      ife.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Puts the attribute value to TI; a null identifier is returned unchanged
   * @param ti
   * @param ai
   * @param value
   * @return
   * @throws Exception
   */
  public static synchronized AttributeIdentifier putToTI(TypeInstance ti, AttributeIdentifier ai, Object value) throws Exception {
    // Static synchronization takes the class lock, so calls from all instances run one at a time.
    try {
      if (ai == null) {
        return ai;
      }
      // The identifier returned by put replaces ai. If put throws IllegalContentException, ai is
      // returned as it was passed in.
      ai = ti.put(ai, value, null);
    } catch (IllegalContentException ice) {
      ice.printStackTrace();
    }
    return ai;
  }


}
