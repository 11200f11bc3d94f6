package com.ellerel.pacs.gateway.plugin.qr;

/**
 * Defines level which should be used when fetching data from QR server.
 */
public enum Level {
    /**
     * Cache picks its level from getFetchSeriesLevel, not from this enum.
     */
    STUDY, SERIES
}
