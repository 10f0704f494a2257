/*
 * Checks that the associativity service starts as the standard implementation and reacts to stored
 * equivalence links. Storing one gives it an identifier, and the stored link is then found again
 * from its downstream part.
 */
package wt.associativity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import wt.fc.QueryResult;
import wt.part.WTPart;

public class BomServiceStartTest {
   @Test
   public void serviceStartsWithItsDaosAndHearsTheStore() throws Exception {
      BomFixture bom = new BomFixture();
      // The service must be started before bom.link below, because the listener that numbers the
      // link is registered only once the service is running.
      assertTrue(WTAssociativityHelper.service instanceof StandardBomService);

      WTPart upstream = bom.part("100", bom.design);
      WTPart downstream = bom.downstreamOf(upstream);
      EquivalenceLink link = bom.link(upstream, downstream);

      // PRE_STORE reached the service's listener, which took the identifier from the injected DAO.
      assertEquals(1, link.getEquivalenceIdentifier());
      // Only one link exists, so looking upstream from the downstream part yields exactly the
      // linked upstream part.
      QueryResult found = WTAssociativityHelper.service.findUpstreamEquivalent(downstream);
      assertEquals(1, found.size());
      assertSame(upstream, found.nextElement());
   }
}
