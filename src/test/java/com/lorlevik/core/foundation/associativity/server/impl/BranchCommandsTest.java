/*
 * Tests the server side of branching parts into views: the new-branch command, the update-branch
 * command and the remote worker that supplies branch data. Each test builds its own parts, views,
 * containers and equivalence links through BomFixture, runs a command or the worker, then reads
 * the in-memory store from StandardPersistenceManager.getStore() to check what was created, copied
 * or left alone. Private helpers fill the commands' parallel per-source arrays and count links in
 * the store by role object. Some tests push an executed command through Java object streams to
 * check that its results, criteria and alternates survive the trip back to a caller.
 */
package com.lorlevik.core.foundation.associativity.server.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static wt.associativity.BomFixture.criteriaFor;
import static wt.associativity.BomFixture.tii;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.junit.Test;

import com.lorlevik.core.foundation.associativity.common.NewBranchCommand;
import com.lorlevik.core.foundation.associativity.common.UpdateBranchCommand;
import com.lorlevik.core.foundation.filter.common.NavigationCriteriaHolder;
import com.lorlevik.core.meta.common.RemoteWorkerHandler;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;
import com.lorlevik.core.meta.container.common.AttributeContainerSpec;
import com.lorlevik.core.meta.server.TypeIdentifierUtility;
import com.lorlevik.core.meta.type.common.TypeInstance;
import com.lorlevik.core.meta.type.common.TypeInstanceFactory;

import wt.associativity.BomFixture;
import wt.associativity.EquivalenceLink;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.StandardPersistenceManager;
import wt.folder.Folder;
import wt.iba.value.IBAValues;
import wt.inf.container.WTContainer;
import wt.inf.container.WTContainerRef;
import wt.part.WTPart;
import wt.part.WTPartDescribeLink;
import wt.part.WTPartReferenceLink;
import wt.vc.VersionControlHelper;
import wt.vc.config.ViewConfigSpec;
import wt.vc.views.Variation1;
import wt.vc.views.Variation2;
import wt.vc.views.View;
import wt.vc.views.ViewHelper;

public class BranchCommandsTest {
   /**
    * Collects every EquivalenceLink in the store whose downstream role is this exact object,
    * compared by identity, so another iteration or version of the same master does not count. The
    * list follows the store's iteration order, which assertions that pick a link by index depend
    * on.
    */
   private static List<EquivalenceLink> linksTo(Persistable downstream) {
      List<EquivalenceLink> found = new ArrayList<EquivalenceLink>();
      for (Persistable p : StandardPersistenceManager.getStore().all(EquivalenceLink.class)) {
         if (((EquivalenceLink) p).getDownstream() == downstream) {
            found.add((EquivalenceLink) p);
         }
      }
      return found;
   }

   /**
    * Counts stored links of the given raw class whose role A is this exact object. Every stored
    * instance is cast to wt.fc.BinaryLink, so the class passed in must be a binary link type.
    * Returns 0 when nothing matches.
    */
   private static int linksOf(Class linkClass, Persistable roleA) {
      int n = 0;
      for (Persistable p : StandardPersistenceManager.getStore().all(linkClass)) {
         if (((wt.fc.BinaryLink) p).getRoleAObject() == roleA) {
            n++;
         }
      }
      return n;
   }

   /** The Manufacturing branch of a new Design part 100 in the container. */
   private static WTPart downstreamIn(BomFixture bom, WTContainer container) throws Exception {
      WTPart upstream = bom.part("100", bom.design);
      upstream.setContainerReference(WTContainerRef.newWTContainerRef(container));
      return bom.downstreamOf(upstream);
   }

   /** A new-branch command for the sources into the view, in the container's folder. */
   private static NewBranchCommand newBranch(View view, WTContainer container, String folder, Boolean duplicate, Map alternates,
         NavigationCriteriaHolder downstream, Persistable... sources) {
      // All arrays have one slot per source, and index i refers to the same source in each of
      // them. View, folder, container and duplicate flag are repeated for every source.
      int n = sources.length;
      TypeInstance[] tis = new TypeInstance[n];
      String[] views = new String[n];
      String[] folders = new String[n];
      TypeInstanceIdentifier[] containers = new TypeInstanceIdentifier[n];
      Boolean[] duplicates = new Boolean[n];
      for (int i = 0; i < n; i++) {
         tis[i] = TypeInstanceFactory.newTypeInstance(tii(sources[i]));
         views[i] = view.getName();
         folders[i] = folder;
         containers[i] = tii(container);
         duplicates[i] = duplicate;
      }
      NewBranchCommand cmd = new NewBranchCommand();
      cmd.setSourceTIs(tis);
      cmd.setViewStringValues(views);
      cmd.setFolderStringValues(folders);
      // Variation arrays are left with null entries, so no source asks for a Variation1 or
      // Variation2 of its own.
      cmd.setVariation1StringValues(new String[n]);
      cmd.setVariation2StringValues(new String[n]);
      cmd.setContainerReferenceTIIs(containers);
      cmd.setDuplicateEquivalences(duplicates);
      // Keyed by source identifier; each Variation2 in a source's set makes one extra branch of
      // that source beside the plain one.
      cmd.setvalidAlternatesForNewBranch(alternates);
      cmd.setDownstreamNavigationCriteriaHolder(downstream);
      cmd.setFilter(new AttributeContainerSpec());
      return cmd;
   }

   @Test
   public void newBranchMakesBranchesInTheViewCopyingLinksAndAlternates() throws Exception {
      BomFixture bom = new BomFixture();
      // Plant is a child view of Manufacturing, the view of the fixture's downstream parts.
      View plant = ViewHelper.service.addView("Plant", bom.manufacturing);
      WTContainer site = (WTContainer) PersistenceHelper.manager.save(WTContainer.newWTContainer("Site"));
      WTContainer plantLib = (WTContainer) PersistenceHelper.manager.save(WTContainer.newWTContainer("Plant library"));
      // The target folder lives in the target container and carries a domain; the branches must
      // take both the folder path and the domain from it.
      Folder folder = Folder.newFolder("/Default/Plant", plantLib);
      folder.setDomainRef("Plant domain");
      PersistenceHelper.manager.save(folder);
      WTPart u1 = bom.part("100", bom.design);
      WTPart u2 = bom.part("200", bom.design);
      u1.setContainerReference(WTContainerRef.newWTContainerRef(site));
      u2.setContainerReference(WTContainerRef.newWTContainerRef(site));
      WTPart d1 = bom.downstreamOf(u1);
      WTPart d2 = bom.downstreamOf(u2);
      // These links make u1 and u2 the upstream equivalents, which the duplicate flag then asks
      // the command to copy onto the new branches.
      bom.link(u1, d1);
      bom.link(u2, d2);
      // a child of the first source, equivalent to an upstream child
      WTPart uc = bom.part("110", bom.design);
      WTPart dc = bom.downstreamOf(uc);
      bom.link(uc, dc);
      bom.uses(d1, dc);
      // A describe link on d1 and a reference link on d2: the branches must end up with none of
      // them while the sources keep theirs.
      PersistenceHelper.manager.save(WTPartDescribeLink.newWTPartDescribeLink(d1, bom.part("DOC-1", null)));
      PersistenceHelper.manager.save(WTPartReferenceLink.newWTPartReferenceLink(d2, bom.part("DOC-2", null).getMaster()));
      Map<TypeInstanceIdentifier, Set<Variation2>> alternates = new HashMap<TypeInstanceIdentifier, Set<Variation2>>();
      // Only d2 gets an alternate, so three Plant versions are expected in the end: 100 plain, 200
      // plain and 200 with Alternate 1.
      alternates.put(tii(d2), Collections.singleton(Variation2.toVariation2("Alternate 1")));

      NewBranchCommand cmd = newBranch(plant, plantLib, "/Default/Plant", Boolean.TRUE, alternates, criteriaFor(plant), d1, d2);
      // Results follow the order of the sources and hold only the plain branches, so two entries
      // come back although three parts were made.
      TypeInstance[] result = ((NewBranchCommand) cmd.execute()).getResultTIs();

      assertEquals(2, result.length);
      for (int i = 0; i < 2; i++) {
         WTPart source = i == 0 ? d1 : d2;
         WTPart branch = (WTPart) TypeIdentifierUtility.getObject(result[i].getIdentifier());
         assertSame(source.getMaster(), branch.getMaster());
         assertEquals("Plant", branch.getViewName());
         assertSame(plantLib, branch.getContainer());
         assertEquals("/Default/Plant", branch.getFolderPath());
         assertEquals("Plant domain", branch.getDomainRef());
         // the upstream part's equivalence link is copied onto the branch, in the Plant context
         List<EquivalenceLink> copies = linksTo(branch);
         assertEquals(1, copies.size());
         assertSame(i == 0 ? u1 : u2, copies.get(0).getUpstream());
         assertEquals(plant, copies.get(0).getDownstreamContext());
         // links copied forward with the new version are removed from the branch
         assertEquals(0, linksOf(WTPartDescribeLink.class, branch) + linksOf(WTPartReferenceLink.class, branch));
      }
      // the child's link is copied into the Plant context too
      List<EquivalenceLink> childLinks = linksTo(dc);
      // dc held one link before the command; the copy in the Plant context makes two, and index 1
      // is the copy.
      assertEquals(2, childLinks.size());
      assertSame(uc, childLinks.get(1).getUpstream());
      assertEquals(plant, childLinks.get(1).getDownstreamContext());
      assertEquals(1, linksOf(WTPartDescribeLink.class, d1));
      assertEquals(1, linksOf(WTPartReferenceLink.class, d2));
      // the valid alternate of the second source is a further branch with that variation2
      List<String> plantVersions = new ArrayList<String>();
      for (Persistable p : StandardPersistenceManager.getStore().all(WTPart.class)) {
         WTPart part = (WTPart) p;
         if ("Plant".equals(part.getViewName())) {
            plantVersions.add(part.getNumber() + "/" + part.getVariation2());
         }
      }
      Collections.sort(plantVersions);
      // Sorting makes the order fixed; a null Variation2 turns into "null" through string
      // concatenation.
      assertEquals("[100/null, 200/Alternate 1, 200/null]", plantVersions.toString());
   }

   @Test
   public void newBranchRulesAndErrors() throws Exception {
      BomFixture bom = new BomFixture();
      View plant = ViewHelper.service.addView("Plant", bom.manufacturing);
      WTContainer site = (WTContainer) PersistenceHelper.manager.save(WTContainer.newWTContainer("Site"));
      WTPart upstream = bom.part("100", bom.design);
      upstream.setContainerReference(WTContainerRef.newWTContainerRef(site));
      WTPart downstream = bom.downstreamOf(upstream);
      bom.link(upstream, downstream);
      Map<TypeInstanceIdentifier, Set<Variation2>> none = new HashMap<TypeInstanceIdentifier, Set<Variation2>>();

      // without the duplicate flag no link is copied; the result comes back to the client whole
      NewBranchCommand cmd = (NewBranchCommand) newBranch(plant, site, null, Boolean.FALSE, none, null, downstream).execute();
      // A round trip through Java serialization stands for sending the executed command back to a
      // client.
      java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
      new java.io.ObjectOutputStream(bytes).writeObject(cmd);
      NewBranchCommand back = (NewBranchCommand) new java.io.ObjectInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray())).readObject();
      assertEquals(1, back.getResultTIs().length);
      assertEquals(cmd.getResultTIs()[0].getIdentifier(), back.getResultTIs()[0].getIdentifier());
      WTPart branch = (WTPart) TypeIdentifierUtility.getObject(cmd.getResultTIs()[0].getIdentifier());
      assertEquals("Plant", branch.getViewName());
      assertTrue(linksTo(branch).isEmpty());
      // Baseline part count after the first successful branch, used to prove the failing runs
      // below leave no branches behind.
      int parts = StandardPersistenceManager.getStore().all(WTPart.class).size();

      // a source without a view fails the command, and the branch already made for the first
      // source is rolled back
      WTPart other = bom.part("200", bom.design);
      other.setContainerReference(WTContainerRef.newWTContainerRef(site));
      WTPart noView = bom.part("300", null);
      try {
         // other is valid but noView has a null view, so the command fails as a whole.
         newBranch(bom.manufacturing, site, null, Boolean.FALSE, none, null, other, noView).execute();
         fail();
      } catch (RuntimeException expected) {
         // The reason sits on the cause, because the failure reaches the caller wrapped in a
         // RuntimeException.
         assertTrue(expected.getCause().getMessage().contains("no view"));
      }
      // a version that already exists in the view fails too
      try {
         // downstream already has a Plant branch from the first run, so asking for it again
         // collides.
         newBranch(plant, site, null, Boolean.FALSE, none, criteriaFor(plant), downstream).execute();
         fail();
      } catch (RuntimeException expected) {
         assertTrue(expected.getCause().getMessage().contains("already exists"));
      }
      // The +2 are parts 200 and 300 made by bom.part; the branch made for other was rolled back,
      // and the repeated Plant branch added nothing.
      assertEquals(parts + 2, StandardPersistenceManager.getStore().all(WTPart.class).size());
   }

   /**
    * Builds an update for one source version with the given variation strings and an empty filter.
    */
   private static UpdateBranchCommand updateBranch(WTPart source, String variation1, String variation2) {
      UpdateBranchCommand cmd = new UpdateBranchCommand();
      cmd.setSource(tii(source));
      cmd.setVariation1StringValue(variation1);
      cmd.setVariation2StringValue(variation2);
      cmd.setFilter(new AttributeContainerSpec());
      return cmd;
   }

   @Test
   public void updateBranchChangesTheVariationsOfTheVersion() throws Exception {
      BomFixture bom = new BomFixture();
      WTPart upstream = bom.part("100", bom.design);
      WTPart downstream = bom.downstreamOf(upstream);
      // next is a later iteration of the same version, made before the update, to show that the
      // variations are set on the version and not on one iteration.
      WTPart next = (WTPart) VersionControlHelper.service.newIteration(downstream);

      // The result identifies the same object that was updated; no new part is created.
      TypeInstance result = ((UpdateBranchCommand) updateBranch(downstream, "Plant 1", "Alternate 2").execute()).getResult();

      assertSame(downstream, TypeIdentifierUtility.getObject(result.getIdentifier()));
      // the variations belong to the version: every iteration has them
      assertEquals(Variation1.toVariation1("Plant 1"), next.getVariation1());
      assertEquals(Variation2.toVariation2("Alternate 2"), next.getVariation2());
      assertEquals("Manufacturing", next.getViewName());

      // the same version with these variations exists already in the view: the update fails
      WTPart alternate = (WTPart) ViewHelper.service.newBranchForViewAndVariations(upstream, "Manufacturing", null,
            Variation2.toVariation2("Alternate 3"));
      try {
         updateBranch(alternate, "Plant 1", "Alternate 2").execute();
         fail();
      } catch (RuntimeException expected) {
         assertTrue(expected.getCause().getMessage().contains("already exists"));
      }
      // The failed update leaves the version's variations as they were.
      assertNull(alternate.getVariation1());
      assertEquals("Alternate 3", alternate.getVariation2().toString());
   }

   private static HashMap branchData(Object[] preferences, WTPart part) {
      // The worker expects this argument layout: an array of identifiers, a filter, the preference
      // array (may be null) and a locale.
      Object[] argument = { new TypeInstanceIdentifier[] { tii(part) }, new AttributeContainerSpec(), preferences, Locale.ENGLISH };
      // The worker returns a map keyed by identifier; this part's entry is itself a map keyed by
      // names such as VIEWS or NEXT_VARIATION2.
      return (HashMap) ((HashMap) RemoteWorkerHandler.handleRemoteWorker(GetBranchDataRemoteWorker.class.getName(), argument)).get(tii(part));
   }

   /**
    * Resolves each view TypeInstance back to a View and collects the names in a TreeSet, so
    * comparisons against fixed strings do not depend on the worker's order.
    */
   private static Set<String> viewNames(HashMap data) {
      Set<String> names = new TreeSet<String>();
      for (TypeInstance view : (TypeInstance[]) data.get("VIEWS")) {
         names.add(((View) TypeIdentifierUtility.getObject(view.getIdentifier())).getName());
      }
      return names;
   }

   @Test
   public void branchDataOffersViewsVariationsDefaultsAndNextAlternates() throws Exception {
      Variation2 first = Variation2.toVariation2("Branch data alternate 1");
      Variation2 second = Variation2.toVariation2("Branch data alternate 2");
      Variation2 third = Variation2.toVariation2("Branch data alternate 3");
      Variation1 plant1 = Variation1.toVariation1("Branch data plant 1");
      // Created only for its effect, so that a second selectable Variation1 exists; the returned
      // value is not needed.
      Variation1.toVariation1("Branch data plant 2");
      BomFixture bom = new BomFixture();
      View plant = ViewHelper.service.addView("Plant", bom.manufacturing);
      ViewHelper.service.addView("Service", bom.design);
      WTPart upstream = bom.part("100", bom.design);
      WTPart downstream = bom.downstreamOf(upstream);
      // Plant now holds two versions of the master, one with no Variation2 and one with second;
      // the highest in use is second, so the next offered one is third.
      ViewHelper.service.newBranchForViewAndVariations(downstream, "Plant", null, null);
      ViewHelper.service.newBranchForViewAndVariations(downstream, "Plant", null, second);
      // A three-entry preference array; the contrast with the call further down that passes null
      // shows it keeps the part's own view out of the offer.
      HashMap data = branchData(new Object[] { Boolean.TRUE, Boolean.TRUE, Boolean.FALSE }, downstream);

      // siblings without the part's own view, and child views
      assertEquals("[Plant, Service]", viewNames(data).toString());
      List<String> variation2s = Arrays.asList((String[]) data.get("VARIATION2S"));
      // The first Variation2 choice is null, the empty choice.
      assertNull(variation2s.get(0));
      assertTrue(variation2s.containsAll(Arrays.asList(first.toString(), second.toString(), third.toString())));
      // a part with no Variation1 gets the lowest selectable one by default, in every view
      String lowest = (String) data.get("LOWEST_VARIATION1");
      // The TreeMap puts the view names in sorted order so the map's string form is stable.
      assertEquals("{Plant=" + lowest + ", Service=" + lowest + "}", new TreeMap((Map) data.get("DEFAULT_VARIATION1")).toString());
      // only Plant has versions of the master; its next alternate follows the highest one in use
      Map next = (Map) data.get("NEXT_VARIATION2");
      assertEquals(Collections.singleton("Plant"), next.keySet());
      // The null key stands for versions with no Variation1.
      assertEquals(third.toString(), ((Map) next.get("Plant")).get(null));
      assertTrue(((Map) next.get("Plant")).containsKey(plant1.toString()));
      assertNull(((Map) next.get("Plant")).get(plant1.toString()));
      // The lowest selectable Variation1 is the first element of the set returned by
      // Variation1.getVariation1Set().
      assertEquals(Variation1.getVariation1Set()[0].toString(), data.get("LOWEST_VARIATION1"));

      // a part keeps its own Variation1 while that is selectable, else gets the lowest
      WTPart planted = (WTPart) ViewHelper.service.newBranchForViewAndVariations(upstream, "Service", plant1, null);
      assertEquals(Collections.singleton(plant1.toString()), new HashSet(((Map) branchData(null, planted).get("DEFAULT_VARIATION1")).values()));
      // Selectability is shared state across tests, so it is restored in the finally block even
      // when an assertion fails.
      plant1.setSelectable(false);
      try {
         data = branchData(null, planted);
         assertEquals(Collections.singleton(data.get("LOWEST_VARIATION1")), new HashSet(((Map) data.get("DEFAULT_VARIATION1")).values()));
         assertTrue(!plant1.toString().equals(data.get("LOWEST_VARIATION1")));
      } finally {
         plant1.setSelectable(true);
      }

      // without preferences the part's own view is offered too
      assertEquals("[Manufacturing, Plant, Service]", viewNames(branchData(null, downstream)).toString());
      // a root view has the other root views as siblings
      ViewHelper.service.addView("Other root", null);
      // Design, the view of upstream, is a root view, so the other root views are offered beside
      // it.
      assertEquals("[Design, Manufacturing, Other root, Plant, Service]", viewNames(branchData(null, upstream)).toString());

      // an alternate in use that is no longer offered still gives the next offered one
      second.setSelectable(false);
      try {
         next = (Map) branchData(null, downstream).get("NEXT_VARIATION2");
         assertEquals(third.toString(), ((Map) next.get("Plant")).get(null));
      } finally {
         second.setSelectable(true);
      }
   }

   @Test
   public void anExecutedBranchCommandWithCriteriaAndAlternatesGoesBackToItsCaller() throws Exception {
      BomFixture bom = new BomFixture();
      View plant = ViewHelper.service.addView("Plant", bom.manufacturing);
      WTContainer site = (WTContainer) PersistenceHelper.manager.save(WTContainer.newWTContainer("Site"));
      WTPart downstream = downstreamIn(bom, site);
      Variation2 alternate = Variation2.toVariation2("Branch command alternate");

      NewBranchCommand cmd = (NewBranchCommand) newBranch(plant, site, null, Boolean.FALSE,
            Collections.singletonMap(tii(downstream), Collections.singleton(alternate)), criteriaFor(plant), downstream).execute();
      java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
      new java.io.ObjectOutputStream(bytes).writeObject(cmd);
      NewBranchCommand back = (NewBranchCommand) new java.io.ObjectInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray())).readObject();

      // Identity, not mere equality, is expected after deserialization for both the view and the
      // alternate.
      assertSame(plant, ((ViewConfigSpec) back.getDownstreamNavigationCriteriaHolder().getNavigationCriteria().getConfigSpecs().get(0)).getView());
      assertSame(alternate, back.getvalidAlternatesForNewBranch().get(tii(downstream)).iterator().next());
   }

   @Test
   public void theNextAlternateAfterTheFirstNamedOneIsTheOneNamedAfterIt() throws Exception {
      // Made for their effect of existing; the test then relies only on the order of
      // getVariation2Set(), whatever the first two entries turn out to be.
      Variation2.toVariation2("ALT-0");
      Variation2.toVariation2("ALT-1");
      Variation2[] named = Variation2.getVariation2Set();
      BomFixture bom = new BomFixture();
      ViewHelper.service.addView("Cell", bom.manufacturing);
      WTPart downstream = bom.downstreamOf(bom.part("100", bom.design));
      ViewHelper.service.newBranchForViewAndVariations(downstream, "Cell", null, named[0]);

      Map next = (Map) branchData(null, downstream).get("NEXT_VARIATION2");
      // Cell holds a version with named[0] only, so the next alternate is named[1].
      assertEquals(named[1].toString(), ((Map) next.get("Cell")).get(null));
   }

   @Test
   public void aBranchCarriesTheSoftAndClassificationValuesUnlessTheFlagDropsTheClassification() throws Exception {
      BomFixture bom = new BomFixture();
      // Binds Branch class as a classification attribute; Branch colour is set below as a plain
      // soft value.
      IBAValues.defineClassificationBinding("Branch class", "Branch nodes");
      View plant = ViewHelper.service.addView("Plant", bom.manufacturing);
      View cell = ViewHelper.service.addView("Cell", bom.manufacturing);
      WTContainer site = (WTContainer) PersistenceHelper.manager.save(WTContainer.newWTContainer("Site"));
      WTPart downstream = downstreamIn(bom, site);
      IBAValues.set(downstream, "Branch colour", "red");
      IBAValues.set(downstream, "Branch class", "Bolts");
      Map none = new HashMap();

      NewBranchCommand keeping = newBranch(plant, site, null, Boolean.FALSE, none, null, downstream);
      NewBranchCommand dropping = newBranch(cell, site, null, Boolean.FALSE, none, null, downstream);
      // Only this command drops classification values; keeping runs with the command's default.
      dropping.setCopyClassificationIBAs(false);
      Object kept = TypeIdentifierUtility.getObject(((NewBranchCommand) keeping.execute()).getResultTIs()[0].getIdentifier());
      Object dropped = TypeIdentifierUtility.getObject(((NewBranchCommand) dropping.execute()).getResultTIs()[0].getIdentifier());

      assertEquals("{Branch colour=red, Branch class=Bolts}", IBAValues.of(kept).toString());
      assertEquals("{Branch colour=red}", IBAValues.of(dropped).toString());
      // Dropping the classification on a branch leaves the source's own value untouched.
      assertEquals("Bolts", IBAValues.get(downstream, "Branch class"));
   }

   @Test
   public void branchDataOfADeletedPartOffersNoChoices() throws Exception {
      BomFixture bom = new BomFixture();
      WTPart part = bom.part("100", bom.design);
      // Branch data is asked for after the part has been deleted from the store.
      PersistenceHelper.manager.delete(part);
      HashMap data = branchData(null, part);
      // A deleted part gets an empty VIEWS array, and no default Variation1 map is offered.
      assertEquals(0, ((TypeInstance[]) data.get("VIEWS")).length);
      assertNull(data.get("DEFAULT_VARIATION1"));
   }

   @Test
   public void aBranchOfLoadedSourcesWithoutNewContainersStaysInTheSourcesContainer() throws Exception {
      BomFixture bom = new BomFixture();
      View plant = ViewHelper.service.addView("Plant", bom.manufacturing);
      WTContainer site = (WTContainer) PersistenceHelper.manager.save(WTContainer.newWTContainer("Site"));
      NewBranchCommand cmd = new NewBranchCommand();
      // Passes loaded objects through setSources instead of type instances and gives no container
      // array, filter or duplicate flags.
      cmd.setSources(new Persistable[] { downstreamIn(bom, site) });
      cmd.setViewStringValues(new String[] { plant.getName() });
      cmd.setVariation1StringValues(new String[1]);
      cmd.setVariation2StringValues(new String[1]);
      cmd.setFolderStringValues(new String[1]);
      WTPart branch = (WTPart) ((NewBranchCommand) cmd.execute()).getResults()[0];
      assertEquals("Plant", branch.getViewName());
      // With no target container given, the branch stays in the source's container.
      assertSame(site, branch.getContainer());
   }
}
