/*
 * Read-only view of a series' UID, modality, number and description.
 */
package com.ellerel.pacs.gateway.plugin.orthancplugin.elements;

public interface SeriesStructureIn {
    String getSeriesInstanceUID();

    String getModality();

    String getSeriesNumber();

    String getSeriesDescription();
}
