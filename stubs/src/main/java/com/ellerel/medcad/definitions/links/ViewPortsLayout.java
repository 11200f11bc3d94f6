/*
 * Stand-in for the MedCad viewer's plugin API (not served anywhere), written from its caller, the links bundle.
 */
package com.ellerel.medcad.definitions.links;

/**
 * The viewport grid a CONFIGURED_VIEWPORT_IFRAME link opens in, and the viewport that shows it.
 */
public class ViewPortsLayout {

    private int rows;
    private int columns;
    private int viewport;

    public int getRows() {
        return rows;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

    public int getColumns() {
        return columns;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    public int getViewport() {
        return viewport;
    }

    public void setViewport(int viewport) {
        this.viewport = viewport;
    }
}
