// Stand-in for the platform's AttributeContainer: something holding attribute values for an
// identifier (TypeInstance is the one kind the stand-in has).
package com.lorlevik.core.meta.container.common;

public interface AttributeContainer {
   Object getIdentifier();
}
