/*
 * Builds and caches one Hibernate SessionFactory per storage id, each over a HikariCP pool, with
 * the four entity classes mapped and the dialect and driver chosen from the JDBC URL. For MySQL
 * and PostgreSQL it also registers GROUP_CONCAT_DISTINCT, an aggregate that joins distinct values
 * with ", ". That function is not registered for SQL Server or DBF, and QueryBuilder likewise
 * turns off modality aggregation for those URLs. An unrecognised URL throws
 * ConquestPluginException.
 */
package com.ellerel.pacs.gateway.plugin.conquest.utils;

import com.ellerel.pacs.gateway.plugin.conquest.entities.ImageEntity;
import com.ellerel.pacs.gateway.plugin.conquest.entities.PatientEntity;
import com.ellerel.pacs.gateway.plugin.conquest.entities.SeriesEntity;
import com.ellerel.pacs.gateway.plugin.conquest.entities.StudyEntity;

import java.util.HashMap;
import java.util.Map;

import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.hibernate.query.sqm.function.FunctionKind;
import org.hibernate.query.sqm.function.PatternBasedSqmFunctionDescriptor;
import org.hibernate.query.sqm.produce.function.internal.PatternRenderer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class HibernateUtil {
	/**
	 * Cache keyed by storage id. It is read and written only inside the synchronized
	 * getSessionFactory, so the class lock guards it.
	 */
	private final static Map<String, SessionFactory> sessionsFactories = new HashMap<>();
	private final static Logger LOG = LoggerFactory.getLogger(HibernateUtil.class);
	private final static String GROUP_CONCAT_DISTINCT = "GROUP_CONCAT_DISTINCT";

	private HibernateUtil() {
	}

	/**
	 * Returns the cached factory, or builds a new one when none exists or the cached one is
	 * closed. url and credentials only matter for that build, so new values for an existing id
	 * take effect only after its factory closes. The password is logged only as whether it is set.
	 */
	public static synchronized SessionFactory getSessionFactory(String storageId, String url, String username, String password) {
		SessionFactory currentSessionFactory = sessionsFactories.get(storageId);
		if (currentSessionFactory == null || currentSessionFactory.isClosed()) {
			if (LOG.isDebugEnabled()) {
				LOG.debug("Trying to create session factory with credentials: url={} username:{} password:{}", url, username, !CommonUtils.isEmpty(password));
			}
			currentSessionFactory = getConfiguration(url, username, password).buildSessionFactory();
			sessionsFactories.put(storageId, currentSessionFactory);
		}
		return currentSessionFactory;
	}

	/**
	 * Sessions are bound to the calling thread through ThreadLocalSessionContext, and the pool
	 * checks connections with SELECT 1. The result is returned unbuilt, so the caller owns the
	 * buildSessionFactory step.
	 */
	private static Configuration getConfiguration(String connectionString, String username, String password) {
		LOG.debug(connectionString);
		var cfg = new Configuration()
				.addAnnotatedClass(StudyEntity.class)
				.addAnnotatedClass(PatientEntity.class)
				.addAnnotatedClass(SeriesEntity.class)
				.addAnnotatedClass(ImageEntity.class)
				.setProperty("hibernate.hikari.connectionTimeout", "2000") // Maximum wait for a connection from the pool, 2 sec.
				.setProperty("hibernate.hikari.minimumIdle", "0")           // Minimum number of idle connections in the pool
				.setProperty("hibernate.hikari.maximumPoolSize", "30")     // Maximum number of actual connection in the pool
				.setProperty("hibernate.hikari.idleTimeout", "300000")        // Maximum idle time for connection
				.setProperty("hibernate.connection.provider_class", "org.hibernate.hikaricp.internal.HikariCPConnectionProvider")
				.setProperty("hibernate.current_session_context_class", "org.hibernate.context.internal.ThreadLocalSessionContext")
				.setProperty("hibernate.hikari.jdbcUrl", connectionString)
				.setProperty("hibernate.hikari.username", username)
				.setProperty("hibernate.hikari.password", password)
				.setProperty("hibernate.hikari.connectionTestQuery", "SELECT 1")
				.setProperty("hibernate.hikari.dataSource.cachePrepStmts", "false")
				.setProperty("hibernate.hikari.dataSource.prepStmtCacheSize", "250")
				.setProperty("hibernate.hikari.dataSource.prepStmtCacheSqlLimit", "2048")
				.setProperty("hibernate.hikari.dataSource.useServerPrepStmts", "true");
		// Matching uses contains, so the first branch whose prefix appears anywhere in the URL
		// wins, in this order.
		if (connectionString.contains("jdbc:mysql")) {
			// ?1 stands for the aggregated argument. The function is registered as AGGREGATE so
			// HQL can use it next to GROUP BY columns.
			cfg.setProperty("hibernate.dialect", "org.hibernate.dialect.MySQLDialect")
					.setProperty("hibernate.connection.driver_class", "com.mysql.cj.jdbc.Driver")
					.addSqlFunction(GROUP_CONCAT_DISTINCT, new PatternBasedSqmFunctionDescriptor(
							new PatternRenderer("group_concat(distinct ?1 SEPARATOR ', ')"),
							null,
							null,
							null,
							GROUP_CONCAT_DISTINCT,
							FunctionKind.AGGREGATE,
							null));
		} else if (connectionString.contains("jdbc:postgresql")) {
			// The same function name maps to array_agg of distinct values joined by ", ", which
			// yields text shaped like the MySQL group_concat result.
			cfg.setProperty("hibernate.dialect", "org.hibernate.dialect.PostgreSQLDialect")
					.setProperty("hibernate.connection.driver_class", "org.postgresql.Driver")
					.addSqlFunction(GROUP_CONCAT_DISTINCT, new PatternBasedSqmFunctionDescriptor(
							new PatternRenderer("array_to_string(array_agg(distinct ?1), ', ')"),
							null,
							null,
							null,
							GROUP_CONCAT_DISTINCT,
							FunctionKind.AGGREGATE,
							null));
		} else if (connectionString.contains("jdbc:sqlserver")) {
			// GROUP_CONCAT_DISTINCT is not registered here or in the DBF branch.
			cfg.setProperty("hibernate.dialect", "org.hibernate.dialect.SQLServerDialect")
					.setProperty("hibernate.connection.driver_class", "com.microsoft.sqlserver.jdbc.SQLServerDriver");
		} else if (connectionString.contains("jdbc:dbf")) {
			cfg.setProperty("hibernate.dialect", "com.valsalia.support.hibernate.HxttDbfDialect")
					.setProperty("hibernate.connection.driver_class", "com.valsalia.sql.dbf.DBFDriver");
			LOG.debug("DBF = HxttDbfDialect");
		} else {
			// The exception is thrown before buildSessionFactory runs, so nothing is cached for
			// that storage id.
			throw new ConquestPluginException("Unsupported DBMS in the connection string");
		}

		// Debug logging also turns on formatted SQL echo and statistics for the factory built from
		// this configuration.
		if (LOG.isDebugEnabled()) {
			cfg.setProperty("hibernate.show_sql", "true")
					.setProperty("hibernate.format_sql", "true")
					.setProperty("hibernate.generate_statistics", "true");
		}

		return cfg;
	}
}
