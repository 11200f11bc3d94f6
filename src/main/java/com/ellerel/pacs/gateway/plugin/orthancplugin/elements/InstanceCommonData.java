/*
 * Holds the instance-level DICOM values shared by InstanceInfoData and InstanceSimplify, and
 * Jackson binds each one to the capitalized JSON key in its annotation. Getters pass the stored
 * string through CommonUtils.getString instead of returning it raw, and setters store their
 * argument unchanged.
 */
package com.ellerel.pacs.gateway.plugin.orthancplugin.elements;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.ellerel.pacs.gateway.plugin.orthancplugin.util.CommonUtils;

/**
 * Declares no SOP class UID, so InstanceInfoData and InstanceSimplify each bind their own.
 */
public class InstanceCommonData {
    @JsonProperty("SOPInstanceUID")
    private String sopInstanceUID;
    @JsonProperty("InstanceNumber")
    private String instanceNumber;
    @JsonProperty("TransferSyntax")
    private String transferSyntax;
    /**
     * Kept as a string like the other fields, so a frame count is neither parsed nor range-checked
     * here.
     */
    @JsonProperty("NumberOfFrames")
    private String numberOfFrames;

    public String getSopInstanceUID() {
        return CommonUtils.getString(sopInstanceUID);
    }

    public void setSopInstanceUID(String sopInstanceUID) {
        this.sopInstanceUID = sopInstanceUID;
    }

    public String getInstanceNumber() {
        return CommonUtils.getString(instanceNumber);
    }

    public void setInstanceNumber(String instanceNumber) {
        this.instanceNumber = instanceNumber;
    }

    public String getTransferSyntax() {
        return CommonUtils.getString(transferSyntax);
    }

    public void setTransferSyntax(String transferSyntax) {
        this.transferSyntax = transferSyntax;
    }

    public String getNumberOfFrames() {
        return CommonUtils.getString(numberOfFrames);
    }

    public void setNumberOfFrames(String numberOfFrames) {
        this.numberOfFrames = numberOfFrames;
    }

    /**
     * Reads the raw fields rather than the getters, so an unset value prints as null. The text has
     * no braces because subclasses embed it inside their own.
     */
    @Override
    public String toString() {
        return "sopInstanceUID='" + sopInstanceUID + '\'' +
                ", instanceNumber='" + instanceNumber + '\'' +
                ", transferSyntax='" + transferSyntax + '\'' +
                ", numberOfFrames='" + numberOfFrames + '\'';
    }
}
