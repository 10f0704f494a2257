// Stand-in for the platform's InstanceIdentifier: names one instance of a type.
package com.lorlevik.core.meta.common;

public interface InstanceIdentifier extends java.io.Serializable {
}
