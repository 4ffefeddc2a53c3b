package com.ixnevex.fc.musicplayer.floating;

/**
 * A floating view's state, kept by FloatingViewManager so that the copy in the next activity can
 * take it up again (AbsFloatingView.onApplyStatus).
 */
public interface FloatingStatus {
}
