/*
 * Patient mapping whose ID row points back to it, paired with PersonName523Entity for the name.
 */
package com.ellerel.pacs.gateway.plugin.dcm4chee5.db.entity;

import jakarta.persistence.Entity;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToOne;
import jakarta.persistence.Table;

import org.hibernate.annotations.NotFound;
import org.hibernate.annotations.NotFoundAction;

@Entity
@Table(name = "patient")
public class Patient531Entity extends BasePatientEntity {
    /**
     * This is the inverse side of PatientId531Entity.patient, so the patient_fk column on
     * patient_id carries the link and no key column is read here.
     */
    @OneToOne(mappedBy = "patient")
    private PatientId531Entity patientId = new PatientId531Entity();
    @NotFound(action = NotFoundAction.IGNORE)
    @ManyToOne
    @JoinColumn(name = "pat_name_fk")
    private PersonName523Entity personName = new PersonName523Entity();
}
