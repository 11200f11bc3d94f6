/*
 * Stand-in for the MedCad viewer's plugin API (not served anywhere), written from its caller, the links bundle.
 */
package com.ellerel.medcad.definitions.links;

import java.util.List;

/**
 * A URL and how the viewer opens it.
 */
public class Link {

    private String url;
    private final List<SearchParam> searchParams;
    private final OpenType openType;
    private Integer windowWidth;
    private Integer windowHeight;
    private final ViewPortsLayout layout;

    public Link(String url, List<SearchParam> searchParams, OpenType openType, Integer windowWidth, Integer windowHeight,
                ViewPortsLayout layout) {
        this.url = url;
        this.searchParams = searchParams;
        this.openType = openType;
        this.windowWidth = windowWidth;
        this.windowHeight = windowHeight;
        this.layout = layout;
    }

    public String getUrl() {
        return url;
    }

    public List<SearchParam> getSearchParams() {
        return searchParams;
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

    public ViewPortsLayout getLayout() {
        return layout;
    }

    void update(String url, Integer windowWidth, Integer windowHeight) {
        this.url = url;
        this.windowWidth = windowWidth;
        this.windowHeight = windowHeight;
    }
}
