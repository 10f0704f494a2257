// Stand-in for the platform's WTPart: keeps only the members this project calls.
package wt.part;

import java.util.*;

public interface WTPart extends wt.fc.Persistable, wt.option.ChoiceMappable, wt.vc.Iterated {
   String getName();
   wt.fc.ObjectReference getMasterReference();
   wt.vc.views.View getView();
   String getNumber();
   Object getIdentity();
   WTPartMaster getMaster();
   wt.inf.container.WTContainerRef getContainerReference();
   WTPart.VersionIdentifierApi getVersionIdentifier();
   WTPart.IterationIdentifierApi getIterationIdentifier();
   WTPart.IterationInfoApi getIterationInfo();
   Object getGenericType();
   QuantityUnit getDefaultUnit();
   WTPart.DisplayIdentifierApi getDisplayIdentifier();
   boolean isPhantom();
   boolean getHidePartInStructure();
   wt.vc.views.Variation2 getVariation2();
   java.sql.Timestamp getModifyTimestamp();
   String getViewName();
   boolean isLocked();
   wt.vc.views.View[] getAllParents(wt.vc.views.View a0);
   wt.vc.views.View getView(String a0);
   wt.vc.views.View[] getAllViews();
   boolean isSingleLevelRevisionLabelMode(wt.vc.views.ViewManageable a0);
   wt.vc.VersionReference getSuccessorVersionInViewVariations(wt.fc.ObjectReference a0, wt.vc.views.ViewReference a1, wt.vc.views.Variation1 a2, wt.vc.views.Variation2 a3);
   wt.vc.views.ViewManageable newBranchForViewAndVariations(wt.vc.views.ViewManageable a0, String a1, wt.vc.views.Variation1 a2, wt.vc.views.Variation2 a3) throws wt.util.WTException;
   wt.vc.views.View getView(wt.fc.ObjectIdentifier a0);
   wt.vc.views.View[] getAllChildren(wt.vc.views.View a0);
   wt.vc.views.View getParent(wt.vc.views.View a0);
   wt.vc.views.View[] getAllRootViews();
   wt.vc.views.View[] getChildren(wt.vc.views.View a0);
   void updateVariations(wt.vc.views.ViewManageable a0, wt.vc.views.Variation1 a1, wt.vc.views.Variation2 a2);

   public static interface DisplayIdentifierApi {
      String getLocalizedMessage(Locale a0);
   }

   public static interface IterationIdentifierApi {
      String getValue();
   }

   public static interface IterationInfoApi {
      WTPart.IterationInfoApi.IdentifierApi getIdentifier();

      public static interface IdentifierApi {
         Object getValue();
      }
   }

   public static interface VersionIdentifierApi {
      String getValue();
   }
}
