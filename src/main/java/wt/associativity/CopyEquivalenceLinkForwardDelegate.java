package wt.associativity;

import java.util.*;

public interface CopyEquivalenceLinkForwardDelegate {
   void copyEquivalenceLinkForward(wt.vc.Iterated a0, wt.vc.Iterated a1, NCServerHolder a2, boolean a3, boolean a4) throws wt.util.WTException;
}
