package com.ellerel.pacs.gateway.plugin.dcm4chee5.db.entity;

import jakarta.persistence.Entity;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.OneToOne;
import jakarta.persistence.Table;

/**
 * Owning side of the patient link. Patient531Entity.patientId is mapped by this field through
 * patient_fk.
 */
@Entity
@Table(name = "patient_id")
public class PatientId531Entity extends BasePatientIdEntity {
    // left unset: Patient531Entity already creates a PatientId531Entity, so creating one here would recurse forever
    @OneToOne
    @JoinColumn(name = "patient_fk")
    private Patient531Entity patient;
}
