/*
 * Maps the patient table's shared columns for the patient subclasses, which add their own
 * patient-ID and person-name links; each basic column is kept out of inserts and updates.
 */
package com.ellerel.pacs.gateway.plugin.dcm4chee5.db.entity;

import jakarta.persistence.Column;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.MappedSuperclass;
import jakarta.persistence.OneToOne;

@MappedSuperclass
public class BasePatientEntity {
    @Id
    @Column(name = "pk", unique = true, insertable = false, updatable = false)
    private Integer pk;
    @Column(name = "pat_birthdate", insertable = false, updatable = false)
    private String patientBirthDate;
    @Column(name = "pat_sex", insertable = false, updatable = false)
    private String patientSex;
    /**
     * Reads the pat_name_fk column that the subclasses also join personName on; because this
     * mapping is neither insertable nor updatable, the two mappings can share the column.
     */
    @Column(name = "pat_name_fk", insertable = false, updatable = false)
    private Integer nameFk;
    @OneToOne
    @JoinColumn(name = "dicomattrs_fk")
    private DicomAttrsEntity patientAttribute = new DicomAttrsEntity();

    /**
     * A null key reads as -1, so a new patient reports -1 and one with key 42 reports 42.
     */
    public Integer getPk() {
        if (pk == null)
            return -1;
        return pk;
    }

    public void setPk(Integer pk) {
        this.pk = pk;
    }
}
