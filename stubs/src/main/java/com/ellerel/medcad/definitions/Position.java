/*
 * Stand-in for the MedCad viewer's plugin API (not served anywhere), written from its caller, the links bundle.
 */
package com.ellerel.medcad.definitions;

/**
 * Where the viewer shows an action.
 */
public enum Position {
    TOOLBAR, MENU
}
