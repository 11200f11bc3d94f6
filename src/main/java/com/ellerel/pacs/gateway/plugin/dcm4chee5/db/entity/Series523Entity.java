/*
 * Series mapping that reads sourceAE from sending_aet; Study523Entity and Study531Entity load
 * their series as this type.
 */
package com.ellerel.pacs.gateway.plugin.dcm4chee5.db.entity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Table;

@Entity
@Table(name = "series")
public class Series523Entity extends BaseSeriesEntity {
    @Column(name = "sending_aet", insertable = false, updatable = false)
    private String sourceAE;
}
