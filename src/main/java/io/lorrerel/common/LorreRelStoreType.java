package io.lorrerel.common;

public enum LorreRelStoreType {
    /**
     * NONE is also what findByName returns for null or an unknown name.
     */
    NONE,
    GOOGLE,
    ONE,
    GALAXY;

    /**
     * Case-insensitive lookup by name, e.g. "google" gives GOOGLE. Null or an unknown name gives NONE.
     */
    public static LorreRelStoreType findByName(String name) {
        if (name == null) return NONE;
        for (LorreRelStoreType type : values()) {
            // Surrounding spaces are ignored, so " google " gives GOOGLE.
            if (type.name().equalsIgnoreCase(name.trim())) return type;
        }
        return NONE;
    }
}
