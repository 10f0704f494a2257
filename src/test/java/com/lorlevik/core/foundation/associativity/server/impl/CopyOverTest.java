/*
 * Checks that copy-over moves configured attributes and option links from an upstream part to its
 * downstream equivalent, both through the delegate the factory returns and through the remote
 * worker, which is called by class name. Each test saves containers and parts through the fixtures
 * and writes settings into the shared default AssociativityProperties. It then runs the copy and
 * reads back the target's hide flag and choice links. Settings live under a type-level key and,
 * optionally, under that key with a suffix naming the container. The cleanup after each test
 * removes both keys so that no test sees another's settings.
 */
package com.lorlevik.core.foundation.associativity.server.impl;

import static org.junit.Assert.*;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;

import com.lorlevik.core.foundation.associativity.AssociativityProperties;
import com.lorlevik.core.foundation.associativity.CopyOverDelegate;
import com.lorlevik.core.foundation.associativity.CopyOverDelegateFactory;
import com.lorlevik.core.foundation.associativity.DefaultCopyOverDelegate;
import com.lorlevik.core.foundation.associativity.common.BOMOptionHelper;
import com.lorlevik.core.meta.common.RemoteWorkerHandler;
import com.lorlevik.core.meta.server.TypeIdentifierUtility;
import com.lorlevik.core.meta.type.common.TypeInstance;
import com.lorlevik.windchill.option.model.Choice;
import com.lorlevik.windchill.option.model.ChoiceMappableChoiceLink;

import wt.associativity.BomFixture;
import wt.fc.PersistenceHelper;
import wt.inf.container.WTContainer;
import wt.inf.container.WTContainerRef;
import wt.part.WTPart;

public class CopyOverTest {
   /**
    * Setting key for copy-over on create of WTPart. Its value is a comma-separated list of the
    * attribute paths to copy, built from HIDE and OPTIONS below.
    */
   static final String KEY = "com.lorlevik.windchill.associativity.copyOver.create.wt.part.WTPart";
   static final String HIDE = "WCTYPE|wt.part.WTPart~MBA|hidePartInStructure";
   /**
    * Path from a part through its choice-master role to ChoiceMappableChoiceLink, so the option
    * links themselves are copied, not a plain value.
    */
   static final String OPTIONS = "WCTYPE|wt.part.WTPart~MBA|choiceMaster@WCTYPE|com.lorlevik.windchill.option.model.ChoiceMappableChoiceLink";

   @After
   public void clearSettings() {
      // AssociativityProperties.getDefault() is shared by every test, so a key left set would
      // change which setting the next test finds.
      AssociativityProperties.getDefault().remove(KEY);
      // The container-level key that the Plant tests set.
      AssociativityProperties.getDefault().remove(KEY + ".WTContainer.Plant");
   }

   static TypeInstance ti(Object part) {
      return new TypeInstance(TypeIdentifierUtility.getTypeInstanceIdentifier(part));
   }

   /**
    * Returns the choice masters as strings in a set, so comparing two parts ignores link order and
    * duplicate links.
    */
   static Set<String> choices(WTPart part) throws Exception {
      Set<String> names = new HashSet<String>();
      for (Object link : BOMOptionHelper.findChoiceMappableChoiceLinksFromChoiceMappable(part)) {
         names.add(((ChoiceMappableChoiceLink) link).getChoiceMaster().toString());
      }
      return names;
   }

   @Test
   public void delegateCopiesTheSettingsAttributesAndOptionsOnCreate() throws Exception {
      BomFixture bom = new BomFixture();
      OptionFixture opt = new OptionFixture();
      WTContainer product = (WTContainer) PersistenceHelper.manager.save(WTContainer.newWTContainer("Product"));
      WTPart up = bom.part("A", bom.design);
      up.setContainerReference(WTContainerRef.newWTContainerRef(product));
      up.setHidePartInStructure(true);
      PersistenceHelper.manager.modify(up);
      WTPart down = bom.downstreamOf(up);
      down.setHidePartInStructure(false);
      PersistenceHelper.manager.modify(down);
      Choice red = opt.choice(opt.option("Color"), "red");
      opt.link(up, red, false);
      // No container-level key is set for Product, so this type-level setting is the one that
      // applies.
      AssociativityProperties.getDefault().setProperty(KEY, HIDE + "," + OPTIONS);

      // The factory picks the delegate from the type's definition identifier. The test only
      // requires it to be the default delegate.
      CopyOverDelegate delegate = new CopyOverDelegateFactory().getCopyOverDelegate(ti(up).getIdentifier().getDefinitionIdentifier(), null);
      assertTrue(delegate instanceof DefaultCopyOverDelegate);
      delegate.copyOver(ti(up), ti(down), "CREATE", true, true);

      // Hide was true upstream and false downstream, so true here shows that HIDE was copied.
      assertTrue(down.getHidePartInStructure());
      assertEquals(choices(up), choices(down));
   }

   /**
    * The worker copies per the container's own setting (over the type's), saves the target, and
    * with the earlier upstream iteration given drops the options the upstream part no longer has.
    */
   @Test
   public void workerUsesContainerSettingAndDropsOptionsGoneUpstream() throws Exception {
      BomFixture bom = new BomFixture();
      OptionFixture opt = new OptionFixture();
      WTContainer plant = (WTContainer) PersistenceHelper.manager.save(WTContainer.newWTContainer("Plant"));
      WTPart old = bom.part("A", bom.design);
      old.setContainerReference(WTContainerRef.newWTContainerRef(plant));
      old.setHidePartInStructure(true);
      PersistenceHelper.manager.modify(old);
      WTPart down = bom.downstreamOf(old);
      down.setHidePartInStructure(false);
      PersistenceHelper.manager.modify(down);
      // up is a new iteration of old. The links added below leave old with red and big but up with
      // red only.
      WTPart up = (WTPart) wt.vc.VersionControlHelper.service.newIteration(old);
      Choice red = opt.choice(opt.option("Color"), "red");
      Choice big = opt.choice(opt.option("Size"), "big");
      opt.link(old, red, false);
      opt.link(old, big, false);
      opt.link(down, red, false);
      opt.link(down, big, false);
      opt.link(up, red, false);
      AssociativityProperties.getDefault().setProperty(KEY, HIDE + "," + OPTIONS);
      // The Plant key lists only OPTIONS. If it wins over the type key, hide is not copied and
      // stays false, which the last assertion checks.
      AssociativityProperties.getDefault().setProperty(KEY + ".WTContainer.Plant", OPTIONS);

      HashMap<String, Object> params = new HashMap<String, Object>();
      params.put("SOURCE_TIs", new TypeInstance[] { ti(up) });
      params.put("TARGET_TIs", new TypeInstance[] { ti(down) });
      // Given the earlier iteration, the worker can see that big was on old and is gone from up,
      // so big is removed from down.
      params.put("OLD_SOURCE_TIs", new TypeInstance[] { ti(old) });
      params.put("SAVE_ASSOCIATIONS", Boolean.TRUE);
      params.put("SAVE_TARGET_TI", Boolean.TRUE);
      // The worker returns the saved targets. With one target, saved[0] must be down.
      TypeInstance[] saved = (TypeInstance[]) RemoteWorkerHandler.handleRemoteWorker(
            "com.lorlevik.core.foundation.associativity.server.impl.GetCopyOverAttributesAndAssociationsRemoteWorker", params);

      assertEquals(ti(down).getIdentifier(), saved[0].getIdentifier());
      assertEquals(choices(up), choices(down));
      // Down started with red and big; only red remains, giving one choice.
      assertEquals(1, choices(down).size());
      assertFalse(down.getHidePartInStructure());
   }

   /** A batch whose first source (in Product) has no setting still copies the second (in Plant), through the delegate and the worker. */
   @Test
   public void aSourceWithoutSettingIsPassedOverAndTheNextOnesAreCopied() throws Exception {
      BomFixture bom = new BomFixture();
      OptionFixture opt = new OptionFixture();
      WTPart none = bom.part("N", bom.design);
      // This source sits in Product, for which no key of any level is set in this test, so it has
      // no setting at all.
      none.setContainerReference(WTContainerRef.newWTContainerRef((WTContainer) PersistenceHelper.manager.save(WTContainer.newWTContainer("Product"))));
      PersistenceHelper.manager.modify(none);
      WTPart up = bom.part("A", bom.design);
      up.setContainerReference(WTContainerRef.newWTContainerRef((WTContainer) PersistenceHelper.manager.save(WTContainer.newWTContainer("Plant"))));
      up.setHidePartInStructure(true);
      PersistenceHelper.manager.modify(up);
      WTPart down = bom.downstreamOf(up);
      down.setHidePartInStructure(false);
      PersistenceHelper.manager.modify(down);
      opt.link(up, opt.choice(opt.option("Color"), "red"), false);
      // Only the Plant key is set and there is no type-level key, so the first source finds
      // nothing to copy.
      AssociativityProperties.getDefault().setProperty(KEY + ".WTContainer.Plant", HIDE + "," + OPTIONS);
      TypeInstance[] sources = { ti(none), ti(up) };
      // none's downstream is created here only to give the first pair a target.
      TypeInstance[] targets = { ti(bom.downstreamOf(none)), ti(down) };

      new DefaultCopyOverDelegate().copyOver(sources, targets, "CREATE", true, false);
      // Hide reaches the second target although the first pair was passed over, so the batch went
      // on past the source without a setting.
      assertTrue(down.getHidePartInStructure());
      HashMap<String, Object> params = new HashMap<String, Object>();
      params.put("SOURCE_TIs", sources);
      params.put("TARGET_TIs", targets);
      params.put("SAVE_ASSOCIATIONS", Boolean.TRUE);
      // The same batch through the worker, without OLD_SOURCE_TIs or SAVE_TARGET_TI; up's options
      // must still reach down.
      RemoteWorkerHandler.handleRemoteWorker("com.lorlevik.core.foundation.associativity.server.impl.GetCopyOverAttributesAndAssociationsRemoteWorker", params);
      assertEquals(choices(up), choices(down));
   }
}
