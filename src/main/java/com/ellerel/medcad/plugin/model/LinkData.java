/*
 * Settings for one link, filled through the setters by Jackson from each element of the JSON array
 * and read back by LinkService to build link descriptors; null fields are omitted when serialized.
 */
package com.ellerel.medcad.plugin.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.ellerel.medcad.definitions.Position;
import com.ellerel.medcad.definitions.links.OpenType;
import com.ellerel.medcad.definitions.links.ViewPortsLayout;

import java.util.Map;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class LinkData {

    /**
     * name and url default to empty strings, so a JSON entry that leaves them out gives empty
     * values rather than null; an explicit JSON null still replaces them through the setter.
     */
    private String name = "";
    private Position position;
    private OpenType openType;
    private Integer windowWidth;
    private Integer windowHeight;
    private String url = "";
    private Map<String, String> searchParams;
    /**
     * LinkService passes layout on only when openType is CONFIGURED_VIEWPORT_IFRAME; for every
     * other open type it is dropped.
     */
    private ViewPortsLayout layout;
    /**
     * Per-link parameters. LinkService merges these first, so entries with the same key from the
     * parameters service replace them.
     */
    private Map<String, String> parameters;

    public void setName(String name) {this.name = name;}

    public void setPosition(Position position) {this.position = position;}

    public void setOpenType(OpenType openType) {this.openType = openType;}

    public void setWindowWidth(Integer windowWidth) {this.windowWidth = windowWidth;}

    public void setWindowHeight(Integer windowHeight) {this.windowHeight = windowHeight;}

    public void setUrl(String url) {this.url = url;}

    public void setSearchParams(Map<String, String> searchParams) {this.searchParams = searchParams;}

    public void setLayout(ViewPortsLayout layout) {this.layout = layout;}

    public void setParameters(Map<String, String> parameters) {this.parameters = parameters;}

    public String getName() {
        return name;
    }

    public Position getPosition() {
        return position;
    }

    public OpenType getOpenType() {
        return openType;
    }

    public Integer getWindowWidth() {
        return windowWidth;
    }

    public Integer getWindowHeight() {
        return windowHeight;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getSearchParams() {
        return searchParams;
    }

    public ViewPortsLayout getLayout() {
        return layout;
    }

    public Map<String, String> getParameters() {
        return parameters;
    }

}
