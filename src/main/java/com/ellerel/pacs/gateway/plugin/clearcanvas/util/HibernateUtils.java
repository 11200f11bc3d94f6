/*
 * Caches one Hibernate SessionFactory per storage id. Each factory is built on first use from the
 * storage's JDBC URL and credentials, with a HikariCP pool and the six ClearCanvas entity classes
 * mapped. getSessionFactory is synchronized, so concurrent callers for the same id get one shared
 * factory, and a closed factory is replaced on the next call.
 */
package com.ellerel.pacs.gateway.plugin.clearcanvas.util;

import com.ellerel.pacs.gateway.plugin.clearcanvas.ClearCanvasPluginException;
import com.ellerel.pacs.gateway.plugin.clearcanvas.Config;
import com.ellerel.pacs.gateway.plugin.clearcanvas.entity.FileSystemStudyStorageEntity;
import com.ellerel.pacs.gateway.plugin.clearcanvas.entity.FilesystemEntity;
import com.ellerel.pacs.gateway.plugin.clearcanvas.entity.SeriesEntity;
import com.ellerel.pacs.gateway.plugin.clearcanvas.entity.ServerPartitionEntity;
import com.ellerel.pacs.gateway.plugin.clearcanvas.entity.StudyEntity;
import com.ellerel.pacs.gateway.plugin.clearcanvas.entity.StudyStorageEntity;

import java.util.HashMap;
import java.util.Map;

import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One session factory per storage over the ImageServer database its connection string names.
 */
public final class HibernateUtils
{
  private static final Logger LOG = LoggerFactory.getLogger(HibernateUtils.class);
  /**
   * Keyed by Config.getId(). A plain HashMap is read and written only inside the synchronized
   * getSessionFactory.
   */
  private static final Map<String, SessionFactory> sessionFactories = new HashMap<>();

  private HibernateUtils()
  {
  }

  public static synchronized SessionFactory getSessionFactory(Config config)
  {
    SessionFactory sessionFactory = sessionFactories.get(config.getId());
    // A factory that was closed elsewhere is rebuilt and overwrites the cached entry, rather than
    // being returned unusable.
    if (sessionFactory == null || sessionFactory.isClosed())
    {
      // If building throws, nothing is put in the map and the next call tries again.
      sessionFactory = getConfiguration(config).buildSessionFactory();
      sessionFactories.put(config.getId(), sessionFactory);
    }
    return sessionFactory;
  }

  private static Configuration getConfiguration(Config config)
  {
    // The URL must not be null, since contains is called on it.
    String url = config.getUrl();
    String driver;
    if (url.contains("jdbc:sqlserver"))
      driver = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
    else if (url.contains("jdbc:postgresql"))
      driver = "org.postgresql.Driver";
    else if (url.contains("jdbc:mysql"))
      driver = "com.mysql.cj.jdbc.Driver";
    else
    {
      LOG.error("Unsupported DBMS in the connection string of storageID:{}", config.getId());
      throw new ClearCanvasPluginException("Unsupported DBMS in the connection string");
    }

    // A minimumIdle of 0 lets the pool shrink to no idle connections, so a storage that is not in
    // use holds no database connection.
    return new Configuration()
        .addAnnotatedClass(StudyEntity.class)
        .addAnnotatedClass(SeriesEntity.class)
        .addAnnotatedClass(StudyStorageEntity.class)
        .addAnnotatedClass(ServerPartitionEntity.class)
        .addAnnotatedClass(FileSystemStudyStorageEntity.class)
        .addAnnotatedClass(FilesystemEntity.class)
        .setProperty("hibernate.connection.provider_class", "org.hibernate.hikaricp.internal.HikariCPConnectionProvider")
        .setProperty("hibernate.hikari.jdbcUrl", url)
        .setProperty("hibernate.hikari.username", config.getUserName())
        .setProperty("hibernate.hikari.password", config.getPassword())
        .setProperty("hibernate.hikari.minimumIdle", "0")
        .setProperty("hibernate.connection.driver_class", driver);
  }
}
