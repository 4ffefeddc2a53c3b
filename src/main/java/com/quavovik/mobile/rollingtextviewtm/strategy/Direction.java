package com.quavovik.mobile.rollingtextviewtm.strategy;

/**
 * Which way the characters roll: SCROLL_DOWN brings the next character in from above.
 */
public enum Direction {
    SCROLL_UP, SCROLL_DOWN
}
