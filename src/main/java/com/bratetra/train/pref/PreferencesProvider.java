/*
 * Static getters and setters over one private SharedPreferences file, grouped into System for the
 * request language and User for the account: its auth key, e-mail, name, phone, password and the
 * pending password reminder. Every setter goes through put, so each write is committed before it
 * returns and a null removes the key. Getters default to null, except getLang, which works out its
 * own default.
 */
package com.bratetra.train.pref;

import android.content.Context;
import android.content.SharedPreferences;

import com.bratetra.train.remote.BaseLocalizedRequest;

import java.util.Locale;

/**
 * Everything is kept in the preferences file "com.bratetra.train", which SideMenuFragment listens
 * to. Setting a null value removes the key.
 */
public class PreferencesProvider {

    private static final String PREFERENCES = "com.bratetra.train";

    /**
     * Fetched anew on each call; MODE_PRIVATE keeps the file to this app.
     */
    private static SharedPreferences get(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * commit writes synchronously, so a getter called right after sees the value, and listeners on
     * the file are told of the change.
     */
    private static void put(Context context, String key, String value) {
        SharedPreferences.Editor editor = get(context).edit();
        // Removing rather than storing null makes the getters fall back to their defaults; for the
        // User keys that default is null.
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
        editor.commit();
    }

    public static class System {
        private static final String LANG = "lang";

        /**
         * The stored language; until one is stored, the device's language where the server knows
         * it, else English.
         */
        public static String getLang(Context context) {
            // The default is worked out on every call, even when a language is stored, because
            // getString needs it up front.
            String lang = Locale.getDefault().getLanguage();
            try {
                // valueOf throws IllegalArgumentException unless the code is exactly the name of a
                // RequestLang constant, so a device language the enum lacks falls back to English.
                BaseLocalizedRequest.RequestLang.valueOf(lang);
            } catch (IllegalArgumentException e) {
                lang = BaseLocalizedRequest.RequestLang.en.name();
            }
            return get(context).getString(LANG, lang);
        }
    }

    public static class User {
        private static final String AUTH_KEY = "auth_key";
        private static final String EMAIL = "email";
        private static final String NAME = "name";
        private static final String PHONE = "phone";
        private static final String PASSWORD = "password";
        private static final String REMIND_EXPIRATION = "remind_expiration";
        private static final String REMIND_MAIL = "remind_mail";

        public static String getAuthKey(Context context) {
            return get(context).getString(AUTH_KEY, null);
        }

        public static void setAuthKey(Context context, String authKey) {
            put(context, AUTH_KEY, authKey);
        }

        public static String getEmail(Context context) {
            return get(context).getString(EMAIL, null);
        }

        public static void setEmail(Context context, String email) {
            put(context, EMAIL, email);
        }

        public static void setName(Context context, String name) {
            put(context, NAME, name);
        }

        public static void setPhone(Context context, String phone) {
            put(context, PHONE, phone);
        }

        public static String getPassword(Context context) {
            return get(context).getString(PASSWORD, null);
        }

        public static void setPassword(Context context, String password) {
            put(context, PASSWORD, password);
        }

        public static String getRemindExpiration(Context context) {
            return get(context).getString(REMIND_EXPIRATION, null);
        }

        public static void setRemindExpiration(Context context, String expiration) {
            put(context, REMIND_EXPIRATION, expiration);
        }

        public static String getRemindMail(Context context) {
            return get(context).getString(REMIND_MAIL, null);
        }

        public static void setRemindMail(Context context, String mail) {
            put(context, REMIND_MAIL, mail);
        }
    }
}
