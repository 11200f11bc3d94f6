/*
 * Maps the study table with studydate as java.sql.Date; all other columns come from StudyEntity.
 */
package com.ellerel.pacs.gateway.plugin.pacsone.entities;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Table;

import java.sql.Date;

@Entity
@Table(name = "study")
public class StudyPostgreSqlEntity extends StudyEntity {
    @Column(name = "studydate")
    private Date studyDate;
}
