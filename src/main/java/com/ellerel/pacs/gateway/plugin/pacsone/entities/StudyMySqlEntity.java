/*
 * Maps the study table with studydate as text; AwsS3Data queries whichever study entity
 * HibernateUtil.getStudyEntity names for the connection URL.
 */
package com.ellerel.pacs.gateway.plugin.pacsone.entities;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Table;

@Entity
@Table(name = "study")
public class StudyMySqlEntity extends StudyEntity {

    @Column(name = "studydate")
    private String studyDate;
}
