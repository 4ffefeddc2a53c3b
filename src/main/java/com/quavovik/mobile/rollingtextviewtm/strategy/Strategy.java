package com.quavovik.mobile.rollingtextviewtm.strategy;

/**
 * How a RollingTextView rolls each character from the old text to the new one.
 */
public class Strategy {

    public final boolean carryBit;
    public final Direction direction;

    private Strategy(boolean carryBit, Direction direction) {
        this.carryBit = carryBit;
        this.direction = direction;
    }

    /**
     * Each character goes the shortest way along its character order.
     */
    public static Strategy NormalAnimation(Direction direction) {
        return new Strategy(false, direction);
    }

    /**
     * Like an odometer: a column rolls once for every step of the number it ends, so lower
     * columns turn round as they carry into higher ones.
     */
    public static Strategy CarryBitAnimation(Direction direction) {
        return new Strategy(true, direction);
    }
}
