package com.lorlevik.windchill.associativity.bll;

/**
 * Manages paths of the associated BOMs; the service holds one.
 */
public interface AssociativePathManager<T> {
}
