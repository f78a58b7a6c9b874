/*
 * Keeps cookies in two in-memory maps sharing the same key string, one with the cookies and one
 * with their absolute expiry in ms. Each change is mirrored into SharedPreferences so the
 * constructor can rebuild both maps on the next start. get and getURIs both go through getCookies,
 * which first purges expired entries, so none of them returns an expired cookie. Session cookies
 * carry expiry -1, are never purged by time and are reloaded after a restart.
 */
package com.zalleren.android.request;

import android.content.Context;
import android.content.SharedPreferences;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * A cookie store that survives restarts: every cookie is also kept in the SharedPreferences file
 * "cookie_store", under "domain|path|name", with its absolute expiry (-1 for a session cookie).
 */
public class PersistentCookieStore implements CookieStore {

    private final SharedPreferences mPrefs;

    /**
     * Insertion-ordered, so getCookies lists cookies in the order first added; re-adding an
     * existing key keeps its old position.
     */
    private final Map<String, HttpCookie> mCookies = new LinkedHashMap<String, HttpCookie>();

    /**
     * Must hold the same keys as mCookies; the purge walks only this map, so a cookie with no
     * entry here would never expire.
     */
    private final Map<String, Long> mExpiries = new LinkedHashMap<String, Long>();

    public PersistentCookieStore(Context context) {
        mPrefs = context.getSharedPreferences("cookie_store", Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        SharedPreferences.Editor editor = mPrefs.edit();
        for (Map.Entry<String, ?> e : mPrefs.getAll().entrySet()) {
            try {
                JSONObject jo = new JSONObject(String.valueOf(e.getValue()));
                long expiry = jo.getLong("expiry");
                HttpCookie c = new HttpCookie(jo.getString("name"), jo.getString("value"));
                c.setDomain(jo.optString("domain", null));
                c.setPath(jo.optString("path", null));
                c.setSecure(jo.optBoolean("secure"));
                c.setVersion(jo.optInt("version"));
                // Turns the stored absolute expiry back into seconds left, e.g. an expiry 90,500
                // ms from now gives max-age 90 by integer division; a session cookie gets -1
                // again.
                c.setMaxAge(expiry < 0 ? -1 : Math.max(0, (expiry - now) / 1000));
                // Expired entries fall through to the removal below, as do entries whose JSON
                // cannot be read.
                if (expiry < 0 || expiry > now) {
                    mCookies.put(e.getKey(), c);
                    mExpiries.put(e.getKey(), expiry);
                    continue;
                }
            } catch (Exception ex) {
                // an unreadable entry is dropped
            }
            editor.remove(e.getKey());
        }
        // All removals of the loop are written in one batch.
        editor.apply();
    }

    /**
     * String concatenation turns a null domain or path into the text "null", so such cookies still
     * get a stable key.
     */
    private static String key(HttpCookie c) {
        return c.getDomain() + "|" + c.getPath() + "|" + c.getName();
    }

    @Override
    public synchronized void add(URI uri, HttpCookie cookie) {
        // Without a domain, get could not match the cookie, since HttpCookie.domainMatches returns
        // false for a null domain.
        if (cookie.getDomain() == null && uri != null) {
            cookie.setDomain(uri.getHost());
        }
        String k = key(cookie);
        // A cookie that arrives already expired, e.g. max-age 0, deletes any stored cookie with
        // the same key instead of being stored.
        if (cookie.hasExpired()) {
            remove(k);
            return;
        }
        // Converts max-age seconds to an absolute time, e.g. max-age 3600 at time T gives T +
        // 3,600,000 ms; -1 marks a session cookie.
        long expiry = cookie.getMaxAge() < 0 ? -1 : System.currentTimeMillis() + cookie.getMaxAge() * 1000;
        mCookies.put(k, cookie);
        mExpiries.put(k, expiry);
        try {
            JSONObject jo = new JSONObject();
            jo.put("name", cookie.getName());
            jo.put("value", cookie.getValue());
            jo.put("domain", cookie.getDomain());
            jo.put("path", cookie.getPath());
            jo.put("secure", cookie.getSecure());
            jo.put("version", cookie.getVersion());
            jo.put("expiry", expiry);
            // Memory is updated first, so if building the JSON fails the cookie still works until
            // the app restarts.
            mPrefs.edit().putString(k, jo.toString()).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The live cookies whose domain matches the URI's host. */
    @Override
    public synchronized List<HttpCookie> get(URI uri) {
        List<HttpCookie> result = new ArrayList<HttpCookie>();
        String host = uri.getHost();
        for (HttpCookie c : getCookies()) {
            if (host != null && (host.equalsIgnoreCase(c.getDomain()) || HttpCookie.domainMatches(c.getDomain(), host))) {
                result.add(c);
            }
        }
        return result;
    }

    @Override
    public synchronized List<HttpCookie> getCookies() {
        // Purging first keeps expired cookies out of the result; the copy lets callers change the
        // list without touching the store.
        removeOutofDateCookies();
        return new ArrayList<HttpCookie>(mCookies.values());
    }

    @Override
    public synchronized List<URI> getURIs() {
        List<URI> uris = new ArrayList<URI>();
        for (HttpCookie c : getCookies()) {
            try {
                // The scheme is always http, and a cookie without a path maps to "/".
                uris.add(new URI("http", c.getDomain(), c.getPath() == null ? "/" : c.getPath(), null));
            } catch (Exception e) {
                // a domain that makes no URI is left out
            }
        }
        return uris;
    }

    @Override
    public synchronized boolean remove(URI uri, HttpCookie cookie) {
        return remove(key(cookie));
    }

    /**
     * Not synchronized itself; its only callers, add and remove(URI, HttpCookie), already hold the
     * lock.
     */
    private boolean remove(String k) {
        mExpiries.remove(k);
        mPrefs.edit().remove(k).apply();
        return mCookies.remove(k) != null;
    }

    @Override
    public synchronized boolean removeAll() {
        boolean had = !mCookies.isEmpty();
        mCookies.clear();
        mExpiries.clear();
        // Clearing wipes the whole "cookie_store" preferences file.
        mPrefs.edit().clear().apply();
        return had;
    }

    /** Drops the cookies whose expiry has passed, from memory and from the preferences. */
    public synchronized void removeOutofDateCookies() {
        long now = System.currentTimeMillis();
        SharedPreferences.Editor editor = mPrefs.edit();
        Iterator<Map.Entry<String, Long>> it = mExpiries.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Long> e = it.next();
            // Session cookies (-1) are skipped; an expiry equal to now counts as expired, matching
            // the constructor's expiry > now test.
            if (e.getValue() >= 0 && e.getValue() <= now) {
                mCookies.remove(e.getKey());
                editor.remove(e.getKey());
                // Removing through the iterator avoids a ConcurrentModificationException while
                // walking mExpiries.
                it.remove();
            }
        }
        editor.apply();
    }
}
