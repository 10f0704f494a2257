/*
 * Checks how an equivalence link stored from an upstream Design part to one Manufacturing
 * alternate spreads to the other alternates of its group. Before each test, bomGroup empties the
 * store and creates upstream part 100 with two Manufacturing branches that differ only in
 * variation2, "a" and "b". Each test stores a link with bom.link and compares the
 * findDownstreamEquivalent result as a set, covering latest iterations, working copies, a checkout
 * by another user and the property that turns propagation off. That last case loads the classes
 * again in a fresh class loader, so the service reads the system property anew.
 */
package wt.associativity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.StandardPersistenceManager;
import wt.org.WTPrincipal;
import wt.org.WTUser;
import wt.part.WTPart;
import wt.session.SessionHelper;
import wt.util.WTException;
import wt.vc.VersionControlHelper;
import wt.vc.views.Variation1;
import wt.vc.views.Variation2;
import wt.vc.views.ViewHelper;
import wt.vc.wip.WorkInProgressHelper;

public class BomGroupPropagationTest {
   private BomFixture bom;
   private WTPart upstream;
   private WTPart alternateA;
   private WTPart alternateB;

   @BeforeClass
   public static void startService() {
      // Touching the service starts it before any data is stored; LinkInGroup calls this method
      // again inside the fresh class loader.
      assertNotNull(WTAssociativityHelper.service);
   }

   @Before
   public void bomGroup() throws Exception {
      bom = new BomFixture();
      upstream = bom.part("100", bom.design);
      alternateA = alternate(null, "a");
      alternateB = alternate(null, "b");
   }

   @Test
   public void newLinkReachesTheLatestIterationOfEachOtherAlternateOfTheGroupOnly() throws Exception {
      // A different variation1 puts this branch in another group.
      alternate("x", "c"); // other variation1: another group
      ViewHelper.service.newBranchForViewAndVariations(upstream, ViewHelper.service.addView("Plant", bom.design).getName(), null,
            Variation2.toVariation2("b")); // other view: another group
      // The link must reach this newer iteration, not the iteration B it came from.
      WTPart alternateB2 = (WTPart) VersionControlHelper.service.newIteration(alternateB);

      EquivalenceLink link = bom.link(upstream, alternateA);

      // Only A and the latest B are reached; the "x"/"c" branch and the Plant branch are not.
      assertEquals(set(alternateA, alternateB2), set(WTAssociativityHelper.service.findDownstreamEquivalent(upstream)));
      EquivalenceLink propagated = (EquivalenceLink) PersistenceHelper.manager.navigate(alternateB2, "upstream", EquivalenceLink.class, false)
            .nextElement();
      assertEquals(bom.design, propagated.getUpstreamContext());
      assertEquals(bom.manufacturing, propagated.getDownstreamContext());
      // The propagated link copies the contexts and the equivalence identifier of the stored link.
      assertEquals(link.getEquivalenceIdentifier(), propagated.getEquivalenceIdentifier());
   }

   @Test
   public void alternateCheckedOutByTheCurrentUserGetsTheLinkOnItsWorkingCopy() throws Exception {
      // Checked out by the session's own user, B receives the link on its working copy.
      WTPart workingCopy = (WTPart) WorkInProgressHelper.service.checkout(alternateB, null, "").getWorkingCopy();

      bom.link(upstream, alternateA);

      assertEquals(set(alternateA, workingCopy), set(WTAssociativityHelper.service.findDownstreamEquivalent(upstream)));
   }

   @Test
   public void alternateWhoseWorkingCopyAlreadyCarriesTheEquivalenceIsLeftAsItIs() throws Exception {
      bom.link(upstream, alternateA); // reaches alternate B too
      WTPart workingCopy = (WTPart) WorkInProgressHelper.service.checkout(alternateB, null, "").getWorkingCopy();
      WTPart alternateC = alternate(null, "c");

      bom.link(upstream, alternateC);

      // One link each for A, B, the working copy and C, with none doubled.
      assertEquals(set(alternateA, alternateB, workingCopy, alternateC), set(WTAssociativityHelper.service.findDownstreamEquivalent(upstream)));
      assertEquals(4, StandardPersistenceManager.getStore().all(EquivalenceLink.class).size());
   }

   @Test
   public void alternateCheckedOutByAnotherUserRefusesTheLink() throws Exception {
      WTPrincipal me = SessionHelper.getPrincipal();
      // The checkout is made as user "bob", and the previous principal is restored in finally so
      // the linking runs as the current user.
      SessionHelper.setPrincipal(WTUser.newWTUser("bob"));
      try {
         WorkInProgressHelper.service.checkout(alternateB, null, "");
      } finally {
         SessionHelper.setPrincipal(me);
      }
      try {
         bom.link(upstream, alternateA);
         fail("link stored");
      } catch (WTException e) {
         // Storing the link then fails with key "18" and a message naming B.
         assertEquals("18", e.getKey());
         assertEquals(alternateB.getDisplayIdentity() + " is checked out by another user; the equivalence link cannot be propagated to it.",
               e.getMessage());
      }
      // Nothing is kept, not even the link to A.
      assertEquals(0, WTAssociativityHelper.service.findDownstreamEquivalent(upstream).size());
   }

   @Test
   public void propertySwitchedOffKeepsTheLinkToItsOwnDownstream() throws Exception {
      String key = "com.lorlevik.windchill.associativity.propagateEquivalenceLinkToAlternateBomGroup";
      System.setProperty(key, "false");
      ClassLoader context = Thread.currentThread().getContextClassLoader();
      // A host started afresh with the property: the service reads it when its class loads.
      try (URLClassLoader host = new URLClassLoader(classPath(), ClassLoader.getSystemClassLoader().getParent())) {
         Thread.currentThread().setContextClassLoader(host);
         // The instance is used through Callable, a JDK interface shared by both loaders, because
         // the freshly loaded LinkInGroup class cannot be cast to this loader's copy.
         Callable<?> linkInGroup = (Callable<?>) host.loadClass(LinkInGroup.class.getName()).newInstance();
         // With propagation off, only alternate A is reached.
         assertEquals(1, linkInGroup.call());
      } finally {
         // Restores the context loader and clears the property, so later tests see the default
         // behaviour.
         Thread.currentThread().setContextClassLoader(context);
         System.clearProperty(key);
      }
   }

   /** Links the upstream to one of two alternates; answers the number of its downstream equivalents. */
   public static class LinkInGroup implements Callable<Integer> {
      public Integer call() throws Exception {
         // Runs on the fresh loader's copies, so this service and store are separate from the ones
         // the other tests use.
         startService();
         BomGroupPropagationTest test = new BomGroupPropagationTest();
         test.bomGroup();
         test.bom.link(test.upstream, test.alternateA);
         return WTAssociativityHelper.service.findDownstreamEquivalent(test.upstream).size();
      }
   }

   private static URL[] classPath() throws Exception {
      // Each entry of java.class.path becomes a file URL for the fresh loader.
      String[] entries = System.getProperty("java.class.path").split(File.pathSeparator);
      URL[] urls = new URL[entries.length];
      for (int i = 0; i < entries.length; i++) {
         urls[i] = new File(entries[i]).toURI().toURL();
      }
      return urls;
   }

   private WTPart alternate(String variation1, String variation2) throws WTException {
      // Branches the upstream part into Manufacturing with the given variations; a null variation1
      // is left unset.
      return (WTPart) ViewHelper.service.newBranchForViewAndVariations(upstream, bom.manufacturing.getName(),
            variation1 == null ? null : Variation1.toVariation1(variation1), Variation2.toVariation2(variation2));
   }

   private static Set<Object> set(Object... objects) {
      // Lets results be compared without regard to order.
      Set<Object> set = new HashSet<Object>();
      for (Object o : objects) {
         set.add(o);
      }
      return set;
   }

   private static Set<Object> set(QueryResult result) {
      Set<Object> set = new HashSet<Object>();
      while (result.hasMoreElements()) {
         set.add(result.nextElement());
      }
      return set;
   }
}
