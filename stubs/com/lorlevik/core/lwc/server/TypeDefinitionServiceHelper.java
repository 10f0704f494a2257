// Stand-in for the platform's TypeDefinitionServiceHelper: keeps only the members this project calls.
package com.lorlevik.core.lwc.server;

import java.util.*;

public class TypeDefinitionServiceHelper {
   public static TypeDefinitionServiceHelper.ServiceApi service;

   public static interface ServiceApi {
      com.lorlevik.core.lwc.common.view.AttributeDefinitionReadView getAttributeDefView(com.lorlevik.core.meta.common.AttributeTypeIdentifier a0);
   }
}
