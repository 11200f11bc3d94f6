/*
 * Reads one row of the series table. Every column is marked neither insertable nor updatable and
 * there are only getters, so the entity serves lookups, not writes. Its instances are the
 * InstanceEntity rows whose seriesuid column holds this series' uuid. They are loaded through the
 * one-to-many join and sorted by their instanceNumber property, smallest first.
 */
package com.ellerel.pacs.gateway.plugin.pacsone.entities;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.OneToMany;
import jakarta.persistence.OrderBy;
import jakarta.persistence.Table;

import java.util.List;

import lombok.Getter;

@Entity
@Table(name = "series")
@Getter
public class SeriesEntity {

    @Id
    @Column(name = "uuid", unique = true, insertable = false, updatable = false)
    private String seriesInstanceUID;

    @Column(name = "studyuid", insertable = false, updatable = false)
    private String studyUID;

    @Column(name = "modality", insertable = false, updatable = false)
    private String modality;

    @Column(name = "description", insertable = false, updatable = false)
    private String seriesDescription;

    @Column(name = "seriesnumber", insertable = false, updatable = false)
    private String seriesNumber;

    @OneToMany
    @JoinColumn(name = "seriesuid", insertable = false, updatable = false)
    @OrderBy("instanceNumber ASC")
    private List<InstanceEntity> instances;

}
