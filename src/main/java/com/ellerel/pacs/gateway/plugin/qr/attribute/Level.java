package com.ellerel.pacs.gateway.plugin.qr.attribute;

/**
 * The query/retrieve level an attribute belongs to.
 */
public enum Level {
    STUDY, SERIES, IMAGE;

    /**
     * @param name level name, in any case
     * @return the level, or null if the name is unknown
     */
    public static Level getLevelByName(String name) {
        // The match ignores case. A null name matches nothing and also returns null.
        for (Level level : values()) {
            if (level.name().equalsIgnoreCase(name)) {
                return level;
            }
        }
        return null;
    }
}
