/*
 * Patient mapping that joins its ID through patient_id_fk and its name through the
 * column-per-component PersonNameEntity.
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
public class PatientEntity extends BasePatientEntity {
    @OneToOne
    @JoinColumn(name = "patient_id_fk")
    private PatientIdEntity patientId = new PatientIdEntity();
    /**
     * NotFound IGNORE leaves personName null instead of raising an error when pat_name_fk matches
     * no person_name row.
     */
    @NotFound(action = NotFoundAction.IGNORE)
    @ManyToOne
    @JoinColumn(name = "pat_name_fk")
    private PersonNameEntity personName = new PersonNameEntity();
}
