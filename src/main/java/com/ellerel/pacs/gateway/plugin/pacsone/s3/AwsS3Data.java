/*
 * Resolves, for a study file, the S3 object key plus the bucket, region and credentials needed to
 * fetch it. createS3RequestData strips the storage marker from the path to get the key. It then
 * reuses connection info cached per study UID, or runs one transaction that goes from the study's
 * source AE to that AE's long-term directory (falling back to the first config row), parses the
 * directory as marker:bucket:region and loads the bucket's keys. The cache exists only when the
 * configured cache time is positive, and an entry expires after that many seconds without access.
 */
package com.ellerel.pacs.gateway.plugin.pacsone.s3;

import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;
import com.ellerel.pacs.gateway.plugin.pacsone.PacsOnePluginException;
import com.ellerel.pacs.gateway.plugin.pacsone.PluginConfiguration;
import com.ellerel.pacs.gateway.plugin.pacsone.entities.AmazonS3BucketEntity;
import com.ellerel.pacs.gateway.plugin.pacsone.entities.ApplicationEntity;
import com.ellerel.pacs.gateway.plugin.pacsone.entities.ConfigEntity;
import com.ellerel.pacs.gateway.plugin.pacsone.utilities.CommonUtil;
import com.ellerel.pacs.gateway.plugin.pacsone.utilities.HibernateUtil;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import lombok.EqualsAndHashCode;
import lombok.Getter;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.amazon.awssdk.regions.Region;

public class AwsS3Data {

    private static final Logger LOG = LoggerFactory.getLogger(AwsS3Data.class);

    private final PluginConfiguration cfg;

    /**
     * This stays null when caching is disabled; getFromCache and saveToCache both check for that.
     */
    Cache<String, S3ConnectionInfo> s3ConnectionInfoCache;

    public AwsS3Data(PluginConfiguration cfg) {
        this.cfg = cfg;
        // A cache time of zero or less leaves the cache null, so every request goes to the
        // database.
        if (cfg.getAwsS3ConnectionInfoCacheTimeInSec() > 0) {
            s3ConnectionInfoCache = Caffeine.newBuilder()
                    .expireAfterAccess(cfg.getAwsS3ConnectionInfoCacheTimeInSec(), TimeUnit.SECONDS)
                    .build();
        }
    }

    S3RequestData createS3RequestData(String studyUID, String pathString) {
        long start = System.currentTimeMillis();
        // String.replace drops each occurrence of marker plus separator; for example, with marker
        // "S3" and separator "/", "S3/dir/a.dcm" becomes "dir/a.dcm".
        String key = pathString.replace(cfg.getAwsS3Marker() + cfg.getAwsS3Separator(), "");

        // The cache is keyed by study UID, so every file of one study shares the same connection
        // info.
        Optional<S3ConnectionInfo> s3ConnectionInfoFromCache = getFromCache(studyUID);
        if (s3ConnectionInfoFromCache.isPresent()) {
            LOG.debug("Create AWS S3 request from cache duration: {} ms", System.currentTimeMillis() - start);
            return new S3RequestData(key, s3ConnectionInfoFromCache.get());
        } else {
            // All three lookups run in a single session and transaction, and an exception thrown
            // inside the lambda propagates out of fromTransaction.
            S3ConnectionInfo s3ConnectionData = getSessionFactory().fromTransaction(session -> {
                String longTermDir = getLongTermStorage(studyUID, session);

                // Expected format: <marker>:<bucket>:<region>
                String[] longTermDirParts = longTermDir.split(":");
                // split drops trailing empty parts, so "S3:bucket:" yields two parts and is
                // rejected; "S3:my-bucket:us-east-1" with marker "S3" gives bucket my-bucket and
                // region us-east-1.
                if (longTermDirParts.length != 3 || !cfg.getAwsS3Marker().equals(longTermDirParts[0])) {
                    LOG.error("Unrecognized long term directory format. {}", longTermDir);
                    throw new PacsOnePluginException("Unrecognized long term directory format");
                }


                String bucket = longTermDirParts[1];
                // Region.of accepts any name without checking it, so a misspelled region only
                // fails once S3 is called.
                Region region = Region.of(longTermDirParts[2]);

                AmazonS3BucketEntity bucketEntity = getBucketEntity(bucket, region, session);

                LOG.debug("Collect S3 connection data from DB duration: {} ms", System.currentTimeMillis() - start);

                return new S3ConnectionInfo(bucket, region, bucketEntity.getAccessKeyId(), bucketEntity.getSecretAccessKey());
            });
            // The save happens only after the transaction returns, so a failed lookup is never
            // cached; two threads that miss at the same time both query, and the later put wins.
            saveToCache(studyUID, s3ConnectionData);
            LOG.debug("Create AWS S3 request duration: {} ms", System.currentTimeMillis() - start);
            return new S3RequestData(key, s3ConnectionData);
        }
    }

    /**
     * The directory is found by taking the study's source AE title, then that application entity's
     * longTermDir, and otherwise the longTermDir of the first config row.
     */
    private String getLongTermStorage(String studyUID, Session session) {
        long start = System.currentTimeMillis();

        List<String> studyAETitles = session.createQuery(getStudySql(), String.class)
                .setParameter("uuid", studyUID)
                .getResultList();

        LOG.debug("Get study AE DURATION: {} ms", System.currentTimeMillis() - start);

        // A missing study row or an empty source AE skips the application lookup; strip removes
        // surrounding whitespace so a padded title still matches.
        if (!studyAETitles.isEmpty() && !CommonUtil.isEmpty(studyAETitles.get(0))) {
            String studyAETitle = studyAETitles.get(0).strip();
            List<ApplicationEntity> applicationEntities = session
                    .createQuery("from ApplicationEntity where title = :title", ApplicationEntity.class)
                    .setParameter("title", studyAETitle)
                    .getResultList();

            // An application entity with an empty longTermDir also falls back to the config table.
            if (!applicationEntities.isEmpty() && !CommonUtil.isEmpty(applicationEntities.get(0).getLongTermDir())) {
                return applicationEntities.get(0).getLongTermDir();
            }
        }

        List<ConfigEntity> configs = session.createQuery("from ConfigEntity", ConfigEntity.class).getResultList();

        if (configs.isEmpty()) {
            throw new PacsOnePluginException("Config table is empty. Can not read long term storage directory");
        } else {
            // The logged duration counts from the study query, so it includes the earlier lookups.
            LOG.debug("Get long term directory from DB (Config) duration: {} ms", System.currentTimeMillis() - start);
            return configs.get(0).getLongTermDir();
        }
    }

    /**
     * Matches the bucket by name and by the region's string id; no match throws, and several
     * matches log a warning and use the first.
     */
    private AmazonS3BucketEntity getBucketEntity(String bucket, Region region, Session session) {
        long start = System.currentTimeMillis();
        String sql = "from AmazonS3BucketEntity where name = :name and region = :region";
        List<AmazonS3BucketEntity> bucketEntities = session.createQuery(sql, AmazonS3BucketEntity.class)
                .setParameter("name", bucket)
                .setParameter("region", region.toString())
                .getResultList();

        if (bucketEntities.isEmpty()) {
            throw new PacsOnePluginException("AWS S3 bucket info not found in db");
        } else {
            if (bucketEntities.size() > 1) {
                LOG.warn("Found several records of bucket. The first will be used. Bucket: {}; Region: {}", bucket, region);
            }
            LOG.debug("Get bucket info from DB duration: {} ms", System.currentTimeMillis() - start);
            return bucketEntities.get(0);
        }
    }

    /**
     * Returns empty when caching is disabled, when no entry exists, or when the entry has expired.
     */
    private Optional<S3ConnectionInfo> getFromCache(String studyUid) {
        if (s3ConnectionInfoCache == null) {
            return Optional.empty();
        }
        return Optional.ofNullable(s3ConnectionInfoCache.getIfPresent(studyUid));
    }

    /**
     * synchronized serializes writers on this instance, while reads in getFromCache take no lock.
     */
    private synchronized void saveToCache(String studyUID, S3ConnectionInfo s3ConnectionInfo) {
        if (s3ConnectionInfoCache != null) {
            s3ConnectionInfoCache.put(studyUID, s3ConnectionInfo);
        }
    }

    /**
     * Passes the configuration id, URL and credentials to HibernateUtil, and this runs for every
     * uncached request.
     */
    SessionFactory getSessionFactory() {
        LOG.debug("Loaded config {}", cfg);

        return HibernateUtil.getSessionFactory(cfg.getId(), cfg.getUrl(), cfg.getUsername(), cfg.getPassword());
    }

    /**
     * The entity name comes from the connection URL, so the query targets whichever study mapping
     * HibernateUtil picks for that database.
     */
    private String getStudySql() {
        return "select s.sourceAE from " + HibernateUtil.getStudyEntity(cfg.getUrl()) + " s where s.studyUID = :uuid";
    }

    /**
     * Pairs one object key with the shared connection info of its study, compared by value.
     */
    @Getter
    @EqualsAndHashCode
    static class S3RequestData {
        private final String key;

        private final S3ConnectionInfo s3ConnectionData;

        public S3RequestData(String key, S3ConnectionInfo s3ConnectionData) {
            this.key = key;
            this.s3ConnectionData = s3ConnectionData;
        }

    }

    /**
     * Holds immutable connection details, which are cached per study UID and reused for every key
     * of that study.
     */
    @Getter
    @EqualsAndHashCode
    static class S3ConnectionInfo {
        private final String bucket;

        private final Region region;

        private final String accessKeyId;

        private final String secretAccessKey;

        public S3ConnectionInfo(String bucket, Region region, String accessKeyId, String secretAccessKey) {
            this.bucket = bucket;
            this.region = region;
            this.accessKeyId = accessKeyId;
            this.secretAccessKey = secretAccessKey;
        }

    }

}
