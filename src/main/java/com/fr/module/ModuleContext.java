package com.fr.module;

/**
 * 模块运行时的上下文.
 */
public class ModuleContext {

    /**
     * Set to true by a designer startup (-Dfr.designer.startup=true).
     */
    public static final String DESIGNER_STARTUP = "fr.designer.startup";

    private static final ThreadLocal<Module> CURRENT = new ThreadLocal<Module>();

    /**
     * The module whose activator runs on this thread, or null.
     */
    public static Module currentModule() {
        return CURRENT.get();
    }

    /**
     * Makes module the current one on this thread and returns the one it replaces.
     */
    public static Module setCurrentModule(Module module) {
        Module old = CURRENT.get();
        CURRENT.set(module);
        return old;
    }

    public static boolean isDesignerStartup() {
        return Boolean.getBoolean(DESIGNER_STARTUP);
    }
}
