/*
 * Stand-in for the PACS gateway host's user message codes (not served anywhere), written from their callers in the plugins.
 */
package com.ellerel.trustedmessages;

public enum MessageParameters {
    STORAGE,
    STATUS
}
