/*
 * Maps the study table as a JPA entity that adds three links to BaseStudyEntity: the patient, an
 * optional referring physician name, and the study's series ordered by seriesNumber. Fields start
 * with empty objects or an empty set, and getSeries swaps a null set for an empty one, so callers
 * need no null checks.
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
public class StudyEntity extends BaseStudyEntity {

    @ManyToOne
    @JoinColumn(name = "patient_fk")
    private PatientEntity patient = new PatientEntity();

    /**
     * With NotFoundAction.IGNORE, Hibernate yields null instead of failing when ref_phys_name_fk
     * points to no existing row.
     */
    @NotFound(action = NotFoundAction.IGNORE)
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "ref_phys_name_fk")
    private PersonNameEntity referringPhysician = new PersonNameEntity();

    @OneToMany
    @JoinColumn(name = "study_fk")
    @OrderBy("seriesNumber ASC")
    private Set<SeriesEntity> series = Collections.emptySet();

    public Set<SeriesEntity> getSeries() {
        if (series == null) {
            series = Collections.emptySet();
        }
        return series;
    }

    public void setSeries(Set<SeriesEntity> series) {
        this.series = series;
    }
}
