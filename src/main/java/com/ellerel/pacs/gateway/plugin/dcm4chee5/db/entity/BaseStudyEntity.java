/*
 * Maps the study table's common columns without writing them, for the study subclasses that add
 * the patient, referring physician and series links.
 */
package com.ellerel.pacs.gateway.plugin.dcm4chee5.db.entity;

import jakarta.persistence.Column;
import jakarta.persistence.Id;
import jakarta.persistence.MappedSuperclass;

@MappedSuperclass
public class BaseStudyEntity {
    /**
     * Starts at -1 rather than null, which is also what getPk returns for a null key, so a new
     * study and one set to null both report -1.
     */
    @Id
    @Column(name = "pk", unique = true, insertable = false, updatable = false)
    private Integer pk = -1;
    @Column(name = "study_iuid", insertable = false, updatable = false)
    private String studyUID;
    @Column(name = "study_id", insertable = false, updatable = false)
    private String studyID;
    @Column(name = "study_desc", insertable = false, updatable = false)
    private String studyDescription;
    @Column(name = "study_date", insertable = false, updatable = false)
    private String studyDate;
    @Column(name = "study_time", insertable = false, updatable = false)
    private String studyTime;
    @Column(name = "accession_no", insertable = false, updatable = false)
    private String accessionNumber;
    @Column(name = "created_time", insertable = false, updatable = false)
    private String createdTime;

    public Integer getPk() {
        if (pk == null)
            return -1;
        return pk;
    }

    public void setPk(Integer pk) {
        this.pk = pk;
    }
}
