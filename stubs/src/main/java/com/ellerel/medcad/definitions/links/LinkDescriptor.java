/*
 * Stand-in for the MedCad viewer's plugin API (not served anywhere), written from its caller, the links bundle.
 */
package com.ellerel.medcad.definitions.links;

import com.ellerel.medcad.definitions.Position;

import java.util.Map;
import java.util.TreeMap;

/**
 * An action of the viewer that opens a link.
 */
public class LinkDescriptor {

    private final String id;
    private String actionDisplayName;
    private final Position position;
    private final Link link;
    private final Map<String, String> parameters = new TreeMap<>();

    public LinkDescriptor(String id, String actionDisplayName, Position position, Link link) {
        this.id = id;
        this.actionDisplayName = actionDisplayName;
        this.position = position;
        this.link = link;
    }

    public String getId() {
        return id;
    }

    public String getActionDisplayName() {
        return actionDisplayName;
    }

    public Position getPosition() {
        return position;
    }

    public Link getLink() {
        return link;
    }

    public Map<String, String> getParameters() {
        return parameters;
    }

    /**
     * Keeps the parameters; {@code name}, {@code url}, {@code windowWidth} and {@code windowHeight} also replace the
     * descriptor's own values.
     */
    public void updateFromParameters(Map<String, String> values) {
        parameters.putAll(values);
        actionDisplayName = values.getOrDefault("name", actionDisplayName);
        link.update(values.getOrDefault("url", link.getUrl()),
                values.containsKey("windowWidth") ? Integer.valueOf(values.get("windowWidth")) : link.getWindowWidth(),
                values.containsKey("windowHeight") ? Integer.valueOf(values.get("windowHeight")) : link.getWindowHeight());
    }
}
