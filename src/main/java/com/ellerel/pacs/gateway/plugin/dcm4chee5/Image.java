/*
 * Resolves a study, series and instance UID triple to a file on disk and opens it. When C-MOVE is
 * configured and PatientChanges reports an update time above zero for the study, the path comes
 * from CMove. Otherwise it is looked up in a five-minute cache, which is filled one whole study at
 * a time from the database location tables and the configured storage roots. Lookups and cache
 * filling run under the instancePaths lock, which also serializes the lazy parse of storageList.
 */
package com.ellerel.pacs.gateway.plugin.dcm4chee5;

import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.dicom.ImageAPI;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.db.DBConnect;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.qr.CMove;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.types.LocationData;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.utils.CommonUtil;

import jakarta.persistence.Tuple;

import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;
import org.hibernate.Session;
import org.hibernate.internal.util.StringHelper;
import org.hibernate.query.Query;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * PLEASE DO NOT RENAME CLASS, PACKAGE, METHODS AND PROPERTIES!
 */
public class Image extends BaseAPI implements ImageAPI {
    private static final Logger LOG = LoggerFactory.getLogger(Image.class);

    /**
     * Maps storage id to root directory. It is parsed lazily from cfg.getStorage() and keeps
     * insertion order.
     */
    private final Map<String, String> storageList = new LinkedHashMap<>();
    /**
     * Maps makePathKey keys to file path strings. Entries expire five minutes after being written,
     * so after that a study is read again from the database.
     */
    private final com.github.benmanes.caffeine.cache.Cache<String, String> instancePaths;
    private CMove cMove = null;

    public Image(PluginConfiguration cfg) {
        super(cfg);

        this.instancePaths = Caffeine.newBuilder()
                .expireAfterWrite(5, TimeUnit.MINUTES)
                .build();
    }

    /**
     * Built on first use and then reused. cache is non-null here because getPath only reaches this
     * when cMoveConfigured is true, and that is when BaseAPI creates it.
     */
    private synchronized CMove getCMove(){
        if(cMove == null) {
            cMove = new CMove(cfg, cache);
        }
        return cMove;
    }

    @Override
    public InputStream getImageInputStream(String studyUid, String seriesUid, String instanceUid, ExtraParameters extraParameters) {
        Path filePath = this.getPath(studyUid, seriesUid, instanceUid, extraParameters);

        try {
            // The caller owns the returned stream and must close it. Any failure to open is
            // rethrown as Dcm4chee5PluginException with the cause attached.
            return Files.newInputStream(filePath);
        } catch (Exception e) {
            LOG.error("Failed to open stream for storage:{}, study:{}, series:{}, instance:{}, path:{}", cfg.getId(), studyUid, seriesUid, instanceUid, filePath);
            throw new Dcm4chee5PluginException("Failed to access file", e);
        }
    }

    @Override
    public Path getImagePath(String studyUid, String seriesUid, String instanceUid, ExtraParameters extraParameters) {
        Path filePath = this.getPath(studyUid, seriesUid, instanceUid, extraParameters);

        // getPath does not check the file on its cache branch, so existence is checked here before
        // the path is handed out.
        if (!filePath.toFile().exists()) {
            LOG.error("File not found for storage:{}, study:{}, series:{}, instance:{}, path:{}", cfg.getId(), studyUid, seriesUid, instanceUid, filePath);
            throw new Dcm4chee5PluginException("File not found");
        }

        return filePath;
    }

    public Path getPath(String studyUid, String seriesUid, String instanceUid, ExtraParameters extraParameters) {
        // All three UIDs must pass CommonUtil.isBadUid. Any bad one skips every lookup and throws
        // "Invalid UID".
        if (!CommonUtil.isBadUid(studyUid) && !CommonUtil.isBadUid(seriesUid) && !CommonUtil.isBadUid(instanceUid)) {
            String key = makePathKey(studyUid, seriesUid, instanceUid);

            if(cMoveConfigured){
                String sessionId = getSessionId(cfg, extraParameters);
                long updateTime = patientChanges.getUpdateTime(studyUid, sessionId);
                // An update time above zero sends the request to CMove for this session. The
                // resulting path is also stored in instancePaths under the same key, overwriting
                // any database-derived entry.
                if(updateTime > 0L) {
                    Path filePath = getCMove().getPath(studyUid, seriesUid, instanceUid, sessionId, updateTime);
                    synchronized (instancePaths) {
                        instancePaths.put(key, filePath.toString());
                    }
                    return filePath;
                }
            }

            String path;
            // Check, fill and re-check run under one lock, so concurrent misses for the same study
            // query the database only once. A miss after filling means the instance had no
            // location row, no known storage root or no decodable path.
            synchronized (instancePaths) {
                path = instancePaths.getIfPresent(key);
                if (StringHelper.isEmpty(path)) {
                    cacheFilesPaths(studyUid);
                    path = instancePaths.getIfPresent(key);
                    if (StringHelper.isEmpty(path)) {
                        LOG.error("Failed to find SOP instance with storage:{}, study:{}, series:{}, instance:{}", cfg.getId(), studyUid, seriesUid, instanceUid);
                        throw new Dcm4chee5PluginException("Failed to find SOP instance");
                    }
                }
            }
            Path filePath = Paths.get(path);

            LOG.debug("Founded SOP Instance storage:{}, study:{}, series:{}, instance:{}, path:{}", cfg.getId(), studyUid, seriesUid, instanceUid, filePath);

            return filePath;
        } else {
            LOG.error("Invalid UID for storage:{}, study:{}, series:{}, instance:{}", cfg.getId(), studyUid, seriesUid, instanceUid);
            throw new Dcm4chee5PluginException("Invalid UID");
        }
    }

    /**
     * Caches one path per location row of the study; when an instance has several rows, the last
     * one read wins. Rows with an unknown storage id are skipped, and rows that fail decoding are
     * logged and skipped. For example, root /data/fs1 with location path ab/cd%20e/f.dcm gives
     * /data/fs1/ab/cd e/f.dcm, since URL decoding also turns '+' into a space.
     */
    private void cacheFilesPaths(String studyUid) {
        List<LocationData> locations = getLocations(studyUid);

        locations.forEach((location) -> {
            String seriesUid = location.seriesUid();
            String instanceUid = location.instanceUid();

            String storagePath = getStorage(location);
            if (!StringHelper.isEmpty(storagePath)) {
                String path = Paths.get(storagePath).resolve(location.path()).toString();
                try {
                    instancePaths.put(makePathKey(studyUid, seriesUid, instanceUid),
                            Paths.get(URLDecoder.decode(path, StandardCharsets.UTF_8)).toString());
                } catch (Exception e) {
                    LOG.error("Failed to decode path storage:{}, study:{}, series:{}, instance:{}, path:{}", cfg.getId(), studyUid, seriesUid, instanceUid, path, e);
                }
            }
        });
    }

    private List<LocationData> getLocations(String studyUID) {
        List<LocationData> locations = new ArrayList<>();

        // Columns are read by position, so their order must stay storage_id, storage_path,
        // series_iuid, sop_iuid to match the LocationData arguments.
        String sql = "SELECT l.storage_id, l.storage_path, r.series_iuid, i.sop_iuid " +
                "FROM study s " +
                "join series r " +
                "on r.study_fk = s.pk " +
                "join instance i " +
                "on i.series_fk = r.pk " +
                "join location l " +
                "on l.instance_fk = i.pk " +
                "WHERE s.study_iuid = :studyUID";

        // The query is limited to location rows with object_type 0 only when the version check
        // against "5.6" passes.
        boolean addObjectType = CommonUtil.v2HigherEqualThenV1("5.6", cfg.getPacsVersion());
        if (addObjectType) {
            sql += " AND l.object_type = :objectType";
        }
        try {
            try (Session session = DBConnect.getSessionFactory(cfg).openSession();) {
                Query<Tuple> query = session
                        .createNativeQuery(sql, Tuple.class);
                query.setParameter("studyUID", studyUID);
                if (addObjectType) {
                    query.setParameter("objectType", 0);
                }
                // Rows are streamed forward-only while the session stays open. Any database
                // failure is wrapped in Dcm4chee5PluginException.
                try (ScrollableResults<Tuple> results = query.scroll(ScrollMode.FORWARD_ONLY)) {
                    while (results.next()) {
                        Tuple data = results.get();
                        locations.add(new LocationData(
                                CommonUtil.getData(data, 0),
                                CommonUtil.getData(data, 1),
                                CommonUtil.getData(data, 2),
                                CommonUtil.getData(data, 3)
                        ));
                    }
                }
            }
        } catch (Exception e) {
            LOG.error("Failed to find SOP instances for storage:{}, study:{}", cfg.getId(), studyUID);
            throw new Dcm4chee5PluginException("Failed to find SOP instances", e);
        }

        return locations;
    }

    private String getStorage(LocationData location) {
        String storageId = location.storageId();
        // Parsed on first use. An empty or unknown storage id yields an empty string, which the
        // caller treats as no path.
        if (storageList.isEmpty()) {
            parseStorage();
        }
        if (!StringHelper.isEmpty(storageId) && storageList.containsKey(storageId)) {
            return storageList.get(storageId);
        } else {
            LOG.debug("Storage item not found:{}, location:{}", storageId, location);
            return "";
        }
    }

    private void parseStorage() {
        storageList.clear();
        String storageData = cfg.getStorage();
        // The expected format is id=root pairs separated by ';', such as
        // "fs1=/data/fs1;fs2=/data/fs2". Any item without exactly one '=' and non-empty sides
        // throws: "fs1=" splits to one element and "a=b=c" splits to three.
        String[] items = storageData.split(";");
        for (String item : items) {
            String[] pair = item.split("=");
            if (pair.length == 2 && !pair[0].isEmpty() && !pair[1].isEmpty()) {
                storageList.put(pair[0], pair[1]);
            } else
                throw new Dcm4chee5PluginException("Invalid storage item " + item);
        }
    }

    /**
     * Joins the UIDs with '_'; for example, 1.2, 3.4 and 5.6 give "1.2_3.4_5.6".
     */
    private static String makePathKey(String studyUid, String seriesUid, String instanceUid) {
        return studyUid + "_" + seriesUid + "_" + instanceUid;
    }

}
