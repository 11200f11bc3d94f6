/*
 * Builds and caches one Hibernate SessionFactory per storage id, with connections pooled through
 * HikariCP. getSessionFactory is the entry point: it reuses an open cached factory, or else calls
 * getConfig. getConfig picks entity classes by the configured PACS version, sets pool and session
 * properties, and registers a dialect-specific GROUP_CONCAT_DISTINCT aggregate for MySQL or
 * PostgreSQL URLs. Any other URL, and any failure while building, surfaces as
 * Dcm4chee5PluginException.
 */
package com.ellerel.pacs.gateway.plugin.dcm4chee5.db;

import com.ellerel.pacs.gateway.plugin.dcm4chee5.Dcm4chee5PluginException;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.PluginConfiguration;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.db.entity.DicomAttrsEntity;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.db.entity.InstanceEntity;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.db.entity.LocationEntity;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.db.entity.Patient523Entity;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.db.entity.Patient531Entity;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.db.entity.PatientEntity;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.db.entity.PatientId531Entity;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.db.entity.PatientIdEntity;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.db.entity.PersonName523Entity;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.db.entity.PersonNameEntity;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.db.entity.Series523Entity;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.db.entity.SeriesEntity;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.db.entity.Study523Entity;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.db.entity.Study531Entity;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.db.entity.StudyEntity;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.utils.CommonUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.hibernate.query.sqm.function.FunctionKind;
import org.hibernate.query.sqm.function.PatternBasedSqmFunctionDescriptor;
import org.hibernate.query.sqm.produce.function.internal.PatternRenderer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DBConnect {
	private static final Logger LOG = LoggerFactory.getLogger(DBConnect.class);
	/**
	 * A plain HashMap, so every access goes through the synchronized getSessionFactory.
	 */
	private static final Map<String, SessionFactory> sessionsFactories = new HashMap<>();
	/**
	 * Queries can call this one function name and get the matching aggregate SQL on either MySQL
	 * or PostgreSQL.
	 */
	private static final String GROUP_CONCAT_DISTINCT = "GROUP_CONCAT_DISTINCT";

	private DBConnect() {}

	private static Configuration getConfig(PluginConfiguration configData) {
		LOG.debug("Connect with config:{}", configData);
		Configuration cfg = new Configuration();
		cfg.addAnnotatedClass(InstanceEntity.class);
		cfg.addAnnotatedClass(LocationEntity.class);
		cfg.addAnnotatedClass(DicomAttrsEntity.class);
		// The thresholds are tried from "5.31" down to "5.23", and the first match wins. Each
		// branch maps its own Patient, Study, Series, PersonName and PatientId entity variants,
		// since only one set may be registered per factory.
		if (CommonUtil.v2HigherEqualThenV1("5.31", configData.getPacsVersion())) {
			cfg.addAnnotatedClass(PersonName523Entity.class);
			cfg.addAnnotatedClass(Patient531Entity.class);
			cfg.addAnnotatedClass(Series523Entity.class);
			cfg.addAnnotatedClass(Study531Entity.class);
			cfg.addAnnotatedClass(PatientId531Entity.class);
		} else if (CommonUtil.v2HigherEqualThenV1("5.23", configData.getPacsVersion())) {
			cfg.addAnnotatedClass(PersonName523Entity.class);
			cfg.addAnnotatedClass(Patient523Entity.class);
			cfg.addAnnotatedClass(Series523Entity.class);
			cfg.addAnnotatedClass(Study523Entity.class);
			cfg.addAnnotatedClass(PatientIdEntity.class);
		} else {
			cfg.addAnnotatedClass(PersonNameEntity.class);
			cfg.addAnnotatedClass(PatientEntity.class);
			cfg.addAnnotatedClass(SeriesEntity.class);
			cfg.addAnnotatedClass(StudyEntity.class);
			cfg.addAnnotatedClass(PatientIdEntity.class);
		}

		String url = configData.getUrl();
		// A thread-local session context lets callers use getCurrentSession per thread. Lazy
		// loading outside a transaction and autocommit are both enabled. The pool starts empty
		// (minimumIdle 0), holds at most 30 connections, and drops idle ones after 300000 ms.
		cfg.setProperty("hibernate.current_session_context_class", "org.hibernate.context.internal.ThreadLocalSessionContext")
			.setProperty("hibernate.hikari.jdbcUrl", url)
			.setProperty("hibernate.hikari.username", configData.getUsername())
			.setProperty("hibernate.hikari.password", configData.getPassword())
			.setProperty("hibernate.enable_lazy_load_no_trans", "true")
			.setProperty("hibernate.hikari.connectionTimeout", "20000")
			.setProperty("hibernate.hikari.minimumIdle", "0")
			.setProperty("hibernate.hikari.maximumPoolSize", "30")
			.setProperty("hibernate.hikari.idleTimeout", "300000")
			.setProperty("hibernate.connection.provider_class", "org.hibernate.hikaricp.internal.HikariCPConnectionProvider")
			.setProperty("hibernate.hikari.dataSource.cachePrepStmts", "true")
			.setProperty("hibernate.hikari.dataSource.prepStmtCacheSize", "250")
			.setProperty("hibernate.hikari.dataSource.prepStmtCacheSqlLimit", "2048")
			.setProperty("hibernate.hikari.dataSource.useServerPrepStmts", "true")
			.setProperty("hibernate.connection.autocommit", "true");
		// Lowercasing makes the dialect check below case-insensitive; the original url has already
		// been passed to the pool.
		url = url.toLowerCase(Locale.getDefault());
		if (url.contains("jdbc:mysql")) {
			// On MySQL the aggregate renders as group_concat with distinct values joined by ", ".
			cfg.setProperty("jakarta.persistence.jdbc.driver", "com.mysql.cj.jdbc.Driver")
				.addSqlFunction(
					GROUP_CONCAT_DISTINCT,
					new PatternBasedSqmFunctionDescriptor(
						new PatternRenderer("group_concat(distinct ?1 SEPARATOR ', ')"), null, null, null,
						GROUP_CONCAT_DISTINCT, FunctionKind.AGGREGATE, null
					)
				);
		} else if (url.contains("jdbc:postgresql")) {
			// On PostgreSQL the same output is built with array_agg(distinct ...) then
			// array_to_string with ", ".
			cfg.setProperty("jakarta.persistence.jdbc.driver", "org.postgresql.Driver")
				.addSqlFunction(
					GROUP_CONCAT_DISTINCT,
					new PatternBasedSqmFunctionDescriptor(
						new PatternRenderer("array_to_string(array_agg(distinct ?1), ', ')"), null, null, null,
						GROUP_CONCAT_DISTINCT, FunctionKind.AGGREGATE, null
					)
				);
		} else {
			// Thrown from getConfig, before buildSessionFactory, so getSessionFactory passes it on
			// unchanged and caches nothing.
			LOG.error("Unsupported connection url in {}", configData);
			throw new Dcm4chee5PluginException("Unsupported connection url");
		}

		// SQL echo, formatting and statistics are only switched on when debug logging is active at
		// build time.
		if (LOG.isDebugEnabled()) {
			cfg.setProperty("hibernate.show_sql", "true")
				.setProperty("hibernate.format_sql", "true")
				.setProperty("hibernate.generate_statistics", "true");
		}
		return cfg;
	}

	synchronized public static SessionFactory getSessionFactory(PluginConfiguration configData) {
		String storageId = configData.getId();
		SessionFactory sessionFactory = sessionsFactories.get(storageId);
		// A closed factory is rebuilt under the same storage id. A configuration with a new url
		// but the same id still gets the cached open factory.
		if (sessionFactory == null || sessionFactory.isClosed()) {
			try {
				sessionFactory = getConfig(configData).buildSessionFactory();
			} catch (Exception e) {
				LOG.error("Failed to create connection with {}", configData);
				throw new Dcm4chee5PluginException("Failed to connect database", e);
			}
			// Only a successfully built factory is stored, so a failed build is retried on the
			// next call.
			sessionsFactories.put(storageId, sessionFactory);
		}
		return sessionFactory;
	}
}
