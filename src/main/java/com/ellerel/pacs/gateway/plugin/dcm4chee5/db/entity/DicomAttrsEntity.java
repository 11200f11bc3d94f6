/*
 * Maps a dicomattrs row that a patient reaches through dicomattrs_fk, holding its key and raw
 * attrs bytes.
 */
package com.ellerel.pacs.gateway.plugin.dcm4chee5.db.entity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

@Entity
@Table(name = "dicomattrs")
public class DicomAttrsEntity {
    @Id
    @Column(name = "pk", unique = true, insertable = false, updatable = false)
    private Integer pk;
    @Column(name = "attrs", insertable = false, updatable = false)
    private byte[] attrs;

    /**
     * Returns -1 when no key is loaded.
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
