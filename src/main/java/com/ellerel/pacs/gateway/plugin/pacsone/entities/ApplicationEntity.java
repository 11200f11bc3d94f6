/*
 * Maps a row of the applentity table by its title; AwsS3Data reads longTermDir from it to find
 * where a study's files are kept.
 */
package com.ellerel.pacs.gateway.plugin.pacsone.entities;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@Entity
@Table(name = "applentity")
@Getter
@Setter
@EqualsAndHashCode
public class ApplicationEntity {

    @Id
    @Column
    private String title;

    @Column(name = "longtermdir")
    private String longTermDir;
}
