package com.lorlevik.core.foundation.associativity.common.ge;

/**
 * Keys of GetRepresentationInfoRemoteWorker: the parameter keys of its Map argument, and the keys
 * of each HashMap in the list it returns (one per representation).
 */
public interface GetRepresentationInfoRemoteWorkerHelper {
   /** Parameter, TypeInstanceIdentifier: the item whose representations are listed. */
   String ITEM_TII_PARAMETER_KEY = "ITEM_TII_PARAMETER_KEY";
   /** Parameter, Locale. */
   String LOCALE_KEY = "LOCALE_KEY";

   /**
    * The keys from here on name entries of each returned HashMap, one map per representation; they
    * are not parameters.
    */
   String IDENTIFIER_KEY = "IDENTIFIER_KEY";
   /**
    * The item that carries the representation, kept apart from the representation itself.
    */
   String REPRESENTABLE_TII_KEY = "REPRESENTABLE_TII_KEY";
   String REPRESENTATION_TII_KEY = "REPRESENTATION_TII_KEY";
   String NAME_KEY = "NAME_KEY";
   String DESCRIPTION_KEY = "DESCRIPTION_KEY";
   String REPRESENTATION_UPDATE_STAMP_KEY = "REPRESENTATION_UPDATE_STAMP_KEY";
   String IS_DEFAULT_KEY = "IS_DEFAULT_KEY";
   String IS_OUT_OF_DATE_KEY = "IS_OUT_OF_DATE_KEY";
   String ED_URL_KEY = "ED_URL_KEY";
   String EDM_URL_KEY = "EDM_URL_KEY";
   String EDT_URL_KEY = "EDT_URL_KEY";
   String PV_CONFIG_KEY = "PV_CONFIG_KEY";
   String VIEWABLE_KEY = "VIEWABLE_KEY";
   /**
    * The value under this key is not usable as a URL until the client replaces both placeholders
    * below.
    */
   String MARKUP_URL_KEY = "MARKUP_URL_KEY";
   /** Placeholder left in the MARKUP_URL_KEY value, replaced by the client with the viewable. */
   String VIEWABLE_OID_KEY = "VIEWABLE_OID_KEY";
   /** Placeholder left in the MARKUP_URL_KEY value, replaced by the client with the markup file. */
   String MARKUP_FILE_KEY = "MARKUP_FILE_KEY";
}
