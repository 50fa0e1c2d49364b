package com.fr.web;

import com.fr.web.core.error.MessageFacade;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Finds the localized solution for an error code in the com/fr/web/solution bundle.
 */
public class SolutionCenter {

    private static final SolutionCenter INSTANCE = new SolutionCenter();

    public static SolutionCenter getInstance() {
        return INSTANCE;
    }

    /**
     * @return the solution, or null when the error has no code or no solution is known for it
     */
    public String findSolution(MessageFacade facade, Locale locale) {
        if (facade.getErrorCode() == null) {
            return null;
        }
        try {
            return ResourceBundle.getBundle("com.fr.web.solution", locale).getString(facade.getErrorCode());
        } catch (MissingResourceException e) {
            return null;
        }
    }
}
