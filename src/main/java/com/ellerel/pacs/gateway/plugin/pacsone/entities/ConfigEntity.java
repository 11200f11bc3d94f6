/*
 * Maps the config table to an entity whose only field, the long-term storage directory, is its
 * primary key.
 */
package com.ellerel.pacs.gateway.plugin.pacsone.entities;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import lombok.Getter;

@Entity
@Table(name = "config")
@Getter
public class ConfigEntity {

    @Id
    @Column(name = "longtermdir")
    private String longTermDir;
}
