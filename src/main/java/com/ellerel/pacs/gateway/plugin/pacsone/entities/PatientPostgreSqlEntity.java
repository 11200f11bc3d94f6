/*
 * Maps the same patient table as its sibling, but reads birthdate as java.sql.Date instead of
 * text.
 */
package com.ellerel.pacs.gateway.plugin.pacsone.entities;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Table;

import java.sql.Date;

@Entity
@Table(name = "patient")
public class PatientPostgreSqlEntity extends PatientEntity {

    @Column(name = "birthdate")
    private Date birthDate;

}
