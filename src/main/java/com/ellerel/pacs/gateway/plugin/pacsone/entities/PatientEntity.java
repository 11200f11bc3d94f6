/*
 * Holds the patient name columns for the entities that extend it. As a mapped superclass it has no
 * table of its own: each subclass maps these fields into its own table, with origid as the primary
 * key.
 */
package com.ellerel.pacs.gateway.plugin.pacsone.entities;

import jakarta.persistence.Column;
import jakarta.persistence.Id;
import jakarta.persistence.MappedSuperclass;

@MappedSuperclass
public class PatientEntity {

    @Id
    @Column(name = "origid", unique = true, nullable = false)
    private String patientId;

    @Column(name = "lastname")
    private String lastName;

    @Column(name = "firstname")
    private String firstName;

    @Column(name = "middlename")
    private String middleName;

    @Column(name = "prefix")
    private String prefix;

    @Column(name = "suffix")
    private String suffix;

    @Column(name = "ideographic")
    private String ideographic;

    @Column(name = "phonetic")
    private String phonetic;

}
