package me.bravanex.android.devkit.fm;

/**
 * A fragment that handles the back key itself; true when it did.
 */
public interface FragmentBackHandler {
    boolean onKeyBack();
}
