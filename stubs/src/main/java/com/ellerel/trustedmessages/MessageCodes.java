/*
 * Stand-in for the PACS gateway host's user message codes (not served anywhere), written from their callers in the plugins.
 */
package com.ellerel.trustedmessages;

public enum MessageCodes {
    MULTI_MOD_SEARCH_NOT_SUPPORTED,
    ASSOCIATION_NOT_ACCEPTED,
    CMOVE_FAILED,
    CMOVE_FAILED_STATUS
}
