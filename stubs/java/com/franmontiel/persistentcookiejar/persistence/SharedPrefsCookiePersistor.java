// Stand-in for PersistentCookieJar (com.franmontiel.persistentcookiejar): keeps cookies in SharedPreferences, one entry
// a cookie, its fields written as JSON.
package com.franmontiel.persistentcookiejar.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;

/**
 * Has no clear(); the library's SharedPrefsCookiePersistor also offers one to remove every stored
 * cookie.
 */
public class SharedPrefsCookiePersistor implements CookiePersistor {
    private final SharedPreferences mPrefs;

    public SharedPrefsCookiePersistor(Context context) {
        mPrefs = context.getSharedPreferences("CookiePersistence", Context.MODE_PRIVATE);
    }

    private static String key(Cookie c) {
        return (c.secure() ? "https" : "http") + "://" + c.domain() + c.path() + "|" + c.name();
    }

    @Override
    public List<Cookie> loadAll() {
        List<Cookie> cookies = new ArrayList<>();
        for (Map.Entry<String, ?> entry : mPrefs.getAll().entrySet()) {
            Cookie cookie = decode(String.valueOf(entry.getValue()));
            if (cookie != null) {
                cookies.add(cookie);
            }
        }
        return cookies;
    }

    @Override
    public void saveAll(Collection<Cookie> cookies) {
        SharedPreferences.Editor editor = mPrefs.edit();
        for (Cookie cookie : cookies) {
            editor.putString(key(cookie), encode(cookie));
        }
        editor.apply();
    }

    @Override
    public void removeAll(Collection<Cookie> cookies) {
        SharedPreferences.Editor editor = mPrefs.edit();
        for (Cookie cookie : cookies) {
            editor.remove(key(cookie));
        }
        editor.apply();
    }

    /**
     * Writes the cookie's fields as JSON. The library stores a Java-serialized cookie as a hex
     * string instead, so entries written by one are not read by the other, and decode gives null
     * for them.
     */
    private static String encode(Cookie c) {
        try {
            return new JSONObject()
                    .put("name", c.name()).put("value", c.value()).put("expiresAt", c.expiresAt())
                    .put("domain", c.domain()).put("path", c.path()).put("secure", c.secure())
                    .put("httpOnly", c.httpOnly()).put("hostOnly", c.hostOnly()).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** null when the stored text is not a cookie. */
    private static Cookie decode(String text) {
        try {
            JSONObject o = new JSONObject(text);
            Cookie.Builder builder = new Cookie.Builder()
                    .name(o.getString("name")).value(o.getString("value"))
                    .expiresAt(o.getLong("expiresAt")).path(o.getString("path"));
            if (o.getBoolean("hostOnly")) {
                builder.hostOnlyDomain(o.getString("domain"));
            } else {
                builder.domain(o.getString("domain"));
            }
            if (o.getBoolean("secure")) {
                builder.secure();
            }
            if (o.getBoolean("httpOnly")) {
                builder.httpOnly();
            }
            return builder.build();
        } catch (JSONException | IllegalArgumentException | NullPointerException e) {
            return null;
        }
    }
}
