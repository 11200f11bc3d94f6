/*
 * Describes one instance in a series listing: the shared instance values from InstanceCommonData
 * plus a SOP class UID read from the JSON key SopClassUid.
 */
package com.ellerel.pacs.gateway.plugin.orthancplugin.elements;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.ellerel.pacs.gateway.plugin.orthancplugin.util.CommonUtils;

public class InstanceInfoData extends InstanceCommonData implements InstanceStructureIn {
    @JsonProperty("SopClassUid")
    private String sopClassUID;

    @Override
    public String getSopClassUID() {
        return CommonUtils.getString(sopClassUID);
    }

    public void setSopClassUID(String sopClassUID) {
        this.sopClassUID = sopClassUID;
    }

    /**
     * Wraps the inherited text in braces and appends sopClassUID.
     */
    @Override
    public String toString() {
        return '{' + super.toString() + ", sopClassUID='" + sopClassUID + '\'' +
                '}';
    }
}
