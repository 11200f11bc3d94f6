/*
 * Maps the series table's common columns without writing them, and loads each series' instances
 * through the series_fk key on the instance table. The subclasses differ only in the column they
 * read as sourceAE.
 */
package com.ellerel.pacs.gateway.plugin.dcm4chee5.db.entity;

import jakarta.persistence.Column;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.MappedSuperclass;
import jakarta.persistence.OneToMany;
import jakarta.persistence.OrderBy;

import java.util.Collections;
import java.util.Set;

@MappedSuperclass
public class BaseSeriesEntity {
    @Id
    @Column(name = "pk", unique = true, insertable = false, updatable = false)
    private Integer pk;
    @Column(name = "study_fk", insertable = false, updatable = false)
    private Integer studyFk;
    @Column(name = "modality", insertable = false, updatable = false)
    private String modality;
    @Column(name = "series_iuid", insertable = false, updatable = false)
    private String seriesInstanceUID;
    @Column(name = "series_desc", insertable = false, updatable = false)
    private String seriesDescription;
    @Column(name = "series_no", insertable = false, updatable = false)
    private Integer seriesNumber;
    /**
     * OrderBy names the InstanceEntity field instanceNumber and not the inst_no column, so
     * renaming that field breaks this ordering.
     */
    @OneToMany
    @JoinColumn(name = "series_fk")
    @OrderBy("instanceNumber ASC")
    private Set<InstanceEntity> instance = Collections.emptySet() ;

    public Integer getPk() {
        if (pk == null)
            return -1;
        return pk;
    }

    public void setPk(Integer pk) {
        this.pk = pk;
    }

    public String getModality() {
        return modality;
    }

    public void setModality(String modality) {
        this.modality = modality;
    }

    /**
     * Swaps a null set for the immutable empty set, so callers can iterate without a null check
     * but must not add to the result.
     */
    public Set<InstanceEntity> getInstance() {
        if (instance == null)
            instance = Collections.emptySet();
        return instance;
    }

    public void setInstance(Set<InstanceEntity> instance) {
        this.instance = instance;
    }
}
