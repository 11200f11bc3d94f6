/*
 * Runs the plugin's read-only JPA queries against the archive database, each in its own
 * EntityManager that try-with-resources closes. findStudies executes the JPQL and parameters that
 * FindStudiesQueryBuilder builds from tag filters. findStudy loads one study together with its
 * series, instances and files. findInstances returns flat file-location rows for a study. Failures
 * other than a missing study are wrapped in Dcm4chee2PluginException.
 */
package com.ellerel.pacs.gateway.plugin.dcm4chee2.dao;

import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.dcm4chee2.PluginConfiguration;
import com.ellerel.pacs.gateway.plugin.dcm4chee2.dao.query.FindStudiesQuery;
import com.ellerel.pacs.gateway.plugin.dcm4chee2.dao.query.FindStudiesQueryBuilder;
import com.ellerel.pacs.gateway.plugin.dcm4chee2.entity.StudyEntity;
import com.ellerel.pacs.gateway.plugin.dcm4chee2.exception.Dcm4chee2PluginException;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityManagerFactory;
import jakarta.persistence.NoResultException;
import jakarta.persistence.Query;
import jakarta.persistence.Tuple;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PacsDao
{
	private static final Logger LOG = LoggerFactory.getLogger(PacsDao.class);

	private EntityManagerFactory emf;
	private PluginConfiguration config;


	public PacsDao(EntityManagerFactory emf, PluginConfiguration config)
	{
		this.emf = emf;
		this.config = config;
	}

	public List<Object[]> findStudies(Map<Tags, Object> filters)
	{
		try (EntityManager em = emf.createEntityManager())
		{
			FindStudiesQuery findStudiesQuery = new FindStudiesQueryBuilder(config, filters).build();
			LOG.debug("Find studies:{}", findStudiesQuery);

			Query query = em.createQuery(findStudiesQuery.getJpql())
				.setMaxResults(1_000);

			// Each map entry is bound as a named parameter, so every key must match a :name
			// placeholder in the generated JPQL.
			findStudiesQuery.getParameters().forEach(query::setParameter);
			List<Object[]> items = query.getResultList();
			LOG.debug("Found studies result:{}", items.size());
			return items;
		}
		catch(Exception e)
		{
			throw new Dcm4chee2PluginException("DAO exception", e);
		}
	}


	public StudyEntity findStudy(String uid)
	{
		try(EntityManager em = emf.createEntityManager())
		{
			StringBuilder jpql = new StringBuilder();
			jpql.append("from StudyEntity s");
			// These fetch joins load the whole series, instance and file tree in this one query.
			jpql.append(" left join fetch s.series sr");
			jpql.append(" left join fetch sr.instances i");
			jpql.append(" left join fetch i.files f");
			jpql.append(" where s.uid = :uid");

			// Numbers are cast to int so they sort numerically; '*' sorts as -1 and null as -2, so
			// both come before numbered entries.
			jpql.append(" order by cast((case when trim(sr.seriesNumber) = '*' then '-1' when sr.seriesNumber is null then '-2' else sr.seriesNumber end) as int) asc,");
			jpql.append(" cast((case when trim(i.instanceNumber) = '*' then '-1' when i.instanceNumber is null then '-2' else i.instanceNumber end) as int) asc");

			return (StudyEntity) em.createQuery(jpql.toString())
					.setParameter("uid", uid)
					.getSingleResult();
		}
		catch (NoResultException ignored)
		{
			if (LOG.isWarnEnabled())
				LOG.warn("Study not found. storageId: {}, studyUid: {}.", config.getId(), uid);

			// A missing study is logged as a warning and returned as null rather than thrown, so
			// callers must check for null.
			return null;
		}
		catch(Exception e)
		{
			throw new Dcm4chee2PluginException("DAO exception", e);
		}
	}

	public List<Tuple> findInstances(String studyUid)
	{
		try(EntityManager em = emf.createEntityManager())
		{
			StringBuilder jpql = new StringBuilder();
			jpql.append("SELECT");
			jpql.append(" sr.uid,");
			jpql.append(" i.sopInstanceUID,");
			jpql.append(" fs.dirPath,");
			jpql.append(" f.filePath,");
			jpql.append(" f.fileMd5,");
			jpql.append(" i.pk,");
			jpql.append(" f.pk");
			jpql.append(" FROM InstanceEntity i");
			jpql.append(" LEFT JOIN i.series sr");
			jpql.append(" LEFT JOIN sr.study s");
			jpql.append(" LEFT JOIN i.files f");
			jpql.append(" LEFT JOIN f.fileSystem fs");
			jpql.append(" WHERE s.uid = :studyUid");
			// Grouping by every selected column collapses duplicate rows, and the ordering puts
			// the highest instance and file keys first.
			jpql.append(" GROUP BY sr.uid, i.sopInstanceUID, fs.dirPath, f.filePath, f.fileMd5, i.pk, f.pk");
			jpql.append(" ORDER BY i.pk DESC, f.pk DESC");

			return em.createQuery(jpql.toString(), Tuple.class)
				.setParameter("studyUid", studyUid)
				.getResultList();
		}
		catch (NoResultException nre)
		{
			LOG.error("Images not found. storageId: {}, studyUid: {}", config.getId(), studyUid);
			throw new Dcm4chee2PluginException("Objects not found", nre);
		}
		catch(Exception e)
		{
			throw new Dcm4chee2PluginException("DAO exception", e);
		}
	}

}
