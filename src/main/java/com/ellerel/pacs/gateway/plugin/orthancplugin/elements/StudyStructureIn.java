/*
 * Read-only view of a study's identifiers, referring physician, date, time and description, all as
 * strings.
 */
package com.ellerel.pacs.gateway.plugin.orthancplugin.elements;

public interface StudyStructureIn {
    String getStudyInstanceUID();

    String getAccessionNumber();

    String getStudyID();

    String getReferringPhysicianName();

    String getStudyDate();

    String getStudyTime();

    String getStudyDescription();
}
