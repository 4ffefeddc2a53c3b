package com.ixnevex.matisse;

import android.content.Intent;

import com.ixnevex.matisse.engine.ImageEngine;
import com.ixnevex.matisse.ui.MatisseActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The picker's options.
 */
public final class SelectionCreator {

    private final Matisse mMatisse;
    private final Set<MimeType> mMimeTypes;
    private int mTheme;
    private boolean mCountable;
    private int mMaxSelectable = 1;
    private String mTurnToClass;
    private HashMap<String, String> mKeyValues;
    private ImageEngine mImageEngine;

    SelectionCreator(Matisse matisse, Set<MimeType> mimeTypes) {
        mMatisse = matisse;
        mMimeTypes = mimeTypes;
    }

    public SelectionCreator theme(int theme) {
        mTheme = theme;
        return this;
    }

    /**
     * The picker offers only the chosen types in any case.
     */
    public SelectionCreator showSingleMediaType(boolean showSingleMediaType) {
        return this;
    }

    /**
     * Chosen files show their order instead of a tick.
     */
    public SelectionCreator countable(boolean countable) {
        mCountable = countable;
        return this;
    }

    public SelectionCreator maxSelectable(int maxSelectable) {
        mMaxSelectable = maxSelectable;
        return this;
    }

    public SelectionCreator imageEngine(ImageEngine imageEngine) {
        mImageEngine = imageEngine;
        return this;
    }

    /**
     * After choosing, opens this activity with the chosen paths instead of returning them.
     */
    public SelectionCreator setTurnToClass(String className) {
        mTurnToClass = className;
        return this;
    }

    /**
     * Extras for the activity of setTurnToClass.
     */
    public SelectionCreator setKeyValues(Map<String, String> keyValues) {
        mKeyValues = keyValues == null ? null : new HashMap<>(keyValues);
        return this;
    }

    public void forResult(int requestCode) {
        String[] types = new String[mMimeTypes.size()];
        int i = 0;
        for (MimeType type : mMimeTypes) {
            types[i++] = type.mimeTypeName;
        }
        Intent intent = new Intent(mMatisse.getActivity(), MatisseActivity.class)
                .putExtra(MatisseActivity.EXTRA_MIME_TYPES, types)
                .putExtra(MatisseActivity.EXTRA_THEME, mTheme)
                .putExtra(MatisseActivity.EXTRA_COUNTABLE, mCountable)
                .putExtra(MatisseActivity.EXTRA_MAX_SELECTABLE, mMaxSelectable)
                .putExtra(MatisseActivity.EXTRA_TURN_TO_CLASS, mTurnToClass)
                .putExtra(MatisseActivity.EXTRA_KEY_VALUES, mKeyValues);
        MatisseActivity.sImageEngine = mImageEngine;
        mMatisse.start(intent, requestCode);
    }
}
