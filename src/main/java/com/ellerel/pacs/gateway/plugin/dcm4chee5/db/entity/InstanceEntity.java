/*
 * Maps an instance row with its SOP UIDs, number and frame count, and links it to the location row
 * that points back at it. The getter never returns null: a missing location becomes an empty
 * LocationEntity whose key reads -1.
 */
package com.ellerel.pacs.gateway.plugin.dcm4chee5.db.entity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.OneToOne;
import jakarta.persistence.Table;

import org.hibernate.annotations.NotFound;
import org.hibernate.annotations.NotFoundAction;

@Entity
@Table(name = "instance")
public class InstanceEntity {
    @Id
    @Column(name = "pk", unique = true, insertable = false, updatable = false)
    private Integer pk;
    @Column(name = "sop_cuid", insertable = false, updatable = false)
    private String sopClassUID;
    @Column(name = "sop_iuid", insertable = false, updatable = false)
    private String sopInstanceUID;
    @Column(name = "inst_no", insertable = false, updatable = false)
    private Integer instanceNumber;
    @Column(name = "series_fk", insertable = false, updatable = false)
    private Integer seriesFk;
    @Column(name = "num_frames", insertable = false, updatable = false)
    private Integer numberOfFrames;
    /**
     * This is the inverse side of LocationEntity.instanceFk, so the location row holds the
     * instance_fk key. NotFound IGNORE makes Hibernate leave this null instead of failing when no
     * location row matches.
     */
    @NotFound(action = NotFoundAction.IGNORE)
    @OneToOne(mappedBy = "instanceFk")
    private LocationEntity location = new LocationEntity();

    public Integer getPk() {
        if (pk == null)
            return -1;
        return pk;
    }

    public void setPk(Integer pk) {
        this.pk = pk;
    }

    /**
     * A null from a missing row becomes an empty LocationEntity, and its getPk() of -1 is how a
     * caller can tell no location was found.
     */
    public LocationEntity getLocation() {
        if (location == null) {
            location = new LocationEntity();
        }

        return location;
    }

    public void setLocation(LocationEntity location) {
        this.location = location;
    }
}
