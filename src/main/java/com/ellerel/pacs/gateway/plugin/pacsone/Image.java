/*
 * Resolves DICOM instance UIDs to a file path or input stream from paths stored in the database.
 * getImagePath and getImageInputStream both call getPathString. On a miss in the five-minute
 * cache, keyed by session and the three UIDs, it loads every instance path of the study through
 * cacheInstancePaths, then rewrites the result with the first matching prefix from the mapped
 * storage location parsed in the constructor. The study access check runs once per load, based on
 * the caller's extra parameters. Streams come from the S3 service for paths it recognizes and from
 * the local file system otherwise.
 */
package com.ellerel.pacs.gateway.plugin.pacsone;

import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.common.model.PacsGatewayMethodNotImplementedException;
import com.ellerel.gateway.sdk.dicom.ImageAPI;
import com.ellerel.pacs.gateway.plugin.pacsone.s3.AwsS3Data;
import com.ellerel.pacs.gateway.plugin.pacsone.s3.AwsS3Helper;
import com.ellerel.pacs.gateway.plugin.pacsone.s3.AwsS3Service;
import com.ellerel.pacs.gateway.plugin.pacsone.utilities.CommonUtil;
import com.ellerel.pacs.gateway.plugin.pacsone.utilities.HibernateUtil;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Image implements ImageAPI {

    private static final Logger LOG = LoggerFactory.getLogger(Image.class);
    private final PluginConfiguration pluginConfiguration;
    /**
     * Prefix-to-replacement pairs; LinkedHashMap keeps configured order, so the first matching
     * prefix in getPathString wins.
     */
    private final Map<String, String> mappedPaths = new LinkedHashMap<>();
    /**
     * Entries expire five minutes after being written, after which the next lookup reloads the
     * whole study from the database.
     */
    final Cache<String, String> instancePaths;
    private final AwsS3Service amazonS3Service;

    private static final String INSTANCE_NOT_FOUND = "SOP instance not found";

    public Image(final PluginConfiguration pluginConfiguration) {
        this.pluginConfiguration = pluginConfiguration;
        setMappedStorageLocation(pluginConfiguration.getMappedStorageLocation());
        instancePaths = Caffeine.newBuilder().expireAfterWrite(5, TimeUnit.MINUTES).build();
        amazonS3Service = new AwsS3Service(new AwsS3Helper(), new AwsS3Data(pluginConfiguration), pluginConfiguration);
    }

    @Override
    public InputStream getImageInputStream(final String studyUID, final String seriesUID,
                                           final String instanceUID, final ExtraParameters extraParameters) {
        return getInputStream(studyUID, seriesUID, instanceUID, CommonUtil.getParameters(extraParameters), getSessionId(extraParameters));
    }

    @Override
    public Path getImagePath(final String studyUID, final String seriesUID, final String instanceUID,
                             final ExtraParameters extraParameters) {
        return getPath(studyUID, seriesUID, instanceUID, CommonUtil.getParameters(extraParameters), getSessionId(extraParameters));
    }

    /**
     * Without extra parameters the session id is "", so all such callers share keys beginning with
     * "_".
     */
    private String getSessionId(final ExtraParameters extraParameters) {
        if (extraParameters != null) {
            return CommonUtil.getString((Object) extraParameters.getParameter(ExtraParameters.Parameter.SESSION_ID));
        }

        return "";
    }

    private SessionFactory getSessionFactory() {
        LOG.debug("Loaded config {}", pluginConfiguration);

        return HibernateUtil.getSessionFactory(pluginConfiguration.getId(), pluginConfiguration.getUrl(),
            pluginConfiguration.getUsername(), pluginConfiguration.getPassword());
    }

    private InputStream getInputStream(final String studyUID, final String seriesUID, final String instanceUID,
                                       final PluginExtraParameters extraParameters, final String sessionId) {

        String path = getPathString(studyUID, seriesUID, instanceUID, extraParameters, sessionId);

        // Only opening the stream is inside the try: exceptions from getPathString above reach the
        // caller unchanged, while S3 or file errors become INSTANCE_NOT_FOUND with the cause
        // attached.
        try {
            if (amazonS3Service.isAmazonS3Path(path)) {
                return amazonS3Service.getDicom(path, studyUID, seriesUID, instanceUID);
            }

            // The caller owns the returned stream and must close it.
            return new FileInputStream(path);
        } catch (Exception e) {
            LOG.error("Failed to get stream of storageId:{}, studyUID:{}, seriesUID:{}, instanceUID:{}, extra:{}, path:{}",
                    pluginConfiguration.getId(),
                    studyUID,
                    seriesUID,
                    instanceUID,
                    extraParameters,
                    path
            );

            throw new PacsOnePluginException(INSTANCE_NOT_FOUND, e);
        }
    }

    private Path getPath(final String studyUID, final String seriesUID, final String instanceUID,
                         final PluginExtraParameters extraParameters, final String sessionId) {

        // All three UIDs are validated before any lookup; one bad UID is enough to throw "Invalid
        // UID".
        if (CommonUtil.isBadUid(studyUID) || CommonUtil.isBadUid(seriesUID) || CommonUtil.isBadUid(instanceUID)) {
            LOG.error("Invalid UID for storageID:{}, studyUID:{}, seriesUID:{}, instanceUID:{}",
                    pluginConfiguration.getId(),
                    studyUID,
                    seriesUID,
                    instanceUID
            );

            throw new PacsOnePluginException("Invalid UID");
        } else {
            String path = getPathString(studyUID, seriesUID, instanceUID, extraParameters, sessionId);

            // An empty path or one absent from the local file system falls through to the
            // not-found error below; only a path string the file system cannot parse raises the
            // not-implemented exception.
            if (!path.isEmpty()) {
                try {
                    Path filePath = Paths.get(path);

                    if (filePath.toFile().exists()) {
                        return filePath;
                    }

                } catch (InvalidPathException e) {
                    LOG.error("SOP instance path not supported for storageId:{}, studyUID:{}, seriesUID:{}, SOPInstanceUID:{}, extra:{}, path:{}",
                            pluginConfiguration.getId(),
                            studyUID,
                            seriesUID,
                            instanceUID,
                            extraParameters,
                            path
                    );

                    throw new PacsGatewayMethodNotImplementedException("Path not supported", e);
                }
            }

            LOG.error("SOP instance not found for storageId:{}, studyUID:{}, seriesUID:{}, SOPInstanceUID:{}, extra:{}, path:{}",
                pluginConfiguration.getId(),
                studyUID,
                seriesUID,
                instanceUID,
                extraParameters,
                path
            );

            throw new PacsOnePluginException(INSTANCE_NOT_FOUND);
        }
    }

    public String getPathString(final String studyUID, final String seriesUID, final String instanceUID,
                                final PluginExtraParameters extraParameters, final String sessionId) {

        String path;

        // The check, load and recheck all hold the cache's lock, so concurrent misses for one
        // study cause a single database load, though loads for different studies on this instance
        // also wait for each other.
        synchronized (instancePaths) {
            // Synchronized so that only one thread at a time loads the study's paths into the cache

            path = instancePaths.getIfPresent(makePathKey(sessionId, studyUID, seriesUID, instanceUID));

            if (path == null) {
                // Loads every instance of the study, not just this one, so later requests for
                // other instances of the study in the same session hit the cache.
                cacheInstancePaths(studyUID, extraParameters, sessionId);

                path = instancePaths.getIfPresent(makePathKey(sessionId, studyUID, seriesUID, instanceUID));

                // Still missing after a fresh load means the study has no usable path for this
                // series and instance pair.
                if (path == null) {
                    LOG.error("SOP instance not found for storageId:{}, studyUID:{}, seriesUID:{}, instanceUID:{}, extra:{}",
                            pluginConfiguration.getId(),
                            studyUID,
                            seriesUID,
                            instanceUID,
                            extraParameters
                    );

                    throw new PacsOnePluginException(INSTANCE_NOT_FOUND);
                }
            }
        }

        // Skipped for empty paths, when no mapping is configured, and for S3 paths. Each prefix is
        // tested with contains and every occurrence of the first match is replaced; e.g. "/data"
        // mapped to "/mnt/pacs" turns "/data/1/2.dcm" into "/mnt/pacs/1/2.dcm". With no match the
        // database path is returned as is.
        if (!path.isEmpty() && !mappedPaths.isEmpty() && !amazonS3Service.isAmazonS3Path(path)) {
            for (Map.Entry<String, String> loc : mappedPaths.entrySet()) {
                if (path.contains(loc.getKey())) {
                    return path.replace(loc.getKey(), loc.getValue());
                }
            }

            LOG.warn("Failed to remap: '{}' doesn't match configured prefixes {}", path, mappedPaths);
        }

        return path;
    }

    /**
     * Clears earlier mappings first, so a second call replaces rather than extends them; entries
     * are separated by "|" and each is parsed by CommonUtil.parseLocation into mappedPaths, while
     * a string without "|" is passed to it whole.
     */
    public void setMappedStorageLocation(final String mappedStorageLocation) {

        mappedPaths.clear();
        if (CommonUtil.isEmpty(mappedStorageLocation)) {
            // Not set, will use original database path, and if needed, then S3-path
            return;
        }

        String[] locations = mappedStorageLocation.split("\\|");

        if (locations.length > 1) {
            // Multiple paths
            for (String location : locations) {
                CommonUtil.parseLocation(location, mappedPaths);
            }
        } else {
            CommonUtil.parseLocation(mappedStorageLocation, mappedPaths);
        }

        LOG.debug("Loaded mapped location:{}", mappedPaths);
    }

    /**
     * Returns true at once when the caller has view permission; otherwise reads the study's
     * private flag (column 3) and referring and reading physician names (columns 4 and 5),
     * converts the names with the configured encoding pair, and lets CommonUtil.allowStudy decide.
     * Those columns exist only in the restricted query, which is the one used whenever allowView
     * is false.
     */
    private static boolean allow(final boolean allowView, final Object[] queryResults, final PluginExtraParameters extraParameters, final PluginConfiguration cfg) {
        if (allowView) {
            return true;
        }

        String encode = cfg.getEncoding();
        String encodeTo = cfg.getEncodingTo();
        boolean isPrivate = Boolean.parseBoolean(CommonUtil.getData(queryResults, 3));
        String referringPhysician = CommonUtil.getEncoded(CommonUtil.getData(queryResults, 4), encode, encodeTo);
        String readingPhysician = CommonUtil.getEncoded(CommonUtil.getData(queryResults, 5), encode, encodeTo);

        return CommonUtil.allowStudy(isPrivate, referringPhysician, readingPhysician, extraParameters);
    }

    /**
     * Without view permission the query also joins the study table, whose entity name
     * HibernateUtil picks from the URL, to get the privacy and physician columns that allow needs.
     * Only the first row is checked, since those study columns repeat on every row of one study; a
     * denial stops reading before anything is cached.
     */
    private void cacheInstancePaths(final String studyUID, final PluginExtraParameters extraParameters, final String sessionId) {
        boolean allowAccessStudy;

        try (Session session = getSessionFactory().openSession()) {
            session.getTransaction().begin();
            String sql;
            // allowAccessStudy starts as the view permission: without it, a study with no rows
            // never reaches allow and ends as a permission error, while with it the same study
            // caches nothing and getPathString reports not found.
            boolean allowView = allowAccessStudy = CommonUtil.allowView(extraParameters);

            if (!allowView) {
                sql = "SELECT instance.path, series.seriesInstanceUID, instance.sopInstanceUID, study.isPrivate, "
                        + "study.referringPhysician, study.readingPhysician FROM "
                        + HibernateUtil.getStudyEntity(pluginConfiguration.getUrl()) + " AS study "
                        + "JOIN SeriesEntity AS series ON study.studyUID = series.studyUID "
                        + "JOIN InstanceEntity AS instance ON series.seriesInstanceUID = instance.seriesUID "
                        + "WHERE study.studyUID = :studyUID";
            } else {
                sql = "SELECT instance.path, series.seriesInstanceUID, instance.sopInstanceUID "
                        + "FROM SeriesEntity AS series JOIN InstanceEntity AS instance ON series.seriesInstanceUID = instance.seriesUID "
                        + "WHERE series.studyUID = :studyUID";
            }
            LOG.debug("Created query: {}", sql);

            // A forward-only, read-only scroll reads rows one at a time instead of building the
            // full result list.
            try (ScrollableResults<Object[]> queryResults = session
                    .createQuery(sql, Object[].class)
                    .setParameter("studyUID", studyUID)
                    .setReadOnly(true)
                    .scroll(ScrollMode.FORWARD_ONLY)) {
                boolean oneTimeChecked = false;

                while (queryResults.next()) {
                    Object[] data = queryResults.get();

                    if (!oneTimeChecked) {
                        oneTimeChecked = true;

                        if (!(allowAccessStudy = allow(allowView, data, extraParameters, pluginConfiguration))) {
                            break;
                        }
                    }

                    // Rows with an empty path are not cached, so those instances are later
                    // reported as not found.
                    if (!CommonUtil.getData(data, 0).isEmpty()) {
                        instancePaths.put(makePathKey(sessionId, studyUID, CommonUtil.getData(data, 1), CommonUtil.getData(data, 2)),
                                CommonUtil.getData(data, 0));
                    }
                }
            }

            session.getTransaction().commit();
        } catch (Exception e) {
            LOG.error("SOP instances not found for storageId:{}, studyUID:{}, extra:{}",
                pluginConfiguration.getId(),
                studyUID,
                extraParameters
            );

            throw new PacsOnePluginException("Failed to get SOP instances", e);
        }

        // Checked outside the try so the denial is not rewrapped as a query failure; callers
        // receive INSTANCE_NOT_FOUND, the same as for a missing instance.
        if (!allowAccessStudy) {
            LOG.error("Do not have permission to access Study for storageId:{}, studyUID:{}, extra:{}",
                    pluginConfiguration.getId(),
                    studyUID,
                    extraParameters
            );

            throw new PacsOnePluginException(INSTANCE_NOT_FOUND);
        }
    }

    private static String makePathKey(final String sessionId, final String studyUid, final String seriesUid, final String instanceUid) {
        return sessionId + "_" + studyUid + "_" + seriesUid + "_" + instanceUid;
    }
}
