// Stand-in for the platform's Identifier: base of type, attribute and instance identifiers.
package com.lorlevik.core.meta.common;

public interface Identifier extends java.io.Serializable {
}
