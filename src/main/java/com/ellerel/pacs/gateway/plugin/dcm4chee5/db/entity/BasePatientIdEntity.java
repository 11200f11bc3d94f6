/*
 * Maps the shared key and pat_id columns of patient_id rows for its subclasses.
 */
package com.ellerel.pacs.gateway.plugin.dcm4chee5.db.entity;

import jakarta.persistence.Column;
import jakarta.persistence.Id;
import jakarta.persistence.MappedSuperclass;

@MappedSuperclass
public class BasePatientIdEntity {
    @Id
    @Column(name = "pk", unique = true, insertable = false, updatable = false)
    private Integer pk;
    @Column(name = "pat_id", insertable = false, updatable = false)
    private String patientId;

    /**
     * Returns -1 instead of null when no key is set.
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
