/*
 * A cookie policy for the HTTPClient library: it sends every cookie on each request, and adds each
 * received cookie to CookieModule before accepting it.
 */
package com.adventnet.sd.pm.server.util;

import HTTPClient.Cookie;
import HTTPClient.CookieModule;
import HTTPClient.CookiePolicyHandler;
import HTTPClient.RoRequest;
import HTTPClient.RoResponse;

class PQCookiePolicyHandler implements CookiePolicyHandler {

    public boolean sendCookie(Cookie cookie, RoRequest req) {
        return true;
    }
    public boolean acceptCookie(Cookie cookie, RoRequest req, RoResponse resp){
        CookieModule.addCookie(cookie);
        return true;
    }

}
