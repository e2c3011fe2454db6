/*
 * Stand-in for PersistentCookieJar's SetCookieCache (library not served). Written from the app's
 * callers (Network): the in-memory cookie set of a PersistentCookieJar; a new cookie replaces the
 * one with the same name, domain, path, secure and host-only flags.
 */
package com.franmontiel.persistentcookiejar.cache;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Cookie;

/**
 * The library's SetCookieCache implements CookieCache and has clear(); this stub has neither.
 */
public class SetCookieCache implements Iterable<Cookie> {

    private final Map<String, Cookie> cookies = new LinkedHashMap<>();

    public static String identity(Cookie cookie) {
        return (cookie.secure() ? "https" : "http") + "|" + (cookie.hostOnly() ? "host" : "domain")
                + "|" + cookie.name() + "@" + cookie.domain() + cookie.path();
    }

    public synchronized void addAll(Collection<Cookie> newCookies) {
        for (Cookie cookie : newCookies) {
            cookies.put(identity(cookie), cookie);
        }
    }

    @Override
    public synchronized Iterator<Cookie> iterator() {
        return cookies.values().iterator();
    }
}
