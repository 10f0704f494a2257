// Stand-in for the platform's AttributeStates: keeps only the members this project calls.
package com.lorlevik.core.command.server.delegate.io;

import java.util.*;

public interface AttributeStates {
   Object findHandled(com.lorlevik.core.meta.common.AttributeTypeIdentifier a0);
   void makeHandled(com.lorlevik.core.meta.common.AttributeTypeIdentifier a0);
   void makeHandled(com.lorlevik.core.meta.common.AssociationTypeIdentifier[] a0);
   void makeHandled(com.lorlevik.core.meta.common.AttributeTypeIdentifier[] a0);
}
