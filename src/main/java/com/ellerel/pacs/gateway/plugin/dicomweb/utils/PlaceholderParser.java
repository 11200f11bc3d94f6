package com.ellerel.pacs.gateway.plugin.dicomweb.utils;

/**
 * A template parser with support for default values:
 *
 * <p><code>'{variable}'</code></p>
 * and
 * <p><code>'{variable:default_value}'</code>.</p>
 *
 * <p>No special handling of escape sequences.</p>
 */
public class PlaceholderParser {
    private int startsAt;  // position of the opening brace
    private int endsAt;  // position of the terminating brace
    private String placeholderName;
    private String defaultValue;

    /**
     * Creates a parser with empty results.
     */
    public PlaceholderParser() {
        resetResults();
    }

    /**
     * Looks for an opening brace <code>'{'</code> from the given position,
     * determines details until the terminating brace <code>'}'</code> or signals a mismatch.
     *
     * @param startOffset where to look from, zero-based
     * @param lineOfText arbitrary string to base the search on
     * @return <code>true</code> if a pair of matching braces were found, <code>false</code> otherwise.
     */
    public boolean findFrom(int startOffset, String lineOfText) {
        String payload;
        int separatorAt;
        int beginFrom = startOffset;

        resetResults();
        if (lineOfText == null) {
            return(false);
        }

        while (true) {
            startsAt = lineOfText.indexOf('{', beginFrom);
            if (startsAt < 0) {
                return(false);
            }

            endsAt = lineOfText.indexOf('}', startsAt + 1);
            if (endsAt >= 0) {
                break;
            }
            beginFrom = startsAt + 1;
        }

        payload = lineOfText.substring(startsAt + 1, endsAt);
        separatorAt = payload.indexOf(':');

        if (separatorAt < 0) {
            placeholderName = payload;
        }
        else {
            placeholderName = payload.substring(0, separatorAt);
            defaultValue = payload.substring(separatorAt + 1);
        }

        return(true);
    }

    public int getStartsAt() {
        return(startsAt);
    }

    public int getEndsAt() {
        return(endsAt);
    }

    public String getPlaceholderName() {
        return(placeholderName);
    }

    public String getDefaultValue() {
        return(defaultValue);
    }

    private void resetResults() {
        endsAt = -1;
        startsAt = -1;
        defaultValue = null;
        placeholderName = null;
    }
}
