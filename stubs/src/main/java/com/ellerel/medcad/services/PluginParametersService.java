/*
 * Stand-in for the MedCad viewer's plugin API (not served anywhere), written from its caller, the links bundle.
 */
package com.ellerel.medcad.services;

import java.util.Map;

/**
 * The viewer's settings for a plugin's actions.
 */
public interface PluginParametersService {

    /** The parameters set for the action with this display name, or null. */
    Map<String, String> getParameters(String actionDisplayName);
}
