// Stand-in for the platform's ViewHelper: the stored views (by name, parents, children) and
// view branches of view-managed parts (new branch for a view and variations, variations update,
// successor lookup). View queries are conditions on the "view.key.id" and "variation1" attributes.
package wt.vc.views;

import java.util.ArrayList;
import java.util.List;

import wt.fc.ObjectIdentifier;
import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.StandardPersistenceManager;
import wt.vc.ControlBranch;
import wt.vc.Iterated;
import wt.vc.VersionControlHelper;
import wt.vc.VersionReference;
import wt.util.WTException;

public class ViewHelper {
   public static final ViewHelper.Service service = new ViewHelper.Service();

   public static View getView(ViewManageable object) {
      return object.getBranch().getView() == null ? null : (View) object.getBranch().getView().getObject();
   }

   /** Adds "in the view" (or "without a view" for null) to the query. */
   public static wt.query.QuerySpec appendWhereView(wt.query.QuerySpec qs, Class type, int[] indices, ViewReference view, boolean unused)
         throws WTException, wt.util.WTPropertyVetoException {
      if (view == null) {
         qs.appendAnd();
         qs.appendWhere(new wt.query.SearchCondition(type, "view", true), indices);
      } else {
         qs.appendAnd();
         qs.appendWhere(new wt.query.SearchCondition(type, "view.key.id", "=", ((ObjectIdentifier) view.getKey()).getId()), indices);
      }
      return qs;
   }

   /** Adds "with this variation1" (or "without variation1" for null) to the query. */
   public static wt.query.QuerySpec appendWhereVariation(wt.query.QuerySpec qs, Class type, int[] indices, Class variationClass, Object variation, boolean unused)
         throws WTException, wt.util.WTPropertyVetoException {
      String attribute = variationClass == Variation2.class ? "variation2" : "variation1";
      qs.appendAnd();
      if (variation == null) {
         qs.appendWhere(new wt.query.SearchCondition(type, attribute, true), indices);
      } else {
         qs.appendWhere(new wt.query.SearchCondition(type, attribute, "=", variation.toString()), indices);
      }
      return qs;
   }

   /** View operations over the stored views. */
   public static class Service {
      /** Makes and stores a view under the parent (null for a root view). */
      public View addView(String name, View parent) throws WTException {
         View view = View.newView(name);
         view.setParent(parent);
         return (View) PersistenceHelper.manager.save(view);
      }

      public View getView(String name) throws WTException {
         for (View view : getAllViews()) {
            if (view.getName().equals(name)) {
               return view;
            }
         }
         throw new ViewException("No view named " + name);
      }

      public View getView(ObjectIdentifier oid) {
         return (View) StandardPersistenceManager.getStore().get(oid);
      }

      public View[] getAllViews() {
         List<View> list = new ArrayList<View>();
         for (Persistable p : StandardPersistenceManager.getStore().all(View.class)) {
            list.add((View) p);
         }
         return list.toArray(new View[list.size()]);
      }

      public View getParent(View view) {
         return view.getParent();
      }

      /** The parent, its parent and so on, nearest first. */
      public View[] getAllParents(View view) {
         List<View> list = new ArrayList<View>();
         for (View p = view.getParent(); p != null; p = p.getParent()) {
            list.add(p);
         }
         return list.toArray(new View[list.size()]);
      }

      public View[] getChildren(View view) {
         List<View> list = new ArrayList<View>();
         for (View v : getAllViews()) {
            if (PersistenceHelper.isEquivalent(v.getParent(), view)) {
               list.add(v);
            }
         }
         return list.toArray(new View[list.size()]);
      }

      /** The children, their children and so on, breadth first. */
      public View[] getAllChildren(View view) {
         List<View> list = new ArrayList<View>();
         for (View child : getChildren(view)) {
            list.add(child);
         }
         for (int i = 0; i < list.size(); i++) {
            for (View child : getChildren(list.get(i))) {
               list.add(child);
            }
         }
         return list.toArray(new View[list.size()]);
      }

      public View[] getAllRootViews() {
         List<View> list = new ArrayList<View>();
         for (View v : getAllViews()) {
            if (v.getParent() == null) {
               list.add(v);
            }
         }
         return list.toArray(new View[list.size()]);
      }

      /** Version labels here form one level (A, B, ...), whatever the view. */
      public boolean isSingleLevelRevisionLabelMode(ViewManageable object) {
         return true;
      }

      /**
       * Makes and stores the first iteration of a new version of the object in the named view
       * and variations, keeping the source's version label, its usage links and its describe and
       * reference links. Fails when that version already exists in that view and variations.
       */
      public ViewManageable newBranchForViewAndVariations(ViewManageable source, String viewName, Variation1 variation1, Variation2 variation2)
            throws WTException {
         View view = getView(viewName);
         ViewReference viewRef = ViewReference.newViewReference(view);
         for (Iterated it : VersionControlHelper.service.iterationsOf(source.getMaster())) {
            ViewManageable other = (ViewManageable) it;
            if (viewRef.equals(other.getBranch().getView()) && same(variation1, other.getVariation1()) && same(variation2, other.getVariation2())
                  && other.getVersionInfo().getIdentifier().equals(source.getVersionInfo().getIdentifier())) {
               throw new ViewException("Version " + source.getVersionInfo().getIdentifier() + " of " + source.getMaster().getNumber()
                     + " already exists in view " + viewName);
            }
         }
         ControlBranch branch = new ControlBranch(source.getMaster(), source.getVersionInfo().getIdentifier());
         branch.setView(view);
         branch.setVariation1(variation1);
         branch.setVariation2(variation2);
         wt.part.WTPart newBranch = VersionControlHelper.service.newBranch((wt.part.WTPart) source, branch);
         // the new version keeps the source's describe and reference links
         for (Class linkClass : new Class[] { wt.vc.struct.IteratedDescribeLink.class, wt.part.WTPartReferenceLink.class }) {
            for (Persistable p : StandardPersistenceManager.getStore().all(linkClass)) {
               if (PersistenceHelper.isEquivalent(((wt.fc.BinaryLink) p).getRoleAObject(), source)) {
                  wt.enterprise.CopyFactory.copyRelationship((wt.fc.WTObject) source, newBranch, (wt.fc.BinaryLink) p, null);
               }
            }
         }
         return newBranch;
      }

      /**
       * Sets the variations of the object's version and writes it back. Fails when another version
       * of the master with that label already has that view and variations.
       */
      public void updateVariations(ViewManageable object, Variation1 variation1, Variation2 variation2) throws WTException {
         for (Iterated it : VersionControlHelper.service.iterationsOf(object.getMaster())) {
            ViewManageable other = (ViewManageable) it;
            if (other.getBranch() != object.getBranch() && same(object.getBranch().getView(), other.getBranch().getView())
                  && same(variation1, other.getVariation1()) && same(variation2, other.getVariation2())
                  && other.getVersionInfo().getIdentifier().equals(object.getVersionInfo().getIdentifier())) {
               throw new ViewException("Version " + object.getVersionInfo().getIdentifier() + " of " + object.getMaster().getNumber()
                     + " already exists with these variations in view " + object.getViewName());
            }
         }
         object.getBranch().setVariation1(variation1);
         object.getBranch().setVariation2(variation2);
         PersistenceHelper.manager.modify(object.getBranch());
      }

      /**
       * The version made from the object's version in the given view and variations (null view:
       * a version without a view), or null.
       */
      public VersionReference getSuccessorVersionInViewVariations(ObjectReference version, ViewReference view, Variation1 variation1, Variation2 variation2) {
         long branchId = VersionControlHelper.getBranchIdentifier((Iterated) version.getObject());
         for (Persistable p : StandardPersistenceManager.getStore().all(ControlBranch.class)) {
            ControlBranch b = (ControlBranch) p;
            ObjectReference pred = b.getPredecessorReference();
            if (pred != null && pred.getKey() != null && ((ObjectIdentifier) pred.getKey()).getId() == branchId
                  && same(b.getView(), view) && same(b.getVariation1Value(), variation1) && same(b.getVariation2Value(), variation2)) {
               return VersionReference.newVersionReference(wt.vc.VersionForeignKey.newVersionForeignKey(version.getObject().getClass(),
                     b.getPersistInfo().getObjectIdentifier().getId()));
            }
         }
         return null;
      }

      private static boolean same(Object a, Object b) {
         return a == null ? b == null : a.equals(b);
      }
   }
}
