package com.lorlevik.windchill.associativity;

/**
 * A path of the associated BOMs that the path manager keeps.
 */
public interface AssociativePath {
}
