/*
 * Maps the patient table with birthdate read as a plain string; the sibling mapping reads the same
 * column as a date.
 */
package com.ellerel.pacs.gateway.plugin.pacsone.entities;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Table;

@Entity
@Table(name = "patient")
public class PatientMySqlEntity extends PatientEntity{

    @Column(name = "birthdate")
    private String birthDate;

}
