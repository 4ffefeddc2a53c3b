/*
 * Wraps one private SharedPreferences file with typed getters that fall back to empty or zero
 * defaults, and a Transaction builder for writes. beginTransaction opens a fresh Editor. Chained
 * put, remove and clear calls stage changes on it, and commit or apply writes them and ends that
 * transaction.
 */
package me.bravanex.android.devkit.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class SPEditor {
    private SharedPreferences mSharedPreferences;

    public SPEditor(Context context) {
        // With no name given, the preferences file "DefaultSP" is used.
        this(context, "DefaultSP");
    }

    public SPEditor(Context context, String spName) {
        mSharedPreferences = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    /**
     * An inner class bound to its SPEditor, created through beginTransaction.
     */
    public class Transaction {
        /**
         * Set to null by commit or apply. After that, every put, remove and clear is ignored,
         * though the calls still chain.
         */
        private SharedPreferences.Editor mEditor;

        private Transaction(SharedPreferences sharedPreferences) {
            mEditor = sharedPreferences.edit();
        }

        public Transaction put(String key, String value) {
            if (mEditor != null) {
                mEditor.putString(key, value);
            }
            return this;
        }

        public Transaction put(String key, float value) {
            if (mEditor != null) {
                mEditor.putFloat(key, value);
            }
            return this;
        }

        public Transaction put(String key, long value) {
            if (mEditor != null) {
                mEditor.putLong(key, value);
            }
            return this;
        }

        public Transaction put(String key, boolean value) {
            if (mEditor != null) {
                mEditor.putBoolean(key, value);
            }
            return this;
        }

        public Transaction put(String key, int value) {
            if (mEditor != null) {
                mEditor.putInt(key, value);
            }
            return this;
        }

        public Transaction remove(String key) {
            if (mEditor != null) {
                mEditor.remove(key);
            }
            return this;
        }

        /**
         * Writes synchronously and ends the transaction; the boolean result of the write is
         * discarded.
         */
        public void commit() {
            if (mEditor != null) {
                mEditor.commit();
            }
            mEditor = null;
        }

        /**
         * By SharedPreferences rules, a staged clear runs before the staged puts when written,
         * whatever order they were called in.
         */
        public Transaction clear() {
            if (mEditor != null) {
                mEditor.clear();
            }
            return this;
        }

        /**
         * Updates memory at once and disk in the background, then ends the transaction as commit
         * does.
         */
        public void apply() {
            if (mEditor != null) {
                mEditor.apply();
            }
            mEditor = null;
        }
    }

    public Transaction beginTransaction() {
        return new Transaction(mSharedPreferences);
    }

    /**
     * A missing key yields "" rather than null, so an absent key and an empty stored value look
     * the same.
     */
    public String getString(String key) {
        return mSharedPreferences != null ? mSharedPreferences.getString(key, "") : "";
    }

    public int getInt(String key) {
        return mSharedPreferences != null ? mSharedPreferences.getInt(key, 0) : 0;
    }

    public float getFloat(String key) {
        return mSharedPreferences != null ? mSharedPreferences.getFloat(key, 0f) : 0f;
    }

    public boolean getBoolean(String key) {
        return mSharedPreferences != null ? mSharedPreferences.getBoolean(key, false) : false;
    }

    public long getLong(String key) {
        return mSharedPreferences != null ? mSharedPreferences.getLong(key, 0L) : 0L;
    }

    public Map<String, ?> getAll() {
        // Unlike the typed getters, this returns null instead of a default when no preferences are
        // held.
        return mSharedPreferences != null ? mSharedPreferences.getAll() : null;
    }
}
