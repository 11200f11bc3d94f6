/*
 * Tracks DICOM C-MOVE retrievals in progress in one static map shared by every Cache instance.
 * Entries are keyed by study UID, or by study and series UID when series-level fetching is
 * configured. moveStudyInstances gathers new items from a study structure and starts one thread
 * per item, which either prefetches the first images or moves the whole study or series.
 * Afterwards, files are copied from the shared cache directory into each attached session's
 * folder, and the item leaves the map. Sessions join an item through addSessionId and leave it
 * through stopCache; when session caching is on and no session remains, pending moves stop.
 * getAeTitle picks a local AE title per study, spreading transfers across the configured titles.
 */
package com.ellerel.pacs.gateway.plugin.qr;

import com.archimed.dicom.DicomObject;
import com.archimed.dicom.SOPClass;
import com.archimed.dicom.scu.AssociationResult;
import com.archimed.dicom.scu.CMoveItemResponse;
import com.archimed.dicom.scu.CMoveSCUFactory;
import com.archimed.dicom.scu.MultiCMoveSCU;
import com.ellerel.gateway.sdk.common.model.Image;
import com.ellerel.gateway.sdk.common.model.Series;
import com.ellerel.gateway.sdk.common.model.Study;
import com.ellerel.gateway.sdk.common.model.Tags;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class stores in progress study items.
 */
public class Cache {

    private static final Logger LOG = LoggerFactory.getLogger(Cache.class);

    // DICOM tags (group << 16 | element)
    private static final int TAG_QUERY_RETRIEVE_LEVEL = 0x00080052;
    private static final int TAG_STUDY_INSTANCE_UID = 0x0020000D;
    private static final int TAG_SERIES_INSTANCE_UID = 0x0020000E;
    private static final int TAG_SOP_INSTANCE_UID = 0x00080018;

    /**
     * computeIfAbsent on this ConcurrentHashMap is atomic, so concurrent callers with the same key
     * get the same StudyItem. Keys follow getId, except getFreeAeTitle, which always uses the
     * plain study UID.
     */
    private static final Map<String, StudyItem> STUDIES_IN_PROGRESS = new ConcurrentHashMap<>();
    private final PluginConfiguration cfg;
    /**
     * Only Boolean.TRUE enables it; null counts as false. It decides the map key format and
     * whether cache paths gain a series subfolder.
     */
    private final boolean seriesLevel;

    public Cache(PluginConfiguration cfg) {
        this.cfg = cfg;
        this.seriesLevel = Boolean.TRUE.equals(cfg.getFetchSeriesLevel());
    }

    /**
     * Each call builds a new object; callers share state only through the static map.
     */
    public static Cache getInstance(PluginConfiguration cfg) {
        return new Cache(cfg);
    }

    public static Map<String, StudyItem> getStudiesInProgress() {
        return STUDIES_IN_PROGRESS;
    }

    public void moveStudyInstances(Study study, String sessionId) {
        boolean fetchStudy = Boolean.TRUE.equals(cfg.getFetchStudyAfterStructure());
        boolean fetchFirstImages = cfg.getPrefetchImages() > 0;
        // If neither prefetching (count above zero) nor a full fetch after structure is enabled,
        // nothing is queued or moved.
        if (!fetchFirstImages && !fetchStudy) {
            return;
        }

        List<StudyItem> items = getStudySeriesItemsToSend(study, sessionId, fetchFirstImages);
        LOG.debug("Collected study/series items to C-MOVE:{}", items);
        for (StudyItem item : items) {
            // Items holding prefetch instances go to runMoveInstances, which may also fetch the
            // rest. Items without instances get a full move when that is enabled.
            if (fetchFirstImages && !item.getInstances().isEmpty()) {
                new Thread(() -> runMoveInstances(item)).start();
            } else if (fetchStudy) {
                new Thread(() -> runMoveStudy(item, sessionId)).start();
            } else {
                // Reached when only prefetch is enabled but no instance was queued, for example
                // because every image is already cached. Dropping the entry lets a later request
                // create it again.
                STUDIES_IN_PROGRESS.remove(getId(item.getStudyUid(), item.getSeriesUid()));
            }
        }
    }

    public List<StudyItem> getStudySeriesItemsToSend(Study study, String sessionId, boolean fetchFirstImages) {
        // Takes the larger of the two settings. With prefetch 3 and minimum 10, the threshold is
        // 10, so a series of 8 images queues no instances and is left to a full move.
        int prefetchImages = Math.max(cfg.getPrefetchImages(), cfg.getFetchStudyMinImages());
        List<StudyItem> items = new ArrayList<>();
        if (!seriesLevel) {
            String studyUid = study.getUid();
            StudyItem item = STUDIES_IN_PROGRESS.computeIfAbsent(studyUid, key -> new StudyItem(studyUid));
            // An item counts as new only while its session set is empty. So only the first session
            // to attach returns the item, and later sessions simply join the running transfer.
            boolean newItem = item.getSessionIds().isEmpty();
            item.addSessionId(sessionId);
            if (newItem) {
                items.add(item);
                // At study level the expected file count is summed over all series, only for a new
                // item. runMoveStudy compares it with files on disk, and getAeTitle uses it for
                // load balancing.
                study.getSeries().forEach(seriesItem -> item.addFileCount(seriesItem.getImages().size()));
                if (fetchFirstImages) {
                    addInstances(study, item, prefetchImages, sessionId);
                }
            }

            return items;
        }

        getStudySeriesItemsToSend(items, prefetchImages, study, sessionId, fetchFirstImages);

        return items;
    }

    /**
     * Series-level variant: one item per series, optionally limited to configured modalities.
     * Unlike the study path, the file count is added on every call, including when the item
     * already exists.
     */
    private void getStudySeriesItemsToSend(List<StudyItem> items, int prefetchImages, Study study, String sessionId, boolean fetchFirstImages) {
        String studyUid = study.getUid();
        Set<String> modalities = new HashSet<>();
        // With a modality filter configured but a study too small, the set stays empty and no
        // series is queued. Without a filter, every series is processed.
        if (setFetchOnlyModalities(study, modalities) && modalities.isEmpty()) {
            return;
        }

        for (Series series : study.getSeries()) {
            if (!modalities.isEmpty() && !modalities.contains(series.getAttribute(Tags.MODALITY, String.class))) {
                continue;
            }
            String seriesUid = series.getUid();
            String id = studyUid + '_' + seriesUid;

            StudyItem item = STUDIES_IN_PROGRESS.computeIfAbsent(id, key -> new StudyItem(studyUid, seriesUid));
            item.addFileCount(series.getImages().size());
            boolean newItem = item.getSessionIds().isEmpty();
            item.addSessionId(sessionId);
            if (newItem) {
                items.add(item);
                if (fetchFirstImages && setHasMoreInstances(item, series, prefetchImages)) {
                    addInstances(item, series, studyUid, sessionId);
                }
            }
        }
    }

    /**
     * Returns true whenever the filter is configured (threshold above zero, list not empty). It
     * fills the set only when the total image count exceeds the threshold. With threshold 100,
     * series of 60 and 50 give 110, so the set is filled; 40 and 50 give 90, leaving it empty.
     */
    private boolean setFetchOnlyModalities(Study study, Set<String> modalities) {
        if (cfg.getFetchSeriesLevelModalitiesAfterStructureIfHasMoreInstance() > 0
                && !cfg.getFetchSeriesLevelModalitiesAfterStructure().isEmpty()) {
            int sum = 0;
            for (Series series : study.getSeries()) {
                sum += series.getImages().size();
            }

            if (sum > cfg.getFetchSeriesLevelModalitiesAfterStructureIfHasMoreInstance()) {
                modalities.addAll(cfg.getFetchSeriesLevelModalitiesAfterStructure());
            }
            return true;
        }
        return false;
    }

    /**
     * Study-level prefetch: as soon as any series has more images than the threshold, the item is
     * flagged and the first images of every series are queued. If no series exceeds it, nothing is
     * queued.
     */
    private void addInstances(Study study, StudyItem item, int prefetchImages, String sessionId) {
        for (Series series : study.getSeries()) {
            if (setHasMoreInstances(item, series, prefetchImages)) {
                study.getSeries().forEach(seriesItem -> addInstances(item, seriesItem, study.getUid(), sessionId));
                // Instances of all series are added once, as soon as one series has more images.
                break;
            }
        }
    }

    /**
     * Besides answering, it sets the more-instances flag on the item. runMoveInstances reads that
     * flag to decide whether a full move follows the prefetch.
     */
    private boolean setHasMoreInstances(StudyItem item, Series series, int prefetchImages) {
        if (series.getImages().size() > prefetchImages) {
            item.setMoreInstances(true);
            return true;
        }
        return false;
    }

    private void addInstances(StudyItem item, Series series, String studyUid, String sessionId) {
        String seriesUid = series.getUid();
        List<Image> imageList = new ArrayList<>(series.getImages());
        // Uses the plain prefetch setting rather than the larger threshold. With prefetch 3 and a
        // 2-image series, only 2 images are taken, in the series' iteration order.
        int prefetchImages = Math.min(cfg.getPrefetchImages(), series.getImages().size());
        for (int i = 0; i < prefetchImages; i++) {
            String imageUid = imageList.get(i).getUid();
            // Images already present in the shared cache or in this session's folder are not
            // queued again.
            if (!fileExist(cfg, studyUid, seriesUid, imageUid, sessionId)) {
                InstanceItem instanceItem = new InstanceItem(seriesUid, imageUid);
                item.addInstance(instanceItem);
                LOG.debug("Move instance add study:{}, instanceItem:{}", studyUid, instanceItem);
            }
        }
    }

    /**
     * Removal must use the same key format as insertion, or entries would stay in the map.
     */
    private String getId(String studyUid, String seriesUid) {
        if (seriesLevel) {
            return studyUid + '_' + seriesUid;
        }
        return studyUid;
    }

    public void moveStudyData(String studyUid, String seriesUid, String sessionId) {
        // An on-demand full move for one study or series. Only the first attaching session starts
        // the thread; later callers just add their session ID.
        StudyItem item = STUDIES_IN_PROGRESS.computeIfAbsent(getId(studyUid, seriesUid), key -> new StudyItem(studyUid, seriesUid));
        boolean newItem = item.getSessionIds().isEmpty();
        item.addSessionId(sessionId);
        if (newItem) {
            new Thread(() -> moveStudyData(item)).start();
        }
    }

    private static boolean fileExist(PluginConfiguration cfg, String studyUid, String seriesUid, String imageUid, String sessionId) {
        // Checks both the shared cache path and the session-specific path for the image.
        return CMove.getFilePath(cfg.getId(), studyUid, seriesUid, imageUid, cfg.getCacheDir()).toFile().exists()
                || CMove.getFilePath(cfg.getId(), studyUid, seriesUid, imageUid, cfg.getCacheDir(), sessionId).toFile().exists();
    }

    public static String getFreeAeTitle(String studyUid, PluginConfiguration cfg) {
        // An existing entry under the study UID returns its stored title unchanged. Otherwise an
        // entry with an empty series UID is reserved with a title from getAeTitle, and it stays in
        // the map until removeFreeAeTitle.
        return STUDIES_IN_PROGRESS.computeIfAbsent(
                studyUid, key -> new StudyItem(studyUid, "", getAeTitle(studyUid, cfg), 1L)).getAETitle();
    }

    public static void removeFreeAeTitle(String studyUid) {
        STUDIES_IN_PROGRESS.remove(studyUid);
    }

    public static String getAeTitle(String studyUid, PluginConfiguration cfg) {
        Set<String> aeTitleList = cfg.getLocalAETList();
        // A single configured title is returned without scanning the map.
        if (aeTitleList.size() == 1) {
            return aeTitleList.iterator().next();
        } else {
            Map<String, StudyItemEvaluation> aeTitlesInUse = new LinkedHashMap<>();
            for (StudyItem item : STUDIES_IN_PROGRESS.values()) {
                String aet = item.getAETitle();
                if (CommonUtil.isEmpty(aet)) {
                    // local aet not stored.
                    continue;
                }
                // All transfers of one study reuse the title already stored on any of its items.
                if (item.getStudyUid().equals(studyUid)) {
                    // same study found return aet since it was already used.
                    return aet;
                }
                // Titles held by other studies are grouped, merging their file counts and
                // date-times into one evaluation per title.
                if (aeTitlesInUse.containsKey(aet)) {
                    aeTitlesInUse.get(aet).addFileCountAndTime(item.getFileCount(), item.getDateTime());
                } else {
                    aeTitlesInUse.put(aet, new StudyItemEvaluation(item.getFileCount(), item.getDateTime()));
                }
            }

            return getAeTitle(aeTitleList, aeTitlesInUse);
        }
    }

    private static String getAeTitle(Set<String> aeTitleList, Map<String, StudyItemEvaluation> aeTitlesInUse) {
        if (aeTitlesInUse.isEmpty()) {
            // With no titles in use, the first title in the configured set's iteration order wins.
            return aeTitleList.iterator().next();
        } else {
            // Find not used aet titles.
            Optional<String> foundItem = aeTitleList.stream().filter(item -> !aeTitlesInUse.containsKey(item)).findFirst();
            if (foundItem.isPresent()) {
                return foundItem.get();
            } else {
                // Get least used aet.
                List<Map.Entry<String, StudyItemEvaluation>> list = new ArrayList<>(aeTitlesInUse.entrySet());
                list.sort(Cache::compareAeTitleItem);

                return list.get(0).getKey();
            }
        }
    }

    /**
     * Ranks by lower getCount, then by fewer files, then by smaller latest date-time. With equal
     * counts of 2, titles holding 500 and 300 files put the 300-file title first.
     */
    private static int compareAeTitleItem(Map.Entry<String, StudyItemEvaluation> item1, Map.Entry<String, StudyItemEvaluation> item2) {
        StudyItemEvaluation value1 = item1.getValue();
        StudyItemEvaluation value2 = item2.getValue();
        if (value1.getCount() != value2.getCount()) {
            return Integer.compare(value1.getCount(), value2.getCount());
        } else if (value1.getFileCount() != value2.getFileCount()) {
            return Long.compare(value1.getFileCount(), value2.getFileCount());
        } else {
            return Long.compare(value1.getLatestDateTime(), value2.getLatestDateTime());
        }
    }

    /**
     * Create new session retrieve connection.
     *
     * @return MultiCMoveSCU instance
     */
    public MultiCMoveSCU getSCU(StudyItem item) {
        // The title is stored on the item before associating. Later getAeTitle calls then see it
        // as in use, and transfers of the same study return it.
        String aeTitle = getAeTitle(item.getStudyUid(), cfg);
        item.setAETitle(aeTitle);
        return CMoveSCUFactory.createMultiCMoveSCU(cfg.getRemoteHost(), cfg.getRemotePort(), cfg.getRemoteAET(), aeTitle,
                aeTitle, SOPClass.StudyRootQueryRetrieveInformationModelMOVEUID);
    }

    /**
     * Runs on its own thread and rethrows nothing. The association is released in finally, and the
     * item's files are moved to session folders and removed from the map even after a failure.
     */
    public void runMoveInstances(StudyItem studyItem) {
        String studyUid = studyItem.getStudyUid();
        String seriesUid = studyItem.getSeriesUid();
        MultiCMoveSCU scu = getSCU(studyItem);
        String aeTitle = studyItem.getAETitle();

        if (LOG.isDebugEnabled()) {
            LOG.debug("Starting C-MOVE study:{}, instances:{}, local AET:{}, config:{}",
                    studyUid, studyItem.getInstances(), aeTitle, cfg);
        }

        try {
            scu.addSCUProgressListener(event -> LOG.trace("Performing C-MOVE:{}", event.getMessage()));
            scu.createAssociationRequest();
            AssociationResult associationResult = scu.associate();
            if (!associationResult.isAccepted()) {
                LOG.error("C-MOVE study:{} first instance association not accepted for config:{}",
                        studyUid, cfg);
            } else if (somebodyConnected(studyItem)) {
                moveInstances(scu, studyItem);
                // Sessions may leave while instances are moving, so connection is checked again
                // before the full move. The full move reuses the same association.
                if (Boolean.TRUE.equals(cfg.getFetchStudyAfterStructure()) && studyItem.isMoreInstances() && somebodyConnected(studyItem)) {
                    LOG.debug("Starting C-MOVE study:{}, series:{}, local AET:{}, config:{}",
                            studyUid, seriesUid, aeTitle, cfg);
                    moveStudy(scu, studyUid, seriesUid);
                }
            }
        } catch (Exception e) {
            LOG.error("Failed association for C-MOVE study:{} first instances local AET:{}, config:{}",
                    studyUid, aeTitle, cfg);
        } finally {
            try {
                scu.release();
            } catch (Exception e) {
                LOG.trace("Failed to release association for C-MOVE study:{} first instances local AET:{}, config:{}",
                        studyUid, aeTitle, cfg, e);
            }
        }

        moveFilesToSessionFolders(studyItem);
        // After removal, a later request for the same key starts a fresh transfer instead of
        // joining this one.
        STUDIES_IN_PROGRESS.remove(getId(studyUid, seriesUid));
    }

    public void moveInstances(MultiCMoveSCU scu, StudyItem studyItem) {
        String studyUid = studyItem.getStudyUid();

        // The loop stops once the last session leaves. A failed instance is logged and the loop
        // goes on to the next one.
        for (InstanceItem item : studyItem.getInstances()) {
            if (!somebodyConnected(studyItem)) {
                break;
            }
            LOG.debug("Move study:{} first instance:{}", studyUid, item);
            try {
                DicomObject identifier = new DicomObject();
                // An IMAGE-level identifier needs the study, series and SOP instance UIDs together
                // to name one image.
                identifier.setString(TAG_QUERY_RETRIEVE_LEVEL, "IMAGE", 0);
                identifier.setString(TAG_STUDY_INSTANCE_UID, studyUid, 0);
                identifier.setString(TAG_SERIES_INSTANCE_UID, item.getSeriesUid(), 0);
                identifier.setString(TAG_SOP_INSTANCE_UID, item.getInstanceUid(), 0);

                scu.executeMove(identifier, this::checkStatus);

                LOG.debug("Finished C-MOVE study:{} first instance:{}", studyUid, item);
            } catch (Exception e) {
                LOG.error("Failed to C-MOVE study:{} first instance:{}, config:{}",
                        studyUid, item, cfg);
            }
        }
    }

    public void checkStatus(CMoveItemResponse response) {
        int operationStatus;
        try {
            // Any failure reading the status is wrapped in QRPluginException.
            operationStatus = response.getResponse().getStatus();
        } catch (Exception e) {
            throw new QRPluginException("Failed to check C-MOVE status", e);
        }

        // Status 0x0000 (success) and 0xFF00 (pending) pass silently. 0x0001, 0x0100–0x01FE and
        // 0xB000–0xBFFE are logged as warnings. Anything else throws; for example, 0xA701 logs
        // "A701H" as an error.
        if (operationStatus != 0x0000 && operationStatus != 0xff00) {
            String hexValue = String.format("%04X", operationStatus);

            if (operationStatus == 0x0001 || (operationStatus >= 0x0100 && operationStatus < 0x01ff)
                    || (operationStatus >= 0xb000 && operationStatus < 0xbfff)) {
                LOG.warn("C-MOVE completed with Warning {}H", hexValue);
            } else {
                LOG.error("C-MOVE to {}@{}:{} completed with Status {}H",
                        cfg.getRemoteAET(), cfg.getRemoteHost(), cfg.getRemotePort(), hexValue);
                // moveInstances and moveStudy catch and log this if it propagates to them.
                throw new QRPluginException("Failed to C-MOVE");
            }
        }
    }

    public void moveStudy(MultiCMoveSCU scu, String studyUid, String seriesUid) {
        try {
            DicomObject identifier = new DicomObject();
            // A series UID that is not empty per CommonUtil.isEmpty selects a SERIES-level move;
            // otherwise the whole study moves.
            if (!CommonUtil.isEmpty(seriesUid)) {
                identifier.setString(TAG_QUERY_RETRIEVE_LEVEL, "SERIES", 0);
                identifier.setString(TAG_SERIES_INSTANCE_UID, seriesUid, 0);
            } else {
                identifier.setString(TAG_QUERY_RETRIEVE_LEVEL, "STUDY", 0);
            }
            identifier.setString(TAG_STUDY_INSTANCE_UID, studyUid, 0);

            scu.executeMove(identifier, this::checkStatus);

            LOG.debug("Finished C-MOVE study:{}, series:{}", studyUid, seriesUid);
        } catch (Exception e) {
            LOG.error("Failed to C-MOVE study:{}, series:{}, config:{}", studyUid, seriesUid, cfg);
        }
    }

    public void runMoveStudy(StudyItem studyItem, String sessionId) {
        String studyUid = studyItem.getStudyUid();
        String seriesUid = studyItem.getSeriesUid();

        // The shared path is root/study[/series] and the session path is
        // root/session/study[/series].
        Path rootPath = CMove.getCacheDirectory(cfg.getId(), cfg.getCacheDir());
        Path studyDir = resolveLevel(rootPath.resolve(studyUid), seriesUid);
        Path sessionDir = resolveLevel(rootPath.resolve(sessionId).resolve(studyUid), seriesUid);

        // The larger count of the two directories decides whether the transfer is complete. With
        // 120 files expected and 120 in the shared directory, no move runs. With only 80, a full
        // move starts on this thread.
        long filesInDirectory = Math.max(CommonUtil.fileCount(studyDir), CommonUtil.fileCount(sessionDir));
        if (filesInDirectory >= studyItem.getFileCount()) {
            if (seriesLevel) {
                LOG.debug("Series files already exist:{}/{}", studyUid, seriesUid);
            } else {
                LOG.debug("Study files already exist:{}", studyUid);
            }

            // Files are copied only when this session's directory is missing. The copy goes to
            // every attached session, not just the given one.
            if (!sessionDir.toFile().exists()) {
                moveFilesToSessionFolders(studyItem);
            }

            STUDIES_IN_PROGRESS.remove(getId(studyUid, seriesUid));
        } else {
            moveStudyData(studyItem);
        }
    }

    /**
     * At series level every cache path gets the series UID as a last segment.
     */
    private Path resolveLevel(Path filePath, String seriesUid) {
        if (seriesLevel) {
            return filePath.resolve(seriesUid);
        } else {
            return filePath;
        }
    }

    /**
     * Same association, release and cleanup pattern as runMoveInstances, but moves the whole study
     * or series in one request.
     */
    public void moveStudyData(StudyItem studyItem) {
        String studyUid = studyItem.getStudyUid();
        String seriesUid = studyItem.getSeriesUid();
        MultiCMoveSCU scu = getSCU(studyItem);
        String aeTitle = studyItem.getAETitle();

        if (LOG.isDebugEnabled()) {
            LOG.debug("Starting C-MOVE study data:{}, series:{}, local AET:{}, config:{}", studyUid, seriesUid, aeTitle, cfg);
        }

        try {
            scu.addSCUProgressListener(event -> LOG.trace("Performing CMove study:: {}", event.getMessage()));
            scu.createAssociationRequest();
            AssociationResult associationResult = scu.associate();
            if (!associationResult.isAccepted()) {
                LOG.error("C-MOVE study:{} series:{}, association not accepted for local AET:{}, config:{}",
                        studyUid, seriesUid, aeTitle, cfg);
            } else if (somebodyConnected(studyItem)) {
                moveStudy(scu, studyUid, seriesUid);
            }
        } catch (Exception e) {
            LOG.error("Failed association for C-MOVE study:{}, series:{}, local AET:{}, config:{}",
                    studyUid, seriesUid, aeTitle, cfg);
        } finally {
            try {
                scu.release();
            } catch (Exception e) {
                LOG.trace("Failed to release association for C-MOVE study:{}, series:{}, local AET:{}, config:{}",
                        studyUid, seriesUid, aeTitle, cfg, e);
            }
        }

        moveFilesToSessionFolders(studyItem);
        STUDIES_IN_PROGRESS.remove(getId(studyUid, seriesUid));
    }

    public boolean somebodyConnected(StudyItem studyItem) {
        // With session caching disabled this is always true, so transfers run to completion
        // whether or not anyone is attached.
        return !studyItem.getSessionIds().isEmpty() || !Boolean.TRUE.equals(cfg.getUseSessionCache());
    }

    public void moveFilesToSessionFolders(StudyItem studyItem) {
        // Without session caching, downloaded files stay in the shared cache directory.
        if (!Boolean.TRUE.equals(cfg.getUseSessionCache())) {
            return;
        }
        String studyUid = studyItem.getStudyUid();
        String seriesUid = studyItem.getSeriesUid();
        Path rootPath = CMove.getCacheDirectory(cfg.getId(), cfg.getCacheDir());

        if (!studyItem.getSessionIds().isEmpty()) {
            if (LOG.isDebugEnabled()) {
                if (seriesLevel) {
                    LOG.debug("Move series:{}/{} to session directories:{}", studyUid, seriesUid, studyItem.getSessionIds());
                } else {
                    LOG.debug("Move study:{} to session directories:{}", studyUid, studyItem.getSessionIds());
                }
            }

            // Each attached session gets its own copy, for example root/S1/SE1 copied to
            // root/sess/S1/SE1.
            for (String sessionId : studyItem.getSessionIds()) {
                Path studyDir = resolveLevel(rootPath.resolve(studyUid), seriesUid);
                Path sessionDir = resolveLevel(rootPath.resolve(sessionId).resolve(studyUid), seriesUid);
                CommonUtil.copyDirectories(studyDir, sessionDir);
            }
        }
        Path studyPath = rootPath.toAbsolutePath().resolve(studyUid);
        // The shared copy is deleted even when no session is attached and nothing was copied. The
        // study directory goes too once no series folders remain.
        CommonUtil.deleteDirectories(resolveLevel(studyPath, seriesUid));
        if (CommonUtil.isEmptyDirectory(studyPath)) {
            CommonUtil.deleteDirectories(studyPath);
        }
    }

    public static void stopCache(String sessionId) {
        // Remove this session from all items in progress
        for (StudyItem item : STUDIES_IN_PROGRESS.values()) {
            // Items stay in the map until their threads finish. Running moves notice the missing
            // session through somebodyConnected, and an item left with no sessions is treated as
            // new by the next request.
            item.getSessionIds().remove(sessionId);
        }
    }
}
