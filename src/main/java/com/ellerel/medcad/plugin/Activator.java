/*
 * Registers a new Plugin instance with the services register when the OSGi bundle starts, and asks
 * the same register to remove everything it registered when the bundle stops.
 */
package com.ellerel.medcad.plugin;

import com.ellerel.medcad.MedCadServicesRegister;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Activator implements BundleActivator {

    private static final Logger LOG = LoggerFactory.getLogger(Activator.class);

    /**
     * A single register per activator, so stop reaches the services that start added.
     */
    private final MedCadServicesRegister servicesRegister = new MedCadServicesRegister();

    @Override
    public void start(BundleContext context) {
        LOG.info("LinksPlugin Activator start");
        servicesRegister.registerServicesForInstance(context, new Plugin());
    }

    @Override
    public void stop(BundleContext context) {
        servicesRegister.unregisterAllServices();
    }

}
