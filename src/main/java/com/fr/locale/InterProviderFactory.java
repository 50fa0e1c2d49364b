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

    /**
     * The text for key with "{0}", "{1}"... replaced by the arguments in order.
     */
    public String getLocText(String key, String... args) {
        String text = getLocText(key, Locale.getDefault());
        for (int i = 0; i < args.length; i++) {
            text = text.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return text;
    }

    public String getLocText(String key, Locale locale) {
        try {
            return ResourceBundle.getBundle("com.fr.locale.fine", locale == null ? Locale.getDefault() : locale).getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }
}
