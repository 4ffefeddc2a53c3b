package com.xw.banner;

/**
 * How the pages move; Default slides them.
 */
public enum Transformer {
    Default
}
