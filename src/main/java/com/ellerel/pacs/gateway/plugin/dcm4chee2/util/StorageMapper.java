/*
 * Rewrites remote storage paths into local ones using prefix mappings parsed once, in the
 * constructor, from a semicolon-separated FROM=TO string. The parsed map keeps configuration
 * order. toLocal tries each prefix in that order, replaces the first match and returns other paths
 * unchanged.
 */
package com.ellerel.pacs.gateway.plugin.dcm4chee2.util;

import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StorageMapper {
    private static final Logger LOG = LoggerFactory.getLogger(StorageMapper.class);

    /**
     * Insertion order matters: when several FROM prefixes match a path, the earliest configured
     * one wins. getMappings returns this same map, not a copy.
     */
    private Map<String, String> mappings = new LinkedHashMap<>();

    /**
     * Creates mapper from local storage mappings in FROM=TO;FROM=TO format.
     *
     * @param mappedStorageLocations local storage mappings
     */
    public StorageMapper(String mappedStorageLocations) {
        init(mappedStorageLocations);
    }

    private void init(String mappedStorageLocations) {
        mappings.clear();
        if (mappedStorageLocations == null || mappedStorageLocations.isEmpty()) {
            return;
        }
        String[] items = mappedStorageLocations.split(";");
        for (String item : items) {
            String itemCleaned = item.trim();
            if (itemCleaned.length() == 0) {
                continue;
            }
            // The -1 limit keeps a trailing empty part, so "A=" maps A to an empty string, while
            // "A" or "A=B=C" fails the length check.
            String[] pair = itemCleaned.split("=", -1);
            if (pair.length != 2) {
                throw new IllegalArgumentException("Not in FROM=TO format: '" + item + "'");
            }

            String from = pair[0].trim();
            if (from.isEmpty()) {
                throw new IllegalArgumentException("Replacing an empty string: '" + item + "'");
            }

            // A repeated FROM keeps its first TO value; later duplicates are ignored.
            mappings.computeIfAbsent(from, k -> pair[1].trim());
        }
    }

    public String toLocal(String remote) {
        for (Map.Entry<String, String> entry : mappings.entrySet()) {
            // This is a plain string prefix match. With /remote=/mnt, "/remote/x.dcm" becomes
            // "/mnt/x.dcm", and "/remote2/x.dcm" becomes "/mnt2/x.dcm".
            if (remote.startsWith(entry.getKey())) {
                return entry.getValue() + remote.substring(entry.getKey().length());
            }
        }

        // No warning is logged when no mappings are configured.
        if (!mappings.isEmpty()) {
            LOG.warn("Failed to remap: '{}' doesn't match configured prefixes {}", remote, this);
        }

        return remote;
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        for (Map.Entry<String, String> entry : mappings.entrySet()) {
            if (!result.toString().isEmpty()) {
                result.append(", ");
            }
            result.append(String.format("{from=%s, to=%s}", entry.getKey(), entry.getValue()));
        }

        return String.format("[%s]", result.toString());
    }

    public Map<String, String> getMappings() {
        return mappings;
    }

}
