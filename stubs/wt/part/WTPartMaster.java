// Stand-in for the platform's WTPartMaster: the master of a part (number, name, default unit,
// phantom flag), shared by all its iterations; the context of path occurrences.
package wt.part;

import java.util.Locale;

public class WTPartMaster extends wt.fc.WTObject implements wt.occurrence.PathOccurrenceMasterContext, wt.identity.DisplayIdentification {
   private String number;
   private String name;
   private QuantityUnit defaultUnit = QuantityUnit.EA;
   private boolean phantom;
   private String genericType = wt.generic.GenericType.STANDARD.toString();

   public WTPartMaster() {
   }

   public static WTPartMaster newWTPartMaster(String number, String name) {
      WTPartMaster master = new WTPartMaster();
      master.setNumber(number);
      master.setName(name);
      return master;
   }

   public String getNumber() {
      return number;
   }

   public void setNumber(String number) {
      this.number = number;
   }

   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }

   public QuantityUnit getDefaultUnit() {
      return defaultUnit;
   }

   public void setDefaultUnit(QuantityUnit defaultUnit) {
      this.defaultUnit = defaultUnit;
   }

   /** The generic type's stored value ("standard", "dynamic"), as type instances carry it. */
   public String getGenericType() {
      return genericType;
   }

   public void setGenericType(String genericType) {
      this.genericType = genericType;
   }

   public boolean isPhantom() {
      return phantom;
   }

   public void setPhantom(boolean phantom) {
      this.phantom = phantom;
   }

   public DisplayIdentifierApi getDisplayIdentifier() {
      return new DisplayIdentifierApi() {
         public String getLocalizedMessage(Locale locale) {
            return getIdentity();
         }
      };
   }

   @Override
   public String getIdentity() {
      return number + " - " + name;
   }
}
