package com.lorlevik.core.foundation.associativity.server.impl;

import wt.epm.EPMDocument;

/**
 * Describe-link expansion for CAD documents: the describe-link expansion of
 * ExpandDescribeLinkStructureCommandDelegate, keeping only EPMDocuments among the documents that
 * describe each iteration (one per master). Subclasses such as
 * ExpandUpstreamEPMDescribeLinkStructureCommonCommandDelegate use navigateDescribeLinks to fill a
 * map from each iteration to its describing EPM documents.
 */
public class ExpandEPMDescribeLinkStructureCommonCommandDelegate extends ExpandDescribeLinkStructureCommandDelegate {

   @Override
   protected Class getDocumentClass() {
      // The superclass keeps only describing documents of this class, so every subclass's
      // describe-link map holds EPMDocuments alone.
      return EPMDocument.class;
   }
}
