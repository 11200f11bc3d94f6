/*
 * Holds named configuration strings and substitutes {customN} placeholders in them. Values come
 * from the StorageConfiguration entry of ExtraParameters, with each placeholder's default as
 * fallback. putValue fills the map, patchWith rewrites the values in place and getValue reads the
 * results, so patchWith must run after all putValue calls. {study}, {series} and {image} are
 * passed over untouched. Any other unknown placeholder, or a custom one with neither a value nor a
 * default, aborts with DicomWebPluginException.
 */
package com.ellerel.pacs.gateway.plugin.dicomweb;

import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.common.model.StorageConfiguration;
import com.ellerel.pacs.gateway.plugin.dicomweb.utils.CommonUtils;
import com.ellerel.pacs.gateway.plugin.dicomweb.utils.PlaceholderParser;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PatchedConfiguration {

    private static final Logger LOG = LoggerFactory.getLogger(PatchedConfiguration.class);

    /**
     * Maps each setting name to its value. patchWith overwrites entries with their patched text,
     * so a second patchWith sees only placeholders that are still left.
     */
    private final Map<String, String> configuration = new HashMap<>();

    /**
     * Static, so all instances share it. Each constructor call puts the same four
     * DICOMWEB_CUSTOM_n to customN pairs, and reverse lookups by placeholder rely on each
     * placeholder appearing once.
     */
    private final static Map<String, String> namesOfParamsAndPlaceholders = new HashMap<>();
    private final static List<String> ignoredPlaceholders = Arrays.asList("study", "series", "image");

    private final String storage;
    private final Class<?> gatewayParameterClass;
    /**
     * Null until the first check; after that it caches whether ExtraParameters.Parameter has a
     * STORAGE_CONFIGURATION field.
     */
    private Boolean gatewaySupportsStgConfig;

    public PatchedConfiguration(String storage) {
        // Maps StorageConfiguration parameter names to the placeholder names they fill in
        namesOfParamsAndPlaceholders.put("DICOMWEB_CUSTOM_1", "custom1");
        namesOfParamsAndPlaceholders.put("DICOMWEB_CUSTOM_2", "custom2");
        namesOfParamsAndPlaceholders.put("DICOMWEB_CUSTOM_3", "custom3");
        namesOfParamsAndPlaceholders.put("DICOMWEB_CUSTOM_4", "custom4");
        this.storage = storage;
        gatewayParameterClass = ExtraParameters.Parameter.class;
        gatewaySupportsStgConfig = null;
    }

    // chainable
    public PatchedConfiguration putValue(String name, String value) {
        configuration.put(name, value);
        return this;
    }

    /**
     * For each setting, the parser finds placeholders left to right from startOffset.
     * patchFoundPlaceholder resolves each one, returning the new line (or null if unchanged) and
     * where to resume scanning. Only changed settings are written back and logged, and dynamic
     * values no setting referenced trigger a warning.
     */
    public PatchedConfiguration patchWith(ExtraParameters hisParams) {
        Optional<Map<String, Patch>> patches = getPatchingMap(hisParams);
        for (Map.Entry<String, String> entry : configuration.entrySet()) {
            PlaceholderParser parser = new PlaceholderParser();
            boolean changed = false;
            String line = entry.getValue();
            // The loop ends when findFrom reports no further placeholder at or after startOffset.
            for (int startOffset = 0; parser.findFrom(startOffset, line); ) {
                Patched patchedResult = patchFoundPlaceholder(line, parser, patches, entry, hisParams);
                if(patchedResult.value != null) {
                    line = patchedResult.value;
                    changed = true;
                }
                startOffset = patchedResult.continueFrom;
            }
            if (changed) {
                LOG.debug("Storage '{}': patched parameter '{}' from '{}' to '{}'",
                          storage, entry.getKey(), entry.getValue(), line);
                configuration.put(entry.getKey(), line);
            }
        }
        if (patches.isPresent()) {
            // Maps each unused dynamic value back to its DICOMWEB_CUSTOM_n name for the warning.
            // get(0) always finds a name because patches only holds placeholders taken from
            // namesOfParamsAndPlaceholders.
            List<String> unusedDynParameters = patches.get().entrySet().stream()
                    .filter(p -> !p.getValue().wasUsed)
                    .map(p -> namesOfParamsAndPlaceholders.entrySet().stream()
                              .filter(n -> n.getValue().equals(p.getKey()))
                              .map(Map.Entry::getKey)
                              .toList()
                              .get(0))
                    .toList();

            if (!unusedDynParameters.isEmpty()) {
                LOG.warn("Storage '{}': the following StorageConfiguration entries from ExtraParameters were not referenced: {}", storage, unusedDynParameters);
            }
        }
        return this;
    }

    public String getValue(String name) {
        return configuration.get(name);
    }

    /**
     * Returns a map from placeholder to dynamic value. It is empty when STORAGE_CONFIGURATION is
     * unsupported or absent from hisParams, or when that entry is null or has no parameters.
     * Unknown parameter names are logged and skipped, and for a repeated name the last value wins.
     */
    private Optional<Map<String, Patch>> getPatchingMap(ExtraParameters hisParams) {
        if (isStorageConfigurationSupportedAndPresent(hisParams)) {
            StorageConfiguration cfg = (StorageConfiguration) hisParams.getParameter(ExtraParameters.Parameter.STORAGE_CONFIGURATION);
            if (cfg != null && !cfg.getParameters().isEmpty()) {
                Map<String, Patch> patches = new LinkedHashMap<>();
                cfg.getParameters().forEach(p -> {
                    String param = p.getName();
                    String placeholder = namesOfParamsAndPlaceholders.get(param);
                    if (placeholder == null) {
                        logErrorAboutUnknownParameter(param);
                    }
                    else {
                        patches.put(placeholder, new Patch(p.getValue(), false));
                    }
                });
                return Optional.of(patches);
            }
            else {
                LOG.warn("Storage '{}': nonfunctional StorageConfiguration {}", storage, cfg);
            }
        }
        return Optional.empty();
    }

    private void logErrorAboutUnknownParameter(String param) {
        if (LOG.isErrorEnabled()) {
            LOG.error("Storage '{}': StorageConfiguration in ExtraParameters contains an unknown parameter {}",
                      storage, CommonUtils.getDump(param));
        }
    }

    /**
     * Resolves one placeholder in priority order: ignored names are skipped past, unknown names
     * throw, a dynamic value beats the parser's default, and having neither throws. Scanning
     * resumes at startsAt plus the inserted length, so substituted text is never rescanned for
     * placeholders.
     */
    private Patched patchFoundPlaceholder(String line, PlaceholderParser parser, Optional<Map<String, Patch>> patches, Map.Entry<String, String> entry, ExtraParameters hisParams) {
        String placeholder = parser.getPlaceholderName();
        if (ignoredPlaceholders.contains(placeholder)) {
            return new Patched(null, parser.getEndsAt() + 1);
        }
        if (!namesOfParamsAndPlaceholders.containsValue(placeholder)) {
            throw new DicomWebPluginException("Storage '" + storage + "': unrecognized placeholder {" + placeholder + "} in configuration parameter '" + entry.getKey() + "'");
        }
        if (patches.isPresent() && patches.get().containsKey(placeholder)) {
            Patch patch = patches.get().get(placeholder);
            // Marks the value as used so that patchWith does not report it as unreferenced.
            patch.wasUsed = true;
            return new Patched(replaceIn(line, parser.getStartsAt(), parser.getEndsAt(), patch.value),
                           parser.getStartsAt() + patch.value.length());
            }
        String dfl = parser.getDefaultValue();
        if (dfl != null) {
            return new Patched(replaceIn(line, parser.getStartsAt(), parser.getEndsAt(), dfl),
                           parser.getStartsAt() + dfl.length());
        }
        String dynParameter = namesOfParamsAndPlaceholders.entrySet().stream()
                .filter(n -> n.getValue().equals(placeholder))
                .map(Map.Entry::getKey)
                .toList()
                .get(0);
        LOG.error("Dynamic value for placeholder {{}} is required in configuration parameter '{}' but '{}' is missing in ExtraParameters {}",
                  placeholder, entry.getKey(), dynParameter, hisParams);
        throw new DicomWebPluginException("Storage '" + storage + "': placeholder {" + placeholder + "} has no default value, and a dynamic value was not provided");
    }

    /**
     * Replaces the characters from index from through index to, inclusive. For "p/{custom1}/q"
     * with from 2, to 10 and "abc", it keeps "p/", appends "abc" and then substring(11) "/q",
     * giving "p/abc/q".
     */
    private String replaceIn(String line, int from, int to, String with) {
        String result = "";
        if(from > 0) {
            result += line.substring(0, from);
        }
        return result + with + line.substring(to + 1);
    }

    // Support for STORAGE_CONFIGURATION is detected once, by looking up the field by name
    private boolean isStorageConfigurationSupportedAndPresent(ExtraParameters hisParams) {
        // The reflective lookup runs once per instance. A missing field disables dynamic values
        // with a warning, and every later call returns false.
        if(gatewaySupportsStgConfig == null) {
            try {
                gatewayParameterClass.getField("STORAGE_CONFIGURATION");
                gatewaySupportsStgConfig = true;
            }
            catch(NoSuchFieldException e) {
                LOG.warn("Storage '{}': dynamic configuration values from HIS require MedDream version at least 7.8.0", storage);
                gatewaySupportsStgConfig = false;
            }
        }
        if(Boolean.TRUE.equals(gatewaySupportsStgConfig)) {
            LOG.debug("Storage '{}': got ExternalParameters {}", storage, hisParams);
            return hisParams != null && hisParams.hasParameter(ExtraParameters.Parameter.STORAGE_CONFIGURATION);
        }
        return false;
    }

    /**
     * One dynamic value and whether any placeholder consumed it; wasUsed is mutable so that
     * patchFoundPlaceholder can flag it.
     */
    private static class Patch {
        private final String value;
        private boolean wasUsed;

        public Patch(String value, boolean wasUsed) {
            this.value = value;
            this.wasUsed = wasUsed;
        }
    }

    /**
     * Result of handling one placeholder: the rewritten line (null when unchanged) and the offset
     * where scanning continues.
     */
    private static class Patched {
        private final String value;
        private final int continueFrom;

        public Patched(String value, int continueFrom) {
            this.value = value;
            this.continueFrom = continueFrom;
        }
    }
}
