package wt.associativity;

import wt.util.WTException;
import wt.vc.Iterated;

/**
 * Copies equivalence links forward from an iteration onto a new node (a new iteration, branch or
 * duplicate); looked up per object through {@link BomDelegateFactory}.
 */
public interface CopyEquivalenceLinkForwardDelegate {
   /**
    * Copies the links that have source as their downstream side onto newNode.
    *
    * @param holder criteria resolving child masters when the children's links are copied too
    * @param childOccLinks also copy the links of the children of source
    * @param changeViews set the downstream context of the copies to the view of newNode
    */
   void copyEquivalenceLinkForward(Iterated source, Iterated newNode, NCServerHolder holder, boolean childOccLinks, boolean changeViews)
         throws WTException;
}
