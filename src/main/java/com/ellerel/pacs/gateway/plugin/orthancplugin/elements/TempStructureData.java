/*
 * Plain holder for a structure string, its last-update text and a usePythonPlugin flag; it carries
 * no Jackson annotations.
 */
package com.ellerel.pacs.gateway.plugin.orthancplugin.elements;

import com.ellerel.pacs.gateway.plugin.orthancplugin.util.CommonUtils;

public class TempStructureData {
    private String lastUpdate;
    private String structure;
    /**
     * A primitive, so it defaults to false and can never be null, unlike the string fields.
     */
    private boolean usePythonPlugin;

    public String getLastUpdate() {
        return CommonUtils.getString(lastUpdate);
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public String getStructure() {
        return CommonUtils.getString(structure);
    }

    public void setStructure(String structure) {
        this.structure = structure;
    }

    public boolean isUsePythonPlugin() {
        return usePythonPlugin;
    }

    public void setUsePythonPlugin(boolean usePythonPlugin) {
        this.usePythonPlugin = usePythonPlugin;
    }

    /**
     * Prints raw fields, so unset strings show as null.
     */
    @Override
    public String toString() {
        return '{' +
                "lastUpdate='" + lastUpdate + '\'' +
                ", structure='" + structure + '\'' +
                ", usePythonPlugin=" + usePythonPlugin +
                '}';
    }
}
