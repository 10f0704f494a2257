/*
 * Runs the associativity structure-expansion commands over small BOMs built with the fixture and
 * checks the children, links and flags they leave on the parent elements. A StructureDefinition
 * made of merged association type identifiers tells each command how to step from a parent to a
 * link and from the link to a child. The helpers below build those definitions, wrap persisted
 * objects as parent elements and attach both to a command before execute or a delegate's
 * doExecution runs. The upstream-document commands take their navigation criteria from the command
 * context. The conversion commands read what an expansion left on an element, so an expansion must
 * run on that element first.
 */
package com.lorlevik.core.foundation.associativity.server.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static wt.associativity.BomFixture.criteriaFor;
import static wt.associativity.BomFixture.tii;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.lorlevik.core.command.common.CommandException;
import com.lorlevik.core.foundation.associativity.AssociativityProperties;
import com.lorlevik.core.foundation.associativity.common.AssociativityHelper;
import com.lorlevik.core.foundation.associativity.common.ConvertUpstreamDescribeLinkToStructuredTICommand;
import com.lorlevik.core.foundation.associativity.common.ConvertUpstreamUsesToStructuredTICommand;
import com.lorlevik.core.foundation.associativity.common.ExpandIteratedConfigSpecStructureCommonCommand;
import com.lorlevik.core.foundation.associativity.common.ExpandUpstreamEPMDescribeLinkCommonCommand;
import com.lorlevik.core.foundation.associativity.common.ExpandUpstreamWTPartDescribeLinkStructureCommand;
import com.lorlevik.core.foundation.associativity.common.ExpandUpstreamWTPartReferenceLinkStructureCommand;
import com.lorlevik.core.foundation.filter.common.NavigationCriteriaHolder;
import com.lorlevik.core.foundation.struct.common.ExpandSpecificStructureCommand;
import com.lorlevik.core.foundation.struct.common.StructureDefinition;
import com.lorlevik.core.foundation.struct.common.element.IteratedLinkElement;
import com.lorlevik.core.foundation.struct.common.element.IteratedStructureObjectElement;
import com.lorlevik.core.foundation.struct.common.element.MasterLinkElement;
import com.lorlevik.core.foundation.struct.common.element.MasteredStructureElement;
import com.lorlevik.core.foundation.struct.common.element.ObjectElement;
import com.lorlevik.core.foundation.struct.common.element.StructureElement;
import com.lorlevik.core.meta.common.AssociationIdentifier;
import com.lorlevik.core.meta.common.AssociationTypeIdentifier;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;
import com.lorlevik.core.meta.common.impl.WCIdentifierFactory;
import com.lorlevik.core.meta.type.common.TypeInstance;
import com.lorlevik.core.meta.type.common.TypeInstanceFactory;

import wt.associativity.BomFixture;
import wt.associativity.EquivalenceLink;
import wt.doc.WTDocument;
import wt.epm.EPMDocument;
import wt.epm.structure.EPMDescribeLink;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.part.WTPart;
import wt.part.WTPartDescribeLink;
import wt.part.WTPartReferenceLink;
import wt.vc.views.View;

/**
 * The structure expansions through equivalence links, the documents of a downstream part's
 * upstream equivalent and their conversion into one type instance, on a BOM where the
 * upstream top uses a sub-assembly and a leaf, the sub-assembly uses the leaf too, and each part
 * has a downstream equivalent.
 */
public class ExpandStructureCommandsTest {
   /**
    * Parses the association text through the shared identifier factory. Text that parses to a
    * different identifier kind fails on the cast.
    */
   private static AssociationTypeIdentifier association(String text) throws Exception {
      return (AssociationTypeIdentifier) WCIdentifierFactory.INSTANCE.get(text);
   }

   /**
    * A parent element holding only a new type instance for the object's identifier. The commands
    * add children, links and flags to it, and the tests read them back.
    */
   private static IteratedStructureObjectElement element(Object object) {
      IteratedStructureObjectElement element = new IteratedStructureObjectElement();
      element.setObjectTypeInstance(TypeInstanceFactory.newTypeInstance(tii(object)));
      return element;
   }

   private static <T extends Persistable> T save(T object) throws Exception {
      // Returns what the persistence manager saved, cast unchecked to the argument's type so that
      // calls can be chained, as in save(referenced).getMaster().
      return (T) PersistenceHelper.manager.save(object);
   }

   /** Upstream top, sub-assembly and leaf (the leaf used twice), their equivalents and links. */
   private static class Bom {
      final BomFixture fixture = new BomFixture();
      final WTPart top = fixture.part("100", fixture.design);
      final WTPart sub = fixture.part("110", fixture.design);
      final WTPart leaf = fixture.part("111", fixture.design);
      /**
       * Only top and leaf get a downstream part and an equivalence link; sub gets neither, so
       * expanding from sub finds no children.
       */
      final WTPart topDown = fixture.downstreamOf(top);
      final WTPart leafDown = fixture.downstreamOf(leaf);
      final EquivalenceLink topLink;
      final EquivalenceLink leafLink;

      /**
       * Adds the usages top-sub, top-leaf and sub-leaf, so leaf is used twice, then the two
       * equivalence links that fill the final link fields.
       */
      Bom() throws Exception {
         fixture.uses(top, sub);
         fixture.uses(top, leaf);
         fixture.uses(sub, leaf);
         topLink = fixture.link(top, topDown);
         leafLink = fixture.link(leaf, leafDown);
      }
   }

   /** From a downstream part through its equivalence link and upstream part to one kind of link. */
   private static StructureDefinition upstreamDefinition(AssociationTypeIdentifier partToLink, String linkToChild, String masterToIteration)
         throws Exception {
      StructureDefinition definition = new StructureDefinition();
      // Three steps merged in order: the downstream part to its equivalence link, that link to its
      // upstream part, and the upstream part to the given link kind. The converted type instance
      // later holds that final link under this path.
      definition.setParentToAssociationATI((AssociationTypeIdentifier) AssociativityHelper.PART_TO_DOWNSTREAM_EQUIVALENCE_ATI
            .merge(AssociativityHelper.UPSTREAM_EQUIVALENCE_TO_PART_ATI).merge(partToLink));
      definition.setAssociationToChildATI(association(linkToChild));
      // Only the reference definitions pass this step: their link points at a master, and the
      // master-to-iteration path leads on to an iteration. With null, the child is left as
      // reached.
      if (masterToIteration != null) {
         definition.setMasterToIterationATI(association(masterToIteration));
      }
      return definition;
   }

   /**
    * Wires in the definition and parents and returns the same command, so callers keep its
    * concrete type. Called with no parents, the array is empty; upstreamDocuments replaces it
    * before running.
    */
   private static <C extends ExpandSpecificStructureCommand> C expand(C command, StructureDefinition definition, ObjectElement... parents) {
      command.setStructureDefinition(definition);
      command.setResultObjectElement(parents);
      return command;
   }

   private static StructureDefinition equivalenceDefinition() {
      StructureDefinition definition = new StructureDefinition();
      // These paths lead from a part across an equivalence link to the part on the other side.
      // Applied to upstream parts, the first test shows that they reach the downstream
      // equivalents.
      definition.setParentToAssociationATI(AssociativityHelper.PART_TO_UPSTREAM_EQUIVALENCE_ATI);
      definition.setAssociationToChildATI(AssociativityHelper.DOWNSTREAM_EQUIVALENCE_TO_PART_ATI);
      return definition;
   }

   @Test
   public void expandIteratedConfigSpecStructureReachesTheDownstreamEquivalentsThroughTheLinks() throws Exception {
      Bom bom = new Bom();
      IteratedStructureObjectElement top = element(bom.top);
      IteratedStructureObjectElement sub = element(bom.sub);
      IteratedStructureObjectElement leaf = element(bom.leaf);
      // Three parents in BOM order. Sub has no equivalence link, so only top and leaf yield
      // children.
      ExpandIteratedConfigSpecStructureCommonCommand cmd = expand(new ExpandIteratedConfigSpecStructureCommonCommand(),
            equivalenceDefinition(), top, sub, leaf);
      cmd.setNavigationCriteriaHolder(criteriaFor(bom.fixture.manufacturing));

      List<ObjectElement> returned = ((ExpandIteratedConfigSpecStructureCommonCommand) cmd.execute()).getExpandedObjectElements();
      // the children are returned, as the host's own expansion returns its children
      assertEquals(Arrays.asList(tii(bom.topDown), tii(bom.leafDown)), Arrays.asList(id(returned.get(0)), id(returned.get(1))));
      // hasChildren is an int: 1 for top and leaf and 0 for sub, whose downstream links stay null
      // rather than an empty set.
      assertEquals(1, top.getHasChildren());
      assertEquals(0, sub.getHasChildren());
      assertNull(sub.getDownstreamLinks());
      assertEquals(1, leaf.getHasChildren());
      // Each parent holds its link elements. The link's child is the downstream element, which in
      // turn holds an element for its own master.
      IteratedLinkElement topLink = (IteratedLinkElement) top.getDownstreamLinks().iterator().next();
      assertEquals(tii(bom.topLink), topLink.getObjectTypeInstance().getIdentifier());
      IteratedStructureObjectElement topDown = (IteratedStructureObjectElement) topLink.getChildElement();
      assertEquals(tii(bom.topDown), topDown.getObjectTypeInstance().getIdentifier());
      assertEquals(tii(bom.topDown.getMaster()), ((MasteredStructureElement) topDown.getMasterElement()).getObjectTypeInstance().getIdentifier());
      assertFalse(top.isPartiallyExpanded());
      // the downstream equivalent is the iteration the criteria pick: latest-link value 2
      TypeInstanceIdentifier toLink = AssociativityHelper.PART_TO_UPSTREAM_EQUIVALENCE_ATI.newAssociationIdentifier(tii(bom.top), tii(bom.topLink));
      assertEquals(2, top.getObjectTypeInstance().get(AssociativityHelper.PART_TO_UPSTREAM_EQUIVALENCE_ATI.merge(AssociativityHelper.LATEST_LINK_ATI)
            .newAttributeIdentifier(toLink)));
   }

   /** Counts related parts, as a subclass that queries them does. */
   private static class RelatedPartsDelegate extends ExpandIteratedConfigSpecStructureCommonCommandDelegate {
      /**
       * Overriding this to return true is the subclass's only change; the cap test runs its
       * expansion through it.
       */
      @Override
      public boolean isQueryingRelatedParts() {
         return true;
      }
   }

   @Test
   public void expandIteratedConfigSpecStructureStopsAtThePartialExpansionCap() throws Exception {
      Bom bom = new Bom();
      IteratedStructureObjectElement top = element(bom.top);
      IteratedStructureObjectElement leaf = element(bom.leaf);
      ExpandIteratedConfigSpecStructureCommonCommand cmd = expand(new ExpandIteratedConfigSpecStructureCommonCommand(),
            equivalenceDefinition(), top, leaf);
      // The cap is a static field shared by all tests, so the old value is kept and restored in
      // finally even if the expansion throws.
      int cap = AssociativityProperties.maximumNumberOfRelatedObjectsForPartialExpansion;
      AssociativityProperties.maximumNumberOfRelatedObjectsForPartialExpansion = 1;
      try {
         // Runs the subclass delegate directly on the command instead of calling cmd.execute(), so
         // that this subclass is the delegate that runs.
         new RelatedPartsDelegate().doExecution(cmd);
      } finally {
         AssociativityProperties.maximumNumberOfRelatedObjectsForPartialExpansion = cap;
      }
      // With a cap of 1, top keeps one link and leaf gets no links, yet only top is flagged as
      // partial, with a message that includes the cap value 1.
      assertEquals(1, top.getDownstreamLinks().size());
      assertNull(leaf.getDownstreamLinks());
      assertTrue(top.isPartiallyExpanded());
      assertTrue(top.getPartiallyExpandedMessage().contains("1"));
      assertFalse(leaf.isPartiallyExpanded());
   }

   @Test
   public void expandUpstreamDocumentsGivesTheDocumentsOfTheUpstreamEquivalent() throws Exception {
      Bom bom = new Bom();
      // The upstream top gets one document of each kind: a described document, a referenced master
      // and a CAD document.
      WTDocument described = save(WTDocument.newWTDocument("D-1", "Spec"));
      save(WTPartDescribeLink.newWTPartDescribeLink(bom.top, described));
      WTDocument referenced = WTDocument.newWTDocument("D-2", "Drawing");
      save(referenced.getMaster());
      save(referenced);
      // A second iteration labelled "2" on the same master. The reference link made next points at
      // the master, not at either iteration.
      WTDocument referencedLatest = save(WTDocument.newWTDocument(referenced.getMaster(), "2"));
      save(WTPartReferenceLink.newWTPartReferenceLink(bom.top, referenced.getMaster()));
      EPMDocument cad = EPMDocument.newEPMDocument("C-1", "Model");
      save(cad.getMaster());
      save(cad);
      save(EPMDescribeLink.newEPMDescribeLink(bom.top, cad));
      // Criteria for the design view, the view the upstream parts were made in.
      NavigationCriteriaHolder design = criteriaFor(bom.fixture.design);

      // The parent is the downstream equivalent; the command goes from it through topLink to top
      // to find the documents.
      IteratedStructureObjectElement forDescribe = element(bom.topDown);
      ExpandUpstreamWTPartDescribeLinkStructureCommand describe = expand(new ExpandUpstreamWTPartDescribeLinkStructureCommand(),
            upstreamDefinition(AssociativityHelper.PART_TO_DESCRIBE_ATI, "WCTYPE|wt.part.WTPartDescribeLink~MBA|describedBy^WCTYPE|wt.doc.WTDocument", null),
            forDescribe);
      // The criteria are handed to these commands on the command context under this key.
      describe.putOnCommandContext("MAIN_TREE_NAVIGATION_CRITERIA_HOLDER", design);
      List<ObjectElement> docs = ((ExpandSpecificStructureCommand) describe.execute()).getExpandedObjectElements();
      assertEquals(1, docs.size());
      assertEquals(tii(described), ((IteratedStructureObjectElement) docs.get(0)).getObjectTypeInstance().getIdentifier());
      // One link element is added to the parent for the one document.
      assertEquals(1, forDescribe.getDownstreamLinks().size());

      IteratedStructureObjectElement forReference = element(bom.topDown);
      ExpandUpstreamWTPartReferenceLinkStructureCommand reference = expand(new ExpandUpstreamWTPartReferenceLinkStructureCommand(),
            upstreamDefinition(AssociativityHelper.PART_TO_REFERENCE_ATI, "WCTYPE|wt.part.WTPartReferenceLink~MBA|references^WCTYPE|wt.doc.WTDocumentMaster",
                  "WCTYPE|wt.doc.WTDocumentMaster~MBA|masterReference@WCTYPE|wt.doc.WTDocument"), forReference);
      reference.putOnCommandContext("MAIN_TREE_NAVIGATION_CRITERIA_HOLDER", design);
      docs = ((ExpandSpecificStructureCommand) reference.execute()).getExpandedObjectElements();
      assertEquals(1, docs.size());
      // the latest iteration of the referenced master
      assertEquals(tii(referencedLatest), ((IteratedStructureObjectElement) docs.get(0)).getObjectTypeInstance().getIdentifier());
      assertEquals(1, forReference.getHasChildren());
      // Reference results hang on a master link element, because the link reaches the master
      // before the iteration.
      assertTrue(forReference.getDownstreamLinks().iterator().next() instanceof MasterLinkElement);

      IteratedStructureObjectElement forCad = element(bom.topDown);
      ExpandUpstreamEPMDescribeLinkCommonCommand epm = expand(new ExpandUpstreamEPMDescribeLinkCommonCommand(),
            upstreamDefinition(AssociativityHelper.PART_TO_EPM_DESCRIBE_ATI, "WCTYPE|wt.epm.structure.EPMDescribeLink~MBA|describedBy^WCTYPE|wt.epm.EPMDocument", null),
            forCad);
      epm.putOnCommandContext("MAIN_TREE_NAVIGATION_CRITERIA_HOLDER", design);
      docs = ((ExpandSpecificStructureCommand) epm.execute()).getExpandedObjectElements();
      assertEquals(1, docs.size());
      assertEquals(tii(cad), ((IteratedStructureObjectElement) docs.get(0)).getObjectTypeInstance().getIdentifier());

      // a downstream part without an upstream equivalent has no upstream documents
      WTPart alone = bom.fixture.downstreamOf(bom.sub);
      ExpandUpstreamWTPartDescribeLinkStructureCommand none = expand(new ExpandUpstreamWTPartDescribeLinkStructureCommand(),
            describe.getStructureDefinition(), element(alone));
      none.putOnCommandContext("MAIN_TREE_NAVIGATION_CRITERIA_HOLDER", design);
      // With no upstream, the command returns null rather than an empty list.
      assertNull(((ExpandSpecificStructureCommand) none.execute()).getExpandedObjectElements());
   }

   /**
    * Identifier of the element's type instance. It takes Object so that it serves both object
    * elements and link elements.
    */
   private static Object id(Object element) {
      return ((StructureElement) element).getObjectTypeInstance().getIdentifier();
   }

   /** The upstream part's describing, referenced and CAD documents, each on its own link. */
   private static Persistable[] documents(WTPart upstream) throws Exception {
      // Each document number is the part's number with a D-, R- or C- prefix, so the documents of
      // two parts stay distinct.
      WTDocument described = save(WTDocument.newWTDocument("D-" + upstream.getNumber(), "Spec"));
      save(WTPartDescribeLink.newWTPartDescribeLink(upstream, described));
      WTDocument referenced = WTDocument.newWTDocument("R-" + upstream.getNumber(), "Drawing");
      save(referenced.getMaster());
      // The reference link targets the master of the saved iteration.
      save(WTPartReferenceLink.newWTPartReferenceLink(upstream, save(referenced).getMaster()));
      EPMDocument cad = EPMDocument.newEPMDocument("C-" + upstream.getNumber(), "Model");
      save(cad.getMaster());
      save(EPMDescribeLink.newEPMDescribeLink(upstream, save(cad)));
      // The order (describe, reference, CAD) matches the command order in upstreamDocuments, and
      // callers index both by the same c.
      return new Persistable[] { described, referenced, cad };
   }

   /** Per describe, reference and EPM expansion of the downstream parts: each child's parent, equivalence link, upstream and itself. */
   private static List<List<Object>> upstreamDocuments(NavigationCriteriaHolder design, WTPart... parts) throws Exception {
      // The commands are built without parents. The loop below gives each one its own fresh parent
      // elements, so no two commands fill the same elements.
      ExpandSpecificStructureCommand[] commands = { expand(new ExpandUpstreamWTPartDescribeLinkStructureCommand(),
            upstreamDefinition(AssociativityHelper.PART_TO_DESCRIBE_ATI, "WCTYPE|wt.part.WTPartDescribeLink~MBA|describedBy^WCTYPE|wt.doc.WTDocument", null)),
            expand(new ExpandUpstreamWTPartReferenceLinkStructureCommand(), upstreamDefinition(AssociativityHelper.PART_TO_REFERENCE_ATI,
                  "WCTYPE|wt.part.WTPartReferenceLink~MBA|references^WCTYPE|wt.doc.WTDocumentMaster",
                  "WCTYPE|wt.doc.WTDocumentMaster~MBA|masterReference@WCTYPE|wt.doc.WTDocument")),
            expand(new ExpandUpstreamEPMDescribeLinkCommonCommand(), upstreamDefinition(AssociativityHelper.PART_TO_EPM_DESCRIBE_ATI,
                  "WCTYPE|wt.epm.structure.EPMDescribeLink~MBA|describedBy^WCTYPE|wt.epm.EPMDocument", null)) };
      List<List<Object>> found = new ArrayList<List<Object>>();
      for (ExpandSpecificStructureCommand command : commands) {
         ObjectElement[] parents = new ObjectElement[parts.length];
         for (int i = 0; i < parts.length; i++) {
            parents[i] = element(parts[i]);
         }
         command.setResultObjectElement(parents);
         command.putOnCommandContext("MAIN_TREE_NAVIGATION_CRITERIA_HOLDER", design);
         List<Object> rows = new ArrayList<Object>();
         // A null result, as for a part without an upstream, would throw here, so every part
         // passed in must have upstream documents.
         for (ObjectElement child : ((ExpandSpecificStructureCommand) command.execute()).getExpandedObjectElements()) {
            IteratedLinkElement link = (IteratedLinkElement) ((IteratedStructureObjectElement) child).getUpstreamLink();
            // The link's identifier has an association identifier as its context. Its root context
            // and tail are compared with the equivalence link and the upstream part that row()
            // expects.
            AssociationIdentifier path = (AssociationIdentifier) ((AssociationIdentifier) id(link)).getContext();
            rows.add(Arrays.asList(id(link.getParentElement()), Arrays.asList(path.getRootContext(), path.getTail()), id(child)));
         }
         found.add(rows);
      }
      return found;
   }

   private static List<Object> row(WTPart parent, EquivalenceLink link, Persistable document) {
      // Expected row: the downstream parent, its equivalence link paired with that link's
      // upstream, and the document.
      return Arrays.asList(tii(parent), Arrays.asList(tii(link), tii(link.getUpstream())), tii(document));
   }

   @Test
   public void expandUpstreamDocumentsGivesEachParentThoseOfItsOwnUpstream() throws Exception {
      BomFixture fixture = new BomFixture();
      WTPart eb430 = fixture.part("EB-430", fixture.design);
      WTPart eb432 = fixture.part("EB-432", fixture.design);
      WTPart mb430 = fixture.downstreamOf(eb430);
      WTPart mb432 = fixture.downstreamOf(eb432);
      // Each downstream part has its own upstream, so each parent must get only the documents of
      // its own upstream.
      EquivalenceLink link430 = fixture.link(eb430, mb430);
      EquivalenceLink link432 = fixture.link(eb432, mb432);
      Persistable[] d430 = documents(eb430);
      Persistable[] d432 = documents(eb432);
      List<List<Object>> found = upstreamDocuments(criteriaFor(fixture.design), mb430, mb432);
      // c walks describe, reference and CAD in the order documents() returns them. Within each,
      // the rows follow the order of the parents.
      for (int c = 0; c < 3; c++) {
         assertEquals(Arrays.asList(row(mb430, link430, d430[c]), row(mb432, link432, d432[c])), found.get(c));
      }
   }

   @Test
   public void expandUpstreamDocumentsKeysEachOnItsOwnLinkAndUpstream() throws Exception {
      BomFixture fixture = new BomFixture();
      WTPart eb440 = fixture.part("EB-440", fixture.design);
      WTPart eb441 = fixture.part("EB-441", fixture.design);
      WTPart mb440 = fixture.downstreamOf(eb440);
      EquivalenceLink link440 = fixture.link(eb440, mb440);
      // Both upstream parts link to mb440, so its documents come in two groups, each row keyed on
      // the link and upstream it came through, with link440 first.
      EquivalenceLink link441 = fixture.link(eb441, mb440);
      Persistable[] d440 = documents(eb440);
      Persistable[] d441 = documents(eb441);
      List<List<Object>> found = upstreamDocuments(criteriaFor(fixture.design), mb440);
      for (int c = 0; c < 3; c++) {
         assertEquals(Arrays.asList(row(mb440, link440, d440[c]), row(mb440, link441, d441[c])), found.get(c));
      }
   }

   @Test
   public void convertUpstreamStructuresPutsThePathsOnOneTypeInstance() throws Exception {
      Bom bom = new Bom();
      WTDocument described = save(WTDocument.newWTDocument("D-1", "Spec"));
      WTPartDescribeLink describeLink = save(WTPartDescribeLink.newWTPartDescribeLink(bom.top, described));
      WTDocument referenced = WTDocument.newWTDocument("D-2", "Drawing");
      save(referenced.getMaster());
      save(referenced);
      WTPartReferenceLink referenceLink = save(WTPartReferenceLink.newWTPartReferenceLink(bom.top, referenced.getMaster()));
      NavigationCriteriaHolder design = criteriaFor(bom.fixture.design);

      IteratedStructureObjectElement forDescribe = element(bom.topDown);
      ExpandUpstreamWTPartDescribeLinkStructureCommand describe = expand(new ExpandUpstreamWTPartDescribeLinkStructureCommand(),
            upstreamDefinition(AssociativityHelper.PART_TO_DESCRIBE_ATI, "WCTYPE|wt.part.WTPartDescribeLink~MBA|describedBy^WCTYPE|wt.doc.WTDocument", null),
            forDescribe);
      describe.putOnCommandContext("MAIN_TREE_NAVIGATION_CRITERIA_HOLDER", design);
      // The expansion runs first; the conversion reads the links and children it left on
      // forDescribe.
      describe.execute();
      ConvertUpstreamDescribeLinkToStructuredTICommand toDescribeTI = new ConvertUpstreamDescribeLinkToStructuredTICommand();
      toDescribeTI.setResultObjectElement(forDescribe);
      toDescribeTI.execute();
      // The conversion writes onto the parent's own type instance, whose identifier stays topDown.
      TypeInstance describeTI = forDescribe.getObjectTypeInstance();
      assertEquals(tii(bom.topDown), describeTI.getIdentifier());
      // Parent-to-association merged with association-to-child is the path from topDown to the
      // document. Extending it with masterReference reaches the document's master, and the
      // parent-to-association path alone holds the describe link.
      AssociationTypeIdentifier toDocument = (AssociationTypeIdentifier) describe.getStructureDefinition().getParentToAssociationATI()
            .merge(describe.getStructureDefinition().getAssociationToChildATI());
      assertEquals(tii(described), describeTI.get(toDocument));
      assertEquals(tii(described.getMaster()), describeTI.get(toDocument.merge(association("WCTYPE|wt.doc.WTDocument~MBA|masterReference^WCTYPE|wt.doc.WTDocumentMaster"))));
      assertEquals(tii(describeLink), describeTI.get(describe.getStructureDefinition().getParentToAssociationATI()));

      IteratedStructureObjectElement forReference = element(bom.topDown);
      ExpandUpstreamWTPartReferenceLinkStructureCommand reference = expand(new ExpandUpstreamWTPartReferenceLinkStructureCommand(),
            upstreamDefinition(AssociativityHelper.PART_TO_REFERENCE_ATI, "WCTYPE|wt.part.WTPartReferenceLink~MBA|references^WCTYPE|wt.doc.WTDocumentMaster",
                  "WCTYPE|wt.doc.WTDocumentMaster~MBA|masterReference@WCTYPE|wt.doc.WTDocument"), forReference);
      reference.putOnCommandContext("MAIN_TREE_NAVIGATION_CRITERIA_HOLDER", design);
      reference.execute();
      ConvertUpstreamUsesToStructuredTICommand toUsesTI = new ConvertUpstreamUsesToStructuredTICommand();
      toUsesTI.setResultObjectElement(forReference);
      toUsesTI.setHasChildrenNPA("hasChildren");
      toUsesTI.execute();
      TypeInstance usesTI = forReference.getObjectTypeInstance();
      StructureDefinition definition = reference.getStructureDefinition();
      // Here the child is the master, and masterToIteration leads on to the iteration. referenced
      // has only one iteration, so that iteration is the expected value.
      AssociationTypeIdentifier toMaster = (AssociationTypeIdentifier) definition.getParentToAssociationATI().merge(definition.getAssociationToChildATI());
      assertEquals(tii(referenceLink), usesTI.get(definition.getParentToAssociationATI()));
      assertEquals(tii(referenced.getMaster()), usesTI.get(toMaster));
      assertEquals(tii(referenced), usesTI.get(toMaster.merge(definition.getMasterToIterationATI())));
   }

   /** An expansion whose result and link are no paths: the conversion starts the path at the result. */
   @Test
   public void convertingAnExpansionOfPlainIdentifiersStartsThePathAtTheResult() throws Exception {
      Bom bom = new Bom();
      IteratedStructureObjectElement top = element(bom.top);
      // Only top as parent, expanded with the plain equivalence definition under manufacturing
      // criteria.
      ExpandIteratedConfigSpecStructureCommonCommand cmd = expand(new ExpandIteratedConfigSpecStructureCommonCommand(), equivalenceDefinition(), top);
      cmd.setNavigationCriteriaHolder(criteriaFor(bom.fixture.manufacturing));
      cmd.execute();
      ConvertUpstreamDescribeLinkToStructuredTICommand convert = new ConvertUpstreamDescribeLinkToStructuredTICommand();
      convert.setResultObjectElement(top);
      convert.execute();
      StructureDefinition definition = equivalenceDefinition();
      // The link and the downstream part are stored directly under the plain definition's paths.
      assertEquals(tii(bom.topLink), top.getObjectTypeInstance().get(definition.getParentToAssociationATI()));
      assertEquals(tii(bom.topDown), top.getObjectTypeInstance().get(definition.getParentToAssociationATI().merge(definition.getAssociationToChildATI())));
   }

   @Test
   public void anExpansionThroughOtherLinksGivesNothingAndAForeignCommandFails() throws Exception {
      Bom bom = new Bom();
      // usage links are not object-to-object links of the equivalence kind: no expansion
      StructureDefinition uses = new StructureDefinition();
      // A usage definition: part to usage link, then usage link to master.
      uses.setParentToAssociationATI(association("WCTYPE|wt.part.WTPart~MBA|usedBy@WCTYPE|wt.part.WTPartUsageLink"));
      uses.setAssociationToChildATI(association("WCTYPE|wt.part.WTPartUsageLink~MBA|uses^WCTYPE|wt.part.WTPartMaster"));
      IteratedStructureObjectElement top = element(bom.top);
      assertNull(((ExpandSpecificStructureCommand) expand(new ExpandIteratedConfigSpecStructureCommonCommand(), uses, top).execute())
            .getExpandedObjectElements());
      assertEquals(0, top.getHasChildren());
      // the describe-link delegate only takes its own command
      try {
         // An EPM describe command handed to the describe-link delegate must fail with
         // ClassCastException; reaching fail() would mean the delegate accepted it.
         new ExpandUpstreamWTPartDescribeLinkStructureCommandDelegate().doExecution(
               expand(new ExpandUpstreamEPMDescribeLinkCommonCommand(), equivalenceDefinition(), element(bom.topDown)));
         fail("expected a ClassCastException");
      } catch (ClassCastException expected) {
         // the cast comes before the expansion
      }
   }
}
