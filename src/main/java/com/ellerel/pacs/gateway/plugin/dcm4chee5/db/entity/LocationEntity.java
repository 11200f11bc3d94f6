/*
 * Maps a location row, giving the storage id, path, transfer syntax UID and object type for one
 * instance.
 */
package com.ellerel.pacs.gateway.plugin.dcm4chee5.db.entity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.OneToOne;
import jakarta.persistence.Table;

@Entity
@Table(name = "location")
public class LocationEntity {
    @Id
    @Column(name = "pk", unique = true, insertable = false, updatable = false)
    private Integer pk;
    @Column(name = "storage_id", insertable = false, updatable = false)
    private String storageId;
    /**
     * This owns the one-to-one with InstanceEntity: instance_fk here is the join key, and
     * InstanceEntity.location names this field in mappedBy, so renaming it breaks that mapping.
     */
    @OneToOne
    @JoinColumn(name = "instance_fk")
    private InstanceEntity instanceFk;
    @Column(name = "storage_path", insertable = false, updatable = false)
    private String path;
    @Column(name = "tsuid", insertable = false, updatable = false)
    private String transferSyntaxUID;
    @Column(name = "object_type", insertable = false, updatable = false)
    private Integer objectType;

    public Integer getPk() {
        if (pk == null)
            return -1;
        return pk;
    }

    public void setPk(Integer pk) {
        this.pk = pk;
    }
}
