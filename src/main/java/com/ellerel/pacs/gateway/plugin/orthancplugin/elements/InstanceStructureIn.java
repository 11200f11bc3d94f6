/*
 * Read-only view of one DICOM instance's identifying and encoding values, all as strings.
 */
package com.ellerel.pacs.gateway.plugin.orthancplugin.elements;

public interface InstanceStructureIn {
    String getSopInstanceUID();

    String getInstanceNumber();

    String getSopClassUID();

    String getTransferSyntax();

    String getNumberOfFrames();
}
