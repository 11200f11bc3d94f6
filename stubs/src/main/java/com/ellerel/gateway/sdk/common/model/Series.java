/*
 * Stand-in for the PACS gateway host's plugin SDK (not served anywhere), written from its callers in the plugins.
 */
package com.ellerel.gateway.sdk.common.model;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class Series extends Element {

    private final Map<String, Image> images = new LinkedHashMap<>();

    public Series(String uid) {
        super(Tags.SERIES_INSTANCE_UID, uid);
    }

    /** The images in the order they were added; removing from it removes the image. */
    public Collection<Image> getImages() {
        return images.values();
    }

    public Image getImage(String uid) {
        return images.get(uid);
    }

    public boolean hasImage(String uid) {
        return images.containsKey(uid);
    }

    public void addImage(Image image) {
        addChild(images, image);
    }
}
