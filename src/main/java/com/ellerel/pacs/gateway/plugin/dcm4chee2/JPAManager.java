/*
 * Builds a new Hibernate-backed JPA EntityManagerFactory over the dcm4chee2 archive database of
 * one storage. It maps the patient, study, series, instance, file and file-system entities and
 * pools connections with HikariCP. Nothing is cached: each call builds a fresh factory, so the
 * caller holds the result and is the one to close it.
 */
package com.ellerel.pacs.gateway.plugin.dcm4chee2;

import com.ellerel.pacs.gateway.plugin.dcm4chee2.entity.FileEntity;
import com.ellerel.pacs.gateway.plugin.dcm4chee2.entity.FileSystemEntity;
import com.ellerel.pacs.gateway.plugin.dcm4chee2.entity.InstanceEntity;
import com.ellerel.pacs.gateway.plugin.dcm4chee2.entity.PatientEntity;
import com.ellerel.pacs.gateway.plugin.dcm4chee2.entity.SeriesEntity;
import com.ellerel.pacs.gateway.plugin.dcm4chee2.entity.StudyEntity;

import jakarta.persistence.EntityManagerFactory;

import org.hibernate.cfg.Configuration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds the JPA entity manager factory over the archive database of a storage.
 */
public final class JPAManager {
    private static final Logger LOG = LoggerFactory.getLogger(JPAManager.class);

    private JPAManager() {
    }

    public static EntityManagerFactory createEntityManagerFactory(PluginConfiguration config) {
        LOG.debug("Creating entity manager factory for storage {}", config.getId());
        // Hibernate's SessionFactory is itself an EntityManagerFactory, so the built factory is
        // returned directly. No driver class is set, so Hikari finds the JDBC driver from the URL.
        // minimumIdle 0 lets the pool drop all idle connections, and statistics collection follows
        // the storage's enableStatistics flag.
        return new Configuration()
                .addAnnotatedClass(PatientEntity.class)
                .addAnnotatedClass(StudyEntity.class)
                .addAnnotatedClass(SeriesEntity.class)
                .addAnnotatedClass(InstanceEntity.class)
                .addAnnotatedClass(FileEntity.class)
                .addAnnotatedClass(FileSystemEntity.class)
                .setProperty("hibernate.connection.provider_class", "org.hibernate.hikaricp.internal.HikariCPConnectionProvider")
                .setProperty("hibernate.hikari.jdbcUrl", config.getUrl())
                .setProperty("hibernate.hikari.username", config.getUsername())
                .setProperty("hibernate.hikari.password", config.getPassword())
                .setProperty("hibernate.hikari.minimumIdle", "0")
                .setProperty("hibernate.generate_statistics", String.valueOf(config.isEnableStatistics()))
                .buildSessionFactory();
    }
}
