/*
 * Stand-in for the MedCad viewer's plugin API (not served anywhere), written from its caller, the links bundle.
 */
package com.ellerel.medcad.definitions.links;

/**
 * How the viewer opens a link.
 */
public enum OpenType {
    NEW_TAB, NEW_WINDOW, IFRAME, CONFIGURED_VIEWPORT_IFRAME
}
