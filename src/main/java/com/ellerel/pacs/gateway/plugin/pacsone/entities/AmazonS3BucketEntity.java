/*
 * Maps rows of the amazons3bucket table to a JPA entity exposed through Lombok getters only.
 */
package com.ellerel.pacs.gateway.plugin.pacsone.entities;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import lombok.Getter;

/**
 * The credentials of an S3 bucket that holds long-term storage.
 */
@Entity
@Table(name = "amazons3bucket")
@Getter
public class AmazonS3BucketEntity {

    /**
     * The bucket name is the primary key, so each name is one row.
     */
    @Id
    @Column(name = "name")
    private String name;

    @Column(name = "region")
    private String region;

    @Column(name = "accesskeyid")
    private String accessKeyId;

    @Column(name = "secretaccesskey")
    private String secretAccessKey;
}
