/*
 * Stand-in for the MedCad viewer's plugin API (not served anywhere), written from its caller, the links bundle.
 */
package com.ellerel.medcad.definitions.links;

import com.ellerel.medcad.services.Services;

import java.util.List;

/**
 * A plugin that gives the viewer links to open.
 */
public interface LinksAPI {

    void init(Services services);

    List<LinkDescriptor> getDescriptors();
}
