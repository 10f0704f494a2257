/*
 * Tests two attribute handlers that read and write an equivalence link's upstream and downstream
 * view contexts, one by view name and one by view type-instance identifier, plus an attribute
 * function that returns a context's name for a role. The constructor builds each test's link from
 * a fixture, joining a part numbered "100" in the design view to its downstream counterpart, and
 * adds a "Plant" view under manufacturing. Getters run through a command around the link and read
 * the result back from the command's type instance. Setters first put a value on that type
 * instance, then call set.
 */
package com.lorlevik.core.foundation.associativity.server.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;

import com.lorlevik.core.command.common.CommandException;
import com.lorlevik.core.command.common.bean.AbstractTranslatorCommand;
import com.lorlevik.core.command.server.delegate.io.AbstractAttributeHandler;
import com.lorlevik.core.command.server.delegate.io.AttributeStates;
import com.lorlevik.core.meta.common.AssociationIdentifier;
import com.lorlevik.core.meta.common.AssociationTypeIdentifier;
import com.lorlevik.core.meta.common.AttributeTypeIdentifier;
import com.lorlevik.core.meta.common.impl.WCIdentifierFactory;
import com.lorlevik.core.meta.container.common.AttributeContainerSpec;
import com.lorlevik.core.meta.server.TypeIdentifierUtility;
import com.lorlevik.core.meta.type.common.TypeInstance;

import wt.associativity.BomFixture;
import wt.associativity.EquivalenceLink;
import wt.associativity.WTAssociativityHelper;
import wt.fc.Persistable;
import wt.part.WTPart;
import wt.vc.views.View;
import wt.vc.views.ViewHelper;

public class EquivalenceLinkContextHandlersTest {
   private static final String LINK = "WCTYPE|wt.associativity.EquivalenceLink";
   private final BomFixture bom;
   private final View plant;
   private final WTPart upstream;
   private final EquivalenceLink link;

   public EquivalenceLinkContextHandlersTest() throws Exception {
      bom = new BomFixture();
      // The returned class is discarded; only the access to the service happens here.
      WTAssociativityHelper.service.getClass();
      // "Plant" differs from both starting contexts, Manufacturing and Design, so a successful set
      // is visible on the link.
      plant = ViewHelper.service.addView("Plant", bom.manufacturing);
      upstream = bom.part("100", bom.design);
      link = bom.link(upstream, bom.downstreamOf(upstream));
   }

   /**
    * For example, "downstreamContext" becomes
    * "WCTYPE|wt.associativity.EquivalenceLink~downstreamContext"; the cast throws if the factory
    * yields another kind of identifier.
    */
   private static AttributeTypeIdentifier type(String text) throws Exception {
      return (AttributeTypeIdentifier) WCIdentifierFactory.INSTANCE.get(LINK + "~" + text);
   }

   private static AbstractTranslatorCommand command(Persistable object, AttributeTypeIdentifier type) {
      // The container spec names just the one attribute under test.
      return new AbstractTranslatorCommand(object, null, new AttributeContainerSpec(new AttributeTypeIdentifier[] { type }));
   }

   /** Runs the handler's get and returns the value it put on the type instance. */
   private Object get(AbstractAttributeHandler handler, AttributeTypeIdentifier type) throws Exception {
      AbstractTranslatorCommand command = command(link, type);
      // The handler classes are cast separately, so any handler that is not the name handler is
      // treated as the reference handler.
      if (handler instanceof EquivalenceLinkContextAttributeHandler) {
         ((EquivalenceLinkContextAttributeHandler) handler).get(type, command, new AttributeStates());
      } else {
         ((EquivalenceLinkContextRefAttributeHandler) handler).get(type, command, new AttributeStates());
      }
      // Whatever the handler stored under the type is returned, and that value is what the
      // assertions compare.
      return command.getTypeInstance().get(type);
   }

   private static AbstractTranslatorCommand commandWith(Persistable object, AttributeTypeIdentifier type, Object value) {
      AbstractTranslatorCommand command = command(object, type);
      TypeInstance instance = command.getTypeInstance();
      // The attribute identifier is derived from the instance's own identifier so that set finds
      // the value under the type it is given.
      instance.put(type.newAttributeIdentifier(instance.getIdentifier()), value);
      return command;
   }

   @Test
   public void viewNameHandlerReadsAndSetsTheContextsByName() throws Exception {
      EquivalenceLinkContextAttributeHandler handler = new EquivalenceLinkContextAttributeHandler();
      AttributeTypeIdentifier down = type("downstreamContext");
      AttributeTypeIdentifier up = type("upstreamContext");
      assertEquals("Manufacturing", get(handler, down));
      assertEquals("Design", get(handler, up));

      handler.set(down, commandWith(link, down, "Plant"), new AttributeStates());
      assertEquals(plant, link.getDownstreamContext());
      // An empty name clears the upstream context, while the downstream context keeps the Plant
      // value set just before.
      handler.set(up, commandWith(link, up, ""), new AttributeStates());
      assertNull(link.getUpstreamContext());
      assertEquals(plant, link.getDownstreamContext());
   }

   @Test
   public void referenceHandlerSetsTheContextFromAViewIdentifierAndReadsItBack() throws Exception {
      EquivalenceLinkContextRefAttributeHandler handler = new EquivalenceLinkContextRefAttributeHandler();
      AttributeTypeIdentifier down = type("MBA|downstreamContextRef^WCTYPE|wt.vc.views.View");
      AttributeTypeIdentifier up = type("MBA|upstreamContextRef^WCTYPE|wt.vc.views.View");
      Object read = get(handler, down);
      // The reference handler yields the view's type-instance identifier, not its name.
      assertEquals(TypeIdentifierUtility.getTypeInstanceIdentifier(bom.manufacturing), read);
      // Feeding the read identifier back into the upstream setter copies the downstream view to
      // upstream, a full round trip.
      handler.set(up, commandWith(link, up, read), new AttributeStates());
      assertEquals(bom.manufacturing, link.getUpstreamContext());

      handler.set(down, commandWith(link, down, TypeIdentifierUtility.getTypeInstanceIdentifier(plant)), new AttributeStates());
      assertEquals(plant, link.getDownstreamContext());
      // A null identifier clears the context instead of failing.
      handler.set(up, commandWith(link, up, null), new AttributeStates());
      assertNull(link.getUpstreamContext());
   }

   @Test
   public void handlersRefuseOtherObjectsAndWrongValuesAndSkipHandledAttributes() throws Exception {
      AttributeTypeIdentifier byName = type("downstreamContext");
      AttributeTypeIdentifier byRef = type("MBA|downstreamContextRef^WCTYPE|wt.vc.views.View");
      EquivalenceLinkContextAttributeHandler nameHandler = new EquivalenceLinkContextAttributeHandler();
      EquivalenceLinkContextRefAttributeHandler refHandler = new EquivalenceLinkContextRefAttributeHandler();
      AttributeStates states = new AttributeStates();
      // The name handler's get rejects a part with a CommandException.
      try {
         nameHandler.get(byName, command(upstream, byName), states);
         fail("a part is not an equivalence link");
      } catch (CommandException expected) {
      }
      try {
         // The reference handler's set also rejects a part, even with a null value.
         refHandler.set(byRef, commandWith(upstream, byRef, null), states);
         fail("a part is not an equivalence link");
      } catch (CommandException expected) {
      }
      try {
         // A plain name string passed to the reference handler is refused.
         refHandler.set(byRef, commandWith(link, byRef, "Plant"), states);
         fail("the reference handler takes an identifier, not a name");
      } catch (CommandException expected) {
      }
      try {
         // An unknown view name is refused rather than treated like an empty name.
         nameHandler.set(byName, commandWith(link, byName, "NoSuchView"), states);
         fail("no view has that name");
      } catch (CommandException expected) {
      }
      // None of the refused calls changed the downstream context.
      assertEquals(bom.manufacturing, link.getDownstreamContext());

      // Once the attribute is marked handled, set skips it, so the valid name "Plant" is not
      // applied.
      states.makeHandled(byName);
      nameHandler.set(byName, commandWith(link, byName, "Plant"), states);
      assertEquals(bom.manufacturing, link.getDownstreamContext());
   }

   @Test
   public void attributeFunctionGivesTheContextNameForTheRole() throws Exception {
      TypeInstance linkInstance = new TypeInstance(TypeIdentifierUtility.getTypeInstanceIdentifier(link));
      // Role names match regardless of case, as "downstream" and "UPSTREAM" both resolve.
      assertEquals("Manufacturing", new SACFEquivalenceLinkContext("downstream").calculate(linkInstance));
      assertEquals("Design", new SACFEquivalenceLinkContext("UPSTREAM").calculate(linkInstance));

      // Through a path, the link is the path's tail, not the container.
      AssociationIdentifier path = ((AssociationTypeIdentifier) WCIdentifierFactory.INSTANCE
            .get("WCTYPE|wt.part.WTPart~MBA|upstream@" + LINK)).newAssociationIdentifier(
                  TypeIdentifierUtility.getTypeInstanceIdentifier(upstream), TypeIdentifierUtility.getTypeInstanceIdentifier(link));
      TypeInstance partInstance = new TypeInstance(TypeIdentifierUtility.getTypeInstanceIdentifier(upstream));
      // Given a path from the part to the link, the context is read from the link at the path's
      // tail, not from the part instance passed first.
      assertEquals("Manufacturing", new SACFEquivalenceLinkContext("DOWNSTREAM", null).calculate(partInstance, path));
      link.setDownstreamContext(null);
      // With the downstream context removed, the function returns null rather than a name.
      assertNull(new SACFEquivalenceLinkContext("DOWNSTREAM").calculate(linkInstance));
   }
}
