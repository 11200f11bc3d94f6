package com.ellerel.pacs.gateway.plugin.dcm4chee2.dao.query;

/**
 * JPQL alias names for study, series and patient, shared by query fragments.
 */
public class Alias {
    public static final String STUDY_ALIAS = "s";
    public static final String SERIES_ALIAS = "sr";
    public static final String PATIENT_ALIAS = "p";

    private Alias() {

    }
}
