package com.ellerel.pacs.gateway.plugin.dcm4chee5.types;

/**
 * Where the archive keeps one instance: a storage id and the path under that storage's root.
 */
public record LocationData(String storageId, String path, String seriesUid, String instanceUid) {
}
