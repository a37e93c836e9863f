// Stand-in for the React Native host, which is not in this project: it runs no JavaScript here.
// A cookie jar kept in memory: it stores the cookies responses set and sends back those that
// match a request's URL and have not expired.
package com.facebook.react.modules.network;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class ReactCookieJarContainer implements CookieJar {
    private final List<Cookie> mCookies = new ArrayList<>();

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        for (Cookie cookie : cookies) {
            Iterator<Cookie> stored = mCookies.iterator();
            while (stored.hasNext()) {
                Cookie old = stored.next();
                if (old.name().equals(cookie.name()) && old.domain().equals(cookie.domain())
                        && old.path().equals(cookie.path())) {
                    stored.remove();
                }
            }
            mCookies.add(cookie);
        }
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        long now = System.currentTimeMillis();
        List<Cookie> result = new ArrayList<>();
        Iterator<Cookie> stored = mCookies.iterator();
        while (stored.hasNext()) {
            Cookie cookie = stored.next();
            if (cookie.expiresAt() < now) {
                stored.remove();
            } else if (cookie.matches(url)) {
                result.add(cookie);
            }
        }
        return result;
    }
}
