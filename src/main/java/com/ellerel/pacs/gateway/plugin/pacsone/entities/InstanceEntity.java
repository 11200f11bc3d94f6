/*
 * Gives a view of a stored image row: its SOP instance UID key, SOP class, transfer syntax, frame
 * count, series UID, file path and instance number.
 */
package com.ellerel.pacs.gateway.plugin.pacsone.entities;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import lombok.Getter;
import lombok.Setter;

@Entity
@Table(name = "image")
@Getter
@Setter
public class InstanceEntity {

    /**
     * Every column here is marked neither insertable nor updatable, so persisting or merging this
     * entity writes none of these fields.
     */
    @Id
    @Column(name = "uuid", unique = true, insertable = false, updatable = false)
    private String sopInstanceUID;

    @Column(name = "sopclass", insertable = false, updatable = false)
    private String sopClassUID;

    @Column(name = "xfersyntax", insertable = false, updatable = false)
    private String transferSyntaxUID;

    /**
     * The frame count and the instance number are held as text, so callers must parse them before
     * doing arithmetic.
     */
    @Column(name = "numframes", insertable = false, updatable = false)
    private String numberOfFrames;

    @Column(name = "seriesuid", insertable = false, updatable = false)
    private String seriesUID;

    @Column(name = "path", insertable = false, updatable = false)
    private String path;

    @Column(name = "instance", insertable = false, updatable = false)
    private String instanceNumber;

}
