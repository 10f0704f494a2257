package wt.associativity;

/**
 * Marks the links that keep an upstream and a downstream BOM associated.
 */
public interface Associative {
}
