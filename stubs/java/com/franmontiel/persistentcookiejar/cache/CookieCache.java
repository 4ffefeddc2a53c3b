// Stand-in for PersistentCookieJar (com.franmontiel.persistentcookiejar): the cookies held in memory.
package com.franmontiel.persistentcookiejar.cache;

import java.util.Collection;

import okhttp3.Cookie;

public interface CookieCache extends Iterable<Cookie> {
    /** Adds the cookies, each replacing one with the same name, domain and path. */
    void addAll(Collection<Cookie> cookies);
}
