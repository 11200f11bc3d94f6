/*
 * Stand-in for the MedCad viewer (a host program, not rebuilt): only its part that loads a links bundle in an OSGi
 * framework (Apache Felix), hands the plugin its services and shows the link descriptors it gives, as JSON.
 */
package com.ellerel.medcad.viewer;

import com.ellerel.medcad.definitions.links.LinkDescriptor;
import com.ellerel.medcad.definitions.links.LinksAPI;
import com.ellerel.medcad.services.PluginParametersService;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ServiceLoader;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@code LinksViewer <bundle.jar> [parameters.properties]}: the parameters file holds the viewer's settings per
 * action, as {@code <action display name>.<parameter>=<value>}.
 */
public final class LinksViewer {

    private static final Logger LOG = LoggerFactory.getLogger(LinksViewer.class);

    /** What the framework exports to bundles from the viewer: its plugin API and the libraries it shares. */
    static final String VIEWER_PACKAGES = "com.ellerel.medcad,com.ellerel.medcad.definitions,"
            + "com.ellerel.medcad.definitions.links,com.ellerel.medcad.services,org.slf4j,"
            + "com.fasterxml.jackson.core.type,com.fasterxml.jackson.databind,com.fasterxml.jackson.annotation";

    private LinksViewer() {
    }

    public static void main(String[] args) throws Exception {
        Properties parameters = new Properties();
        if (args.length > 1) {
            try (Reader reader = Files.newBufferedReader(Path.of(args[1]))) {
                parameters.load(reader);
            }
        }
        List<LinkDescriptor> descriptors = run(Path.of(args[0]), parameters, Files.createTempDirectory("felix"));
        System.out.println(new ObjectMapper().enable(SerializationFeature.INDENT_OUTPUT).writeValueAsString(descriptors));
        System.exit(0);
    }

    /** Starts the bundle, asks its LinksAPI service for the descriptors, then stops the bundle and the framework. */
    public static List<LinkDescriptor> run(Path bundleJar, Properties parameters, Path frameworkStorage) throws Exception {
        Map<String, String> config = new HashMap<>();
        config.put(Constants.FRAMEWORK_STORAGE, frameworkStorage.toString());
        config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
        config.put(Constants.FRAMEWORK_SYSTEMPACKAGES_EXTRA, VIEWER_PACKAGES);
        Framework framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
        framework.start();
        try {
            BundleContext context = framework.getBundleContext();
            Bundle bundle = context.installBundle(bundleJar.toUri().toString());
            bundle.start();
            ServiceReference<LinksAPI> reference = context.getServiceReference(LinksAPI.class);
            LinksAPI links = context.getService(reference);
            PluginParametersService parametersService = actionDisplayName -> {
                Map<String, String> values = new HashMap<>();
                parameters.stringPropertyNames().stream().filter(key -> key.startsWith(actionDisplayName + "."))
                        .forEach(key -> values.put(key.substring(actionDisplayName.length() + 1), parameters.getProperty(key)));
                return values;
            };
            links.init(() -> parametersService);
            List<LinkDescriptor> descriptors = links.getDescriptors();
            bundle.stop();
            LOG.info("Bundle {} stopped, LinksAPI service still registered: {}", bundle.getSymbolicName(),
                    context.getServiceReference(LinksAPI.class) != null);
            return descriptors;
        } finally {
            framework.stop();
            framework.waitForStop(10_000);
        }
    }
}
