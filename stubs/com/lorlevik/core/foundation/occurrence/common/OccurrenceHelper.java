// Stand-in for the platform's OccurrenceHelper: occurrenceable units, identifiers of occurrences
// not stored yet (dummies, numbered per link), and a link type instance's occurrences with the
// child iteration the expansion's navigation criteria picked (see below). Its
// constants name the occurrence model through the identifier factory: a usage link (role A
// "usedBy" the parent part, role B "uses" the child master), its uses occurrences (linkReference)
// and the child iteration an occurrence stands for (server calculated "occurrenceChild").
package com.lorlevik.core.foundation.occurrence.common;

import java.util.*;

import com.lorlevik.core.meta.common.AssociationIdentifier;
import com.lorlevik.core.meta.common.AssociationTypeIdentifier;
import com.lorlevik.core.meta.common.AttributeIdentifier;
import com.lorlevik.core.meta.common.AttributeTypeIdentifier;
import com.lorlevik.core.meta.common.Identifier;
import com.lorlevik.core.meta.common.IllegalFormatException;
import com.lorlevik.core.meta.common.TypeIdentifier;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;
import com.lorlevik.core.meta.common.impl.NamedInstanceIdentifier;
import com.lorlevik.core.meta.common.impl.WCIdentifierFactory;
import com.lorlevik.core.meta.server.TypeIdentifierUtility;
import com.lorlevik.core.meta.type.common.TypeInstance;

import wt.fc.Persistable;
import wt.fc.QueryResult;
import wt.part.WTPartUsageLink;
import wt.util.WTException;
import wt.vc.config.ConfigHelper;
import wt.vc.config.LatestConfigSpec;

public class OccurrenceHelper {
   private static final OccurrenceHelper.ConstantsApi CONSTANTS = new OccurrenceHelper.ConstantsApi();

   public static OccurrenceHelper.ConstantsApi getConstants() {
      return CONSTANTS;
   }
   /** Dummy uses occurrences are named "DUMMY|<index>|<link instance>". */
   private static final String DUMMY_PREFIX = "DUMMY|";

   /** Only a unit counted in each ("ea") has occurrences, one per unit of quantity. */
   public static boolean isOccurrenceableUnit(String unit) {
      return unit != null && unit.equalsIgnoreCase(wt.part.QuantityUnit.EA.toString());
   }

   /**
    * An identifier for an occurrence of the usage link that is not stored: the index-th one. The
    * same link and index give an equal identifier. The flag tells whether the link is stored; the
    * stand-in names the link either way.
    */
   public static TypeInstanceIdentifier buildDummyUsesOccurrence(TypeInstanceIdentifier linkTii, String index, boolean linkInitialized) {
      TypeInstanceIdentifier link = linkTii instanceof AssociationIdentifier ? ((AssociationIdentifier) linkTii).getTail() : linkTii;
      return CONSTANTS.USES_TYPE_ID.newTypeInstanceIdentifier(new NamedInstanceIdentifier(DUMMY_PREFIX + index + "|" + link.getInstanceIdentifier()));
   }

   /** The index a dummy occurrence was built with; null for any other identifier. */
   public static Integer getIndexOfDummyOccurrence(TypeInstanceIdentifier tii) {
      if (tii instanceof AssociationIdentifier) {
         tii = ((AssociationIdentifier) tii).getTail();
      }
      if (tii == null || !(tii.getInstanceIdentifier() instanceof NamedInstanceIdentifier)) {
         return null;
      }
      String name = ((NamedInstanceIdentifier) tii.getInstanceIdentifier()).getName();
      if (!name.startsWith(DUMMY_PREFIX)) {
         return null;
      }
      int end = name.indexOf('|', DUMMY_PREFIX.length());
      return Integer.valueOf(name.substring(DUMMY_PREFIX.length(), end < 0 ? name.length() : end));
   }

   /**
    * Adds to each usage link type instance its stored occurrences (link to uses) and, below each,
    * the child iteration the occurrence stands for (uses to actual child): the child part the
    * link instance already holds (the iteration an expansion's navigation criteria picked below
    * the used master); none when it holds the used master without one (the criteria pick none);
    * the latest iteration of the used master when it holds neither.
    */
   public static void addChildsOccurrencesForASingleAssociation(List linkTIs, Object unused, Properties commandContext) {
      for (Object each : linkTIs) {
         TypeInstance linkTI = (TypeInstance) each;
         TypeInstanceIdentifier linkTii = linkTI.getIdentifier();
         Persistable link = TypeIdentifierUtility.getObject(linkTii);
         if (!(link instanceof WTPartUsageLink)) {
            continue;
         }
         TypeInstanceIdentifier childTii = childPartOf(linkTI, (WTPartUsageLink) link);
         QueryResult occurrences = wt.occurrence.OccurrenceHelper.service.getUsesOccurrences((WTPartUsageLink) link);
         while (occurrences.hasMoreElements()) {
            TypeInstanceIdentifier usesTii = TypeIdentifierUtility.getTypeInstanceIdentifier(occurrences.nextElement());
            AssociationIdentifier toUses = CONSTANTS.LINK_TO_USES_ATI.newAssociationIdentifier(linkTii, usesTii);
            linkTI.put(toUses, usesTii);
            if (childTii != null) {
               linkTI.put(CONSTANTS.USES_TO_ACTUAL_CHILD_ATI.newAssociationIdentifier(toUses, childTii), childTii);
            }
         }
      }
   }

   private static TypeInstanceIdentifier childPartOf(TypeInstance linkTI, WTPartUsageLink link) {
      TypeIdentifier part = CONSTANTS.USES_TO_ACTUAL_CHILD_ATI.getTail();
      boolean holdsMaster = false;
      for (AttributeIdentifier key : linkTI.getAttributeIdentifiers()) {
         if (key instanceof AssociationIdentifier && ((AssociationIdentifier) key).getTail().isInstanceOf(part)) {
            return ((AssociationIdentifier) key).getTail();
         }
         holdsMaster |= key instanceof AssociationIdentifier
               && ((AssociationIdentifier) key).getTail().isInstanceOf(CONSTANTS.LINK_TO_CHILD_ATI.getTail());
      }
      if (holdsMaster) {
         return null;
      }
      try {
         QueryResult latest = ConfigHelper.service.filteredIterationsOf(link.getUses(), new LatestConfigSpec());
         return latest.hasMoreElements() ? TypeIdentifierUtility.getTypeInstanceIdentifier(latest.nextElement()) : null;
      } catch (WTException e) {
         return null;
      }
   }

   /** The constants, read as fields of the object getConstants() answers. */
   public static class ConstantsApi {
      private static final String PART = "WCTYPE|wt.part.WTPart";
      private static final String MASTER = "WCTYPE|wt.part.WTPartMaster";
      private static final String LINK = "WCTYPE|wt.part.WTPartUsageLink";
      private static final String USES = "WCTYPE|wt.part.PartUsesOccurrence";

      public final TypeIdentifier LINK_TYPE_ID = (TypeIdentifier) id(LINK, null);
      public final TypeIdentifier USES_TYPE_ID = (TypeIdentifier) id(USES, null);
      public final AttributeTypeIdentifier LINK_QTY_AMOUNT_ATI = (AttributeTypeIdentifier) id(LINK + "~MBA|quantity.amount", null);
      public final AssociationTypeIdentifier PARENT_PART_TO_LINK_ATI = association(PART + "~MBA|usedBy@" + LINK, null);
      public final AssociationTypeIdentifier LINK_TO_CHILD_ATI = association(LINK + "~MBA|uses^" + MASTER, null);
      public final AssociationTypeIdentifier MASTER_TO_ITERATION_ATI = association(MASTER + "~MBA|masterReference@" + PART, null);
      public final AssociationTypeIdentifier LINK_TO_USES_ATI = association(LINK + "~MBA|linkReference@" + USES, null);
      public final AssociationTypeIdentifier USES_TO_LINK_ATI = LINK_TO_USES_ATI.getInverse();
      public final AssociationTypeIdentifier USES_TO_ACTUAL_CHILD_ATI = association(USES + "~SCA|occurrenceChild@" + PART, null);
      // Paths: each step read in the name space of the path before it.
      public final AssociationTypeIdentifier PARENT_PART_THRU_LINK_TO_CHILD_ATI = association("MBA|uses^" + MASTER, PARENT_PART_TO_LINK_ATI);
      public final AssociationTypeIdentifier PARENT_PART_THRU_LINK_THRU_USES_TO_ACTUAL_CHILD_ATI = association(
            "SCA|occurrenceChild@" + PART, association("MBA|linkReference@" + USES, PARENT_PART_TO_LINK_ATI));
      public final AssociationTypeIdentifier ACTUAL_CHILD_THRU_LINK_TO_PARENT_PART_ATI = association("SCA|occurrenceChild@" + PART,
            PARENT_PART_TO_LINK_ATI).getInverse();

      private static AssociationTypeIdentifier association(String text, Identifier nameSpace) {
         return (AssociationTypeIdentifier) id(text, nameSpace);
      }

      private static Identifier id(String text, Identifier nameSpace) {
         try {
            return WCIdentifierFactory.INSTANCE.get(text, nameSpace);
         } catch (IllegalFormatException e) {
            throw new IllegalStateException(e);
         }
      }
   }
}
