/*
 * Maps one row of the dbjob table for JPA, with Lombok getters and setters on every field. The
 * database fills id on insert through its identity column, so a new instance reads 0 until it is
 * persisted. The field clazz holds the class column, since class is a reserved word in Java.
 * Priority and schedule are shorts, and retries and retryinterval are bytes, so column values
 * beyond those ranges cannot be held.
 */
package com.ellerel.pacs.gateway.plugin.pacsone.entities;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.sql.Timestamp;

import lombok.Getter;
import lombok.Setter;

/**
 * A job for the PacsOne server, such as forwarding a study to another AE.
 */
@Entity
@Table(name = "dbjob")
@Getter
@Setter
public class DbjobEntity {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "id")
    private int id;

    @Column(name = "username")
    private String username;

    @Column(name = "aetitle")
    private String aetitle;

    @Column(name = "type")
    private String type;

    @Column(name = "priority")
    private short priority;

    @Column(name = "class")
    private String clazz;

    @Column(name = "uuid")
    private String uuid;

    @Column(name = "submittime")
    private Timestamp submittime;

    @Column(name = "schedule")
    private short schedule;

    @Column(name = "status")
    private String status;

    @Column(name = "details")
    private String details;

    @Column(name = "retries")
    private byte retries;

    @Column(name = "retryinterval")
    private byte retryinterval;
}
