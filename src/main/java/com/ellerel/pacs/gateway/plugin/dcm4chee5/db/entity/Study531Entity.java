/*
 * Study mapping like Study523Entity, except that the patient is a Patient531Entity, whose ID row
 * points back to the patient. It shares Series523Entity for series and PersonName523Entity for the
 * referring physician.
 */
package com.ellerel.pacs.gateway.plugin.dcm4chee5.db.entity;

import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToMany;
import jakarta.persistence.OrderBy;
import jakarta.persistence.Table;

import java.util.Collections;
import java.util.Set;

import org.hibernate.annotations.NotFound;
import org.hibernate.annotations.NotFoundAction;

@Entity
@Table(name = "study")
public class Study531Entity extends BaseStudyEntity {
    @ManyToOne
    @JoinColumn(name = "patient_fk")
    private Patient531Entity patient = new Patient531Entity();
    /**
     * LAZY asks for the physician to load only when used, and NotFound IGNORE gives null instead
     * of an error when ref_phys_name_fk matches no row.
     */
    @NotFound(action = NotFoundAction.IGNORE)
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "ref_phys_name_fk")
    private PersonName523Entity referringPhysician = new PersonName523Entity();
    @OneToMany
    @JoinColumn(name = "study_fk")
    @OrderBy("seriesNumber ASC")
    private Set<Series523Entity> series = Collections.emptySet();

    /**
     * Gives the immutable empty set in place of null, so iterating is always possible but adding
     * to the result is not.
     */
    public Set<Series523Entity> getSeries() {
        if (series == null)
            series = Collections.emptySet();
        return series;
    }

    public void setSeries(Set<Series523Entity> series) {
        this.series = series;
    }
}
