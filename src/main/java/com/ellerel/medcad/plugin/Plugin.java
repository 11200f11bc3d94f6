/*
 * Entry point of the links plugin. init finds a JSON settings file next to the plugin jar, named
 * after the jar manifest's Bundle-Name, and builds a LinkService from it only if that file exists.
 * getDescriptors passes the parameters service saved in init to that LinkService, so init must run
 * first. If the file is missing, getDescriptors returns an empty list.
 */
package com.ellerel.medcad.plugin;

import com.ellerel.medcad.definitions.links.LinkDescriptor;
import com.ellerel.medcad.definitions.links.LinksAPI;
import com.ellerel.medcad.plugin.service.LinkService;
import com.ellerel.medcad.services.PluginParametersService;
import com.ellerel.medcad.services.Services;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Plugin implements LinksAPI {

    private static final Logger LOGGER = LoggerFactory.getLogger(Plugin.class);
    private LinkService linkService;
    private PluginParametersService parametersService;

    @Override
    public void init(Services services) {
        this.parametersService = services.getParameters();
        File configPath = Plugin.getConfigPath();
        // A null path means the jar location could not be resolved; in that case linkService stays
        // null.
        if (configPath == null || !configPath.exists()) {
            LOGGER.error("Configuration path not found:{}", configPath);
        } else {
            LOGGER.debug("Configuration path:{}", configPath);
            this.linkService = new LinkService(configPath);
        }
    }

    private static Path getJarPath() {
        try {
            // Turns the code source URL of this class into an absolute, normalized filesystem
            // path.
            return Paths.get(Plugin.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toAbsolutePath()
                    .normalize();
        } catch (Exception e) {
            LOGGER.error("Failed to get plugin jre path", e);
            return null;
        }
    }

    private static File getConfigPath() {
        Path jarPath = getJarPath();
        if (jarPath == null) {
            return null;
        }

        String bundleName;
        try (InputStream is = new FileInputStream(jarPath.toFile());
             JarInputStream jarStream = new JarInputStream(is)) {
            // getManifest returns null for a jar without a manifest; the resulting exception is
            // caught below and the default name is used.
            bundleName = jarStream.getManifest().getMainAttributes().getValue("Bundle-Name");
        } catch (Exception e) {
            LOGGER.error("Failed to read Bundle-Name from MANIFEST.MF", e);
            bundleName = null;
        }
        // In case the bundle name is empty or missing, use a default name.
        if (bundleName == null || bundleName.isEmpty()) {
            bundleName = "links";
        }
        // Example: for /opt/plugins/medlinks.jar with Bundle-Name medlinks, this gives
        // /opt/plugins/medlinks.json.
        return jarPath.getParent().resolve(bundleName + ".json").toFile();
    }

    @Override
    public List<LinkDescriptor> getDescriptors() {
        if (this.linkService == null) {
            return new ArrayList<>();
        }
        return linkService.getLinksDescriptor(this.parametersService);
    }

}
