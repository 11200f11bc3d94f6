/*
 * Maps a patient_id row with only the shared key and ID columns.
 */
package com.ellerel.pacs.gateway.plugin.dcm4chee5.db.entity;

import jakarta.persistence.Entity;
import jakarta.persistence.Table;

@Entity
@Table(name = "patient_id")
public class PatientIdEntity extends BasePatientIdEntity {
}
