/*
 * Stand-in for the PACS gateway host's plugin SDK (not served anywhere), written from its callers in the plugins.
 */
package com.ellerel.gateway.sdk.common.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A study, series or image: its attributes by tag number, its uid stored under its level's UID tag.
 */
public abstract class Element {

    private final int uidTag;
    private final Map<Integer, Object> attributes = new LinkedHashMap<>();

    protected Element(Tags uidTag, String uid) {
        this.uidTag = uidTag.getTag();
        if (uid != null) {
            attributes.put(this.uidTag, uid);
        }
    }

    public String getUid() {
        return (String) attributes.get(uidTag);
    }

    public Map<Integer, Object> getAttributes() {
        return attributes;
    }

    public void setAttribute(Tags tag, Object value) {
        setAttribute(tag.getTag(), value);
    }

    public void setAttribute(int tag, Object value) {
        attributes.put(tag, value);
    }

    public Object getAttribute(Tags tag) {
        return getAttribute(tag.getTag());
    }

    public Object getAttribute(int tag) {
        return attributes.get(tag);
    }

    public <T> T getAttribute(Tags tag, Class<T> type) {
        return getAttribute(tag.getTag(), type);
    }

    /**
     * The value as the given type; numbers and their text stand for each other.
     */
    public <T> T getAttribute(int tag, Class<T> type) {
        Object value = attributes.get(tag);
        if (value == null || type.isInstance(value)) {
            return type.cast(value);
        }
        if (type == String.class) {
            return type.cast(value.toString());
        }
        if (type == Integer.class && value instanceof String) {
            String text = ((String) value).trim();
            return text.isEmpty() ? null : type.cast(Integer.valueOf(text));
        }
        throw new ClassCastException("Attribute " + Tags.getTagHexString(tag) + " is a " + value.getClass().getName());
    }

    public boolean hasAttribute(Tags tag) {
        return attributes.containsKey(tag.getTag());
    }

    /** Adds a child under its uid; a uid that is there already is refused. */
    protected static <E extends Element> void addChild(Map<String, E> children, E child) {
        if (children.putIfAbsent(child.getUid(), child) != null) {
            throw new PacsGatewayException("Duplicate uid " + child.getUid());
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + attributes;
    }
}
