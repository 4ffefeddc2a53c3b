package com.ixnevex.fc.android.elive.player

/**
 * A tap on the player: the room shows its controls again.
 */
interface OnClickUiToggleListener {
    fun onClickUiToggle()
}
