package io.lorrerel.unity.plugin;

/**
 * Plugin helper shared by the bridge classes.
 */
public class Common {
    private static final Common ourInstance = new Common();

    private Common() {
    }

    public static Common getInstance() {
        return ourInstance;
    }

    /**
     * Whether the optional module with this fully qualified class name is present.
     */
    public boolean isUseLibrary(String className) {
        try {
            // Class.forName also initializes the class. Only ClassNotFoundException counts as
            // absent, so other errors, such as a failing static initializer, propagate, unlike in
            // LorreRelUtils.hasClass.
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
