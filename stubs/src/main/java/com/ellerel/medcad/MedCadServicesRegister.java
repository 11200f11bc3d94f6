/*
 * Stand-in for the MedCad viewer's plugin API (not served anywhere), written from its caller, the links bundle.
 */
package com.ellerel.medcad;

import java.util.ArrayList;
import java.util.List;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 * Registers a plugin instance as an OSGi service under each viewer API interface it implements.
 */
public class MedCadServicesRegister {

    private final List<ServiceRegistration<?>> registrations = new ArrayList<>();

    public void registerServicesForInstance(BundleContext context, Object instance) {
        for (Class<?> api : instance.getClass().getInterfaces()) {
            if (api.getName().startsWith("com.ellerel.medcad.definitions.")) {
                registrations.add(context.registerService(api.getName(), instance, null));
            }
        }
    }

    public void unregisterAllServices() {
        registrations.forEach(ServiceRegistration::unregister);
        registrations.clear();
    }
}
