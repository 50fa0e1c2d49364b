package com.fr.locale;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Gives localized texts from the com/fr/locale/fine bundle; a key without a text is returned as is.
 */
public class InterProviderFactory {
    private static final InterProviderFactory PROVIDER = new InterProviderFactory();

    public static InterProviderFactory getProvider() {
        return PROVIDER;
    }

    public String getLocText(String key) {
        return getLocText(key, Locale.getDefault());
    }

    public String getLocText(String key, Locale locale) {
        try {
            return ResourceBundle.getBundle("com.fr.locale.fine", locale == null ? Locale.getDefault() : locale).getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }
}
