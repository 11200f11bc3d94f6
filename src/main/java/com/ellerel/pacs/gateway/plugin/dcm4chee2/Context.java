/*
 * Builds and holds the resources for one configuration: a JPA entity manager factory from
 * JPAManager, a PacsDao over that factory, a StorageMapper for the mapped storage locations, and a
 * flag telling whether the Tags class has a PATIENT_BIRTH_DATE field. All of them are created
 * eagerly in the constructor, and close releases the factory.
 */
package com.ellerel.pacs.gateway.plugin.dcm4chee2;

import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.dcm4chee2.dao.PacsDao;
import com.ellerel.pacs.gateway.plugin.dcm4chee2.util.StorageMapper;

import jakarta.persistence.EntityManagerFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Contains references for re-used resources, not thread safe
 */
public class Context {
    private static final Logger LOG = LoggerFactory.getLogger(Context.class);

    private PluginConfiguration config;
    private EntityManagerFactory entityManagerFactory;
    private PacsDao pacsDao;
    private StorageMapper storageMapper;
    private boolean supportedPatientBirthdate;

    /**
     * Standard constructor
     */
    public Context(PluginConfiguration config) {
        LOG.debug("Creating plugin context. {}", config);
        this.config = config;
        // Must come before the PacsDao, which is built on this factory.
        this.entityManagerFactory = JPAManager.createEntityManagerFactory(config);
        this.pacsDao = new PacsDao(this.entityManagerFactory, config);
        this.storageMapper = new StorageMapper(config.getMappedStorageLocations());

        try {
            // Looks up a public field by name through reflection. A Tags class without it throws
            // NoSuchFieldException, which sets the flag false and logs a warning instead of
            // failing construction.
            Tags.class.getField("PATIENT_BIRTH_DATE");
            supportedPatientBirthdate = true;
        } catch (NoSuchFieldException e) {
            supportedPatientBirthdate = false;
            LOG.warn("PATIENT_BIRTH_DATE tag is not supported", e);
        }
    }

    public PluginConfiguration getConfig() {
        return config;
    }

    public PacsDao getPacsDao() {
        return pacsDao;
    }

    public StorageMapper getStorageMapper() {
        return storageMapper;
    }

    /**
     * Returns whether the SDK Tags class supports the 'PATIENT_BIRTH_DATE' tag
     */
    public boolean isSupportedPatientBirthdate() {
        return supportedPatientBirthdate;
    }

    /**
     * Closes the entity manager factory
     */
    public void close() {
        // After this the factory handed to PacsDao is closed, so queries through getPacsDao depend
        // on a closed factory.
        entityManagerFactory.close();
    }
}
