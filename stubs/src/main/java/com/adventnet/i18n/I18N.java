// Stand-in for the maker's i18n framework: per-request language settings (set by the web client's I18NFilter)
// and message lookup. There are no translated bundles here, so a message is its key formatted with the args.
package com.adventnet.i18n;

import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Locale;

public class I18N {

    private static ThreadLocal i18n = new ThreadLocal();
    private static ThreadLocal localeId = new ThreadLocal();
    private static ThreadLocal previewMode = new ThreadLocal();
    private static ThreadLocal locale = new ThreadLocal();

    /** 1 when the request asks for i18n (cookie __i18n), else 0. */
    public static void setI18N(int flag) {
        i18n.set(new Integer(flag));
    }

    /** The browser's preferred locales (first one wins). */
    public static void setI18nCode(Enumeration locales) {
        Locale l = null;
        if (locales != null && locales.hasMoreElements()) {
            l = (Locale) locales.nextElement();
        }
        locale.set(l);
    }

    /** Locale id chosen by the user (cookie __locale_id), -1 for none. */
    public static void setLocaleID(Long id) {
        localeId.set(id);
    }

    public static void setPreviewMode(boolean preview) {
        previewMode.set(Boolean.valueOf(preview));
    }

    public static String getMsg(String key) {
        return getMsg(key, null);
    }

    public static String getMsg(String key, Object[] args) {
        if (key == null || args == null || args.length == 0) {
            return key;
        }
        Locale l = (Locale) locale.get();
        return new MessageFormat(key, l != null ? l : Locale.getDefault()).format(args);
    }
}
