/*
 * Builds and caches Hibernate SessionFactory objects, one per storage id, configured from a JDBC
 * URL and credentials. getSessionFactory returns the cached factory for the id, or builds a new
 * one when none exists or the old one is closed. getConfiguration picks entity classes, the driver
 * and a GROUP_CONCAT_DISTINCT aggregate by matching the URL against known JDBC prefixes. Each
 * factory uses a HikariCP pool of 5 to 30 connections. isPostgreSql, getPatientEntity and
 * getStudyEntity apply the same URL test, so query code names the entity that the factory
 * registered.
 */
package com.ellerel.pacs.gateway.plugin.pacsone.utilities;

import com.ellerel.pacs.gateway.plugin.pacsone.PacsOnePluginException;
import com.ellerel.pacs.gateway.plugin.pacsone.entities.AeAssignedUserEntity;
import com.ellerel.pacs.gateway.plugin.pacsone.entities.AmazonS3BucketEntity;
import com.ellerel.pacs.gateway.plugin.pacsone.entities.ApplicationEntity;
import com.ellerel.pacs.gateway.plugin.pacsone.entities.ConfigEntity;
import com.ellerel.pacs.gateway.plugin.pacsone.entities.DbjobEntity;
import com.ellerel.pacs.gateway.plugin.pacsone.entities.InstanceEntity;
import com.ellerel.pacs.gateway.plugin.pacsone.entities.PatientMySqlEntity;
import com.ellerel.pacs.gateway.plugin.pacsone.entities.PatientPostgreSqlEntity;
import com.ellerel.pacs.gateway.plugin.pacsone.entities.SeriesEntity;
import com.ellerel.pacs.gateway.plugin.pacsone.entities.StudyMySqlEntity;
import com.ellerel.pacs.gateway.plugin.pacsone.entities.StudyPostgreSqlEntity;

import java.util.HashMap;
import java.util.Map;

import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.hibernate.query.sqm.function.FunctionKind;
import org.hibernate.query.sqm.function.PatternBasedSqmFunctionDescriptor;
import org.hibernate.query.sqm.produce.function.internal.PatternRenderer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Utility class for Hibernate initialization. */
public final class HibernateUtil {
    /**
     * Shared by all callers and guarded only by the synchronized getSessionFactory; keyed by
     * storage id, not by URL or credentials.
     */
    private static final Map<String, SessionFactory> sessionsFactories = new HashMap<>();
    private static final Logger log = LoggerFactory.getLogger(HibernateUtil.class);
    /**
     * Name under which a distinct, comma-joined string aggregate is registered; each dialect that
     * has it supplies its own SQL pattern.
     */
    private static final String GROUP_CONCAT_DISTINCT = "GROUP_CONCAT_DISTINCT";

    private HibernateUtil() {
    }

    /** Create or re-create a SessionFactory for Hibernate connectivity. */
    public static synchronized SessionFactory getSessionFactory(String storageId, String url, String username, String password) {
        // An open factory is reused even if the URL or credentials passed now differ; a new one is
        // built only when the entry is missing or closed, and it replaces the old map entry.
        SessionFactory currentSessionFactory = sessionsFactories.get(storageId);
        if (currentSessionFactory == null || currentSessionFactory.isClosed()) {
            currentSessionFactory = createSessionFactory(url, username, password);
            sessionsFactories.put(storageId, currentSessionFactory);
        }
        return currentSessionFactory;
    }

    /** Create a new SessionFactory for Hibernate connectivity. */
    private static SessionFactory createSessionFactory(String url, String username, String password) {
        if (log.isDebugEnabled()) {
            // The password itself is not logged, only whether it is non-blank.
            log.debug("Trying to create session factory with credentials: url={} username:{} password:{}", url, username, !CommonUtil.isEmpty(password));
        }

        // Entity mapping and the connection provider are set up when the factory is built, so
        // configuration errors surface here and reach the caller of getSessionFactory.
        return getConfiguration(url, username, password).buildSessionFactory();
    }

    /** Compile a Hibernate Configuration to build the corresponding SessionFactory. */
    private static Configuration getConfiguration(String url, String username, String password) {
        // Create cfg variable
        Configuration cfg = new Configuration()
                .addAnnotatedClass(SeriesEntity.class)
                .addAnnotatedClass(InstanceEntity.class)
                .addAnnotatedClass(AmazonS3BucketEntity.class)
                .addAnnotatedClass(ConfigEntity.class)
                .addAnnotatedClass(ApplicationEntity.class)
                .setProperty("hibernate.hikari.connectionTimeout", "20000") // milliseconds
                .setProperty("hibernate.hikari.minimumIdle", "5")
                .setProperty("hibernate.hikari.maximumPoolSize", "30")
                .setProperty("hibernate.hikari.idleTimeout", "300000")
                .setProperty("hibernate.connection.provider_class", "org.hibernate.hikaricp.internal.HikariCPConnectionProvider")
                .setProperty("hibernate.current_session_context_class", "org.hibernate.context.internal.ThreadLocalSessionContext")
                .setProperty("hibernate.hikari.jdbcUrl", url)
                .setProperty("hibernate.hikari.username", username)
                .setProperty("hibernate.hikari.password", password)
                .setProperty("hibernate.hikari.dataSource.cachePrepStmts", "true")
                .setProperty("hibernate.hikari.dataSource.prepStmtCacheSize", "250")
                .setProperty("hibernate.hikari.dataSource.prepStmtCacheSqlLimit", "2048")
                .setProperty("hibernate.hikari.dataSource.useServerPrepStmts", "true");
        // The PostgreSQL test comes first and is a substring match, so any URL containing
        // jdbc:postgresql gets the PostgreSQL entities; isPostgreSql applies the same test.
        if (url.contains("jdbc:postgresql")) {
            // separate patient and study entities are used for PostgreSQL
            cfg.addAnnotatedClass(PatientPostgreSqlEntity.class);
            cfg.addAnnotatedClass(StudyPostgreSqlEntity.class);

            // Here the aggregate renders as array_to_string(array_agg(distinct x), ', '), so
            // values A, B, A yield A and B joined by a comma and space.
            cfg.setProperty("jakarta.persistence.jdbc.driver", "org.postgresql.Driver").
                    addSqlFunction(GROUP_CONCAT_DISTINCT,
                    new PatternBasedSqmFunctionDescriptor(new PatternRenderer("array_to_string(array_agg(distinct ?1), ', ')"),
                    null, null, null, GROUP_CONCAT_DISTINCT , FunctionKind.AGGREGATE, null));
        } else {
            // Every non-PostgreSQL URL, including SQL Server and DB2, maps the MySQL patient and
            // study entities plus the job and AE user entities.
            cfg.addAnnotatedClass(PatientMySqlEntity.class);
            cfg.addAnnotatedClass(StudyMySqlEntity.class);
            cfg.addAnnotatedClass(DbjobEntity.class);
            cfg.addAnnotatedClass(AeAssignedUserEntity.class);
            if (url.contains("jdbc:mysql")) {
                // MySQL renders the same aggregate through group_concat with the same ', '
                // separator, so queries see one output format on both DBMS.
                cfg.setProperty("jakarta.persistence.jdbc.driver", "com.mysql.cj.jdbc.Driver").
                        addSqlFunction(GROUP_CONCAT_DISTINCT,
                        new PatternBasedSqmFunctionDescriptor(new PatternRenderer("group_concat(distinct ?1 SEPARATOR ', ')"),
                          null, null, null, GROUP_CONCAT_DISTINCT , FunctionKind.AGGREGATE, null));
            } else if (url.contains("jdbc:sqlserver")) {
                // SQL Server and DB2 only set the driver; GROUP_CONCAT_DISTINCT is not registered
                // for them.
                cfg.setProperty("jakarta.persistence.jdbc.driver", "com.microsoft.sqlserver.jdbc.SQLServerDriver");
            } else
            if (url.contains("jdbc:db2")) {
                cfg.setProperty("jakarta.persistence.jdbc.driver", "com.ibm.db2.jcc.DB2Driver");
            } else {
                // Any URL without a recognised prefix fails here, before a factory is built.
                throw new PacsOnePluginException("Unsupported DBMS in the connection string");
            }
        }

        // turn on logging on debug level
        if (log.isDebugEnabled()) {
            // SQL echo and statistics are decided once, when the factory is built, from the log
            // level at that moment.
            cfg.setProperty("hibernate.show_sql", "true")
                    .setProperty("hibernate.format_sql", "true")
                    .setProperty("hibernate.generate_statistics", "true");
        }
        return cfg;
    }

    /** Indicates if the plugins is configured to use a PostgreSQL connection string. */
    public static boolean isPostgreSql(String url) {
        // A null or blank URL counts as non-PostgreSQL.
        return !CommonUtil.isEmpty(url) && url.contains("jdbc:postgresql");
    }

    /** Return the patient entity name. */
    public static String getPatientEntity(String url) {
        if (isPostgreSql(url)) {
            return "PatientPostgreSqlEntity";
        }
        // Returned for every non-PostgreSQL URL, matching the patient entity that getConfiguration
        // registers for MySQL, SQL Server and DB2.
        return "PatientMySqlEntity";
    }

    /** Return the study entity name. */
    public static String getStudyEntity(String url) {
        if (isPostgreSql(url)) {
            return "StudyPostgreSqlEntity";
        }
        // Follows the same URL rule as getPatientEntity, so patient and study entity names always
        // come from the same DBMS family.
        return "StudyMySqlEntity";
    }
}
