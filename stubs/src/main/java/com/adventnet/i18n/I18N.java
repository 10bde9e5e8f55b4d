// Stand-in for the maker's i18n framework: per-request language settings (set by the web client's I18NFilter).
// There are no translated bundles here and nothing reads the settings, so they are not kept.
package com.adventnet.i18n;

import java.util.Enumeration;

public class I18N {

    /** 1 when the request asks for i18n (cookie __i18n), else 0. */
    public static void setI18N(int flag) {
    }

    /** The browser's preferred locales. */
    public static void setI18nCode(Enumeration locales) {
    }

    /** Locale id chosen by the user (cookie __locale_id), -1 for none. */
    public static void setLocaleID(Long id) {
    }

    public static void setPreviewMode(boolean preview) {
    }
}
