/*
 * Stand-in for the MedCad viewer's plugin API (not served anywhere), written from its caller, the links bundle.
 */
package com.ellerel.medcad.services;

/**
 * What the viewer hands a plugin when it initialises it.
 */
public interface Services {

    PluginParametersService getParameters();
}
