/*
 * Fetches whole studies from a remote DICOM node into a local cache directory by C-MOVE,
 * coordinating threads through two static collections shared by every instance. The first request
 * for a study claims a StudyItem and starts a background thread. That thread associates, moves the
 * study and checks each response status. When session caching is on, it copies the shared study
 * folder into each registered session folder and deletes the shared copy, then drops the item so
 * later requests can fetch again. removeExpiredFiles deletes study or session folders created
 * before a given time, letting one thread clean a study/session pair while others wait.
 */
package com.ellerel.pacs.gateway.plugin.dcm4chee5.qr;

import com.archimed.dicom.DicomObject;
import com.archimed.dicom.SOPClass;
import com.archimed.dicom.scu.AssociationResult;
import com.archimed.dicom.scu.CMoveItemResponse;
import com.archimed.dicom.scu.CMoveSCUFactory;
import com.archimed.dicom.scu.MultiCMoveSCU;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.Dcm4chee5PluginException;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.PluginConfiguration;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.utils.CommonUtil;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.utils.PathUtils;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.utils.ThreadUtils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Cache {
    private static final Logger LOG = LoggerFactory.getLogger(Cache.class);
    /**
     * Keyed by getId, so the same study on two storages is tracked separately; an entry lives from
     * the first request until its background move ends, whether the move succeeded or not.
     */
    private static final Map<String, StudyItem> STUDIES_IN_PROGRESS = new ConcurrentHashMap<>();
    /**
     * Holds ids of the form study_session_config while their expired folders are being deleted.
     */
    private static final Set<String> STUDIES_REMOVE_IN_PROGRESS = ConcurrentHashMap.newKeySet();

    private final PluginConfiguration cfg;

    public Cache(PluginConfiguration cfg) {
        this.cfg = cfg;
    }

    /**
     * Returns the live shared map, so changes made through it affect running moves.
     */
    public static Map<String, StudyItem> getStudiesInProgress() {
        return STUDIES_IN_PROGRESS;
    }

    /**
     * Starts a move only when the target folder is missing, checking the session folder when
     * session caching applies and the shared study folder otherwise. Expired folders are removed
     * first, so an outdated folder counts as missing and is fetched again.
     */
    public void moveStudyData(String studyUid, String sessionId, long fileUpdateTime) {
        if (!CommonUtil.isEmpty(studyUid)) {
            removeExpiredFiles(studyUid, sessionId, fileUpdateTime);
            if (useSession(sessionId)) {
                if (!PathUtils.pathExist(cachePath(sessionId, studyUid))) {
                    moveStudyData(studyUid, sessionId);
                }
            } else {
                if (!PathUtils.pathExist(cachePath(studyUid))) {
                    moveStudyData(studyUid, sessionId);
                }
            }
        }
    }

    public void moveStudyData(String studyUid, String sessionId) {
        if (!CommonUtil.isEmpty(studyUid)) {
            // Return values are discarded; these calls only validate the UIDs as cache path names,
            // throwing before anything is registered if they would escape the cache directory.
            cachePath(studyUid);
            if (!CommonUtil.isEmpty(sessionId)) {
                cachePath(sessionId, studyUid);
            }
            // computeIfAbsent is atomic on ConcurrentHashMap, so concurrent callers share one
            // item, and setNewUsedItem is true for only one of them, so each item starts one
            // thread. The session id is added before that check, so a caller joining a running
            // move is still registered for the copy.
            StudyItem item = STUDIES_IN_PROGRESS.computeIfAbsent(getId(studyUid), key -> new StudyItem(studyUid));
            item.addSessionId(sessionId);
            if (item.setNewUsedItem()) {
                new Thread(() -> moveStudyData(item)).start();
            }
        }
    }

    private boolean useSession(String sessionId) {
        return Boolean.TRUE.equals(cfg.getUseSessionCache()) && !CommonUtil.isEmpty(sessionId);
    }

    /**
     * Study "1.2.3" on configuration "pacs1" gives "1.2.3_pacs1".
     */
    private String getId(String studyUid) {
        return studyUid + "_" + cfg.getId();
    }

    private Path cachePath(String... names) {
        Path path = cfg.getCacheDir();
        for (String name : names) {
            path = path.resolve(name);
        }
        Path base = cfg.getCacheDir().toAbsolutePath().normalize();
        Path target = path.toAbsolutePath().normalize();
        if (target.equals(base) || !target.startsWith(base)) {
            throw new Dcm4chee5PluginException("Invalid cache path");
        }
        return path;
    }

    /**
     * Builds a new SCU on each call for the remote host, port and AET with the Study Root
     * Query/Retrieve MOVE SOP class, passing the local AE title for both title parameters.
     */
    public MultiCMoveSCU getSCU() {
        String aeTitle = cfg.getLocalAET();
        return CMoveSCUFactory.createMultiCMoveSCU(cfg.getRemoteHost(), cfg.getRemotePort(), cfg.getRemoteAET(),
                aeTitle, aeTitle, SOPClass.StudyRootQueryRetrieveInformationModelMOVEUID);
    }

    /**
     * Success 0x0000 and Pending 0xFF00 pass silently. Status 0x0001, 0x0100 to 0x01FE, and 0xB000
     * to 0xBFFE are logged as warnings. Any other status, such as 0xA701, is logged as an error
     * and throws. A failure to read the status is also rethrown as a plugin exception.
     */
    public void checkStatus(CMoveItemResponse response) {
        int operationStatus;
        try {
            operationStatus = response.getResponse().getStatus();
        } catch (Exception e) {
            throw new Dcm4chee5PluginException("Failed to check C-MOVE status", e);
        }
        if (operationStatus != 0 && operationStatus != 0xFF00) {
            String hexValue = String.format("%04X", operationStatus);
            if (operationStatus == 1 ||
                    operationStatus >= 0x0100 && operationStatus < 0x01FF ||
                    operationStatus >= 0xB000 && operationStatus < 0xBFFF) {
                LOG.warn("C-MOVE completed with Warning {}H", hexValue);
            } else {
                LOG.error("C-MOVE to {}@{}:{} completed with Status {}H",
                        cfg.getRemoteAET(), cfg.getRemoteHost(), cfg.getRemotePort(), hexValue);
                throw new Dcm4chee5PluginException("Failed to C-MOVE");
            }
        }
    }

    /**
     * Requests a study-level move of one Study Instance UID; checkStatus runs on each response,
     * and any exception, including one thrown by checkStatus, is logged and rethrown wrapped.
     */
    public void moveStudy(MultiCMoveSCU scu, String studyUid) {
        try {
            DicomObject identifier = new DicomObject();
            // (0008,0052) Query/Retrieve Level
            identifier.setString(0x00080052, "STUDY", 0);
            // (0020,000D) Study Instance UID
            identifier.setString(0x0020000D, studyUid, 0);
            scu.executeMove(identifier, this::checkStatus);
            LOG.debug("Finished C-MOVE storage:{}, study:{}", cfg.getId(), studyUid);
        } catch (Exception e) {
            LOG.error("Failed to C-MOVE study:{}, config:{}", studyUid, cfg, e);
            throw new Dcm4chee5PluginException("Failed to C-MOVE", e);
        }
    }

    /**
     * Runs on the background thread started by the two-argument moveStudyData. A rejected
     * association or any exception leaves moved false, so no session copy happens. Exceptions are
     * logged and not rethrown, and the association is released in finally, so the method always
     * reaches the map removal at its end.
     */
    public void moveStudyData(StudyItem studyItem) {
        String studyUid = studyItem.getStudyUid();
        MultiCMoveSCU scu = getSCU();
        String aeTitle = cfg.getRemoteAET();
        LOG.debug("Starting C-MOVE storage:{}, study:{}, local AET:{}", cfg.getId(), studyUid, aeTitle);
        boolean moved = false;
        try {
            scu.addSCUProgressListener(event -> LOG.trace("Performing CMove storage:{}, study:{}", cfg.getId(), event.getMessage()));
            scu.createAssociationRequest();
            AssociationResult associationResult = scu.associate();
            if (!associationResult.isAccepted()) {
                LOG.error("C-MOVE study:{}, association not accepted for config:{}", studyUid, cfg);
            } else {
                moveStudy(scu, studyUid);
                moved = true;
            }
        } catch (Exception e) {
            LOG.error("Failed association for C-MOVE study:{}, config:{}", studyUid, cfg);
        } finally {
            try {
                scu.release();
            } catch (Exception e) {
                LOG.trace("Failed to release association for C-MOVE study:{}, config:{}", studyUid, cfg, e);
            }
        }
        if (moved) {
            moveFilesToSessionFolders(studyItem);
        }
        // Removing the entry even after a failure lets a later request start a fresh move, and it
        // re-enables expired-file cleanup for this study.
        STUDIES_IN_PROGRESS.remove(getId(studyUid));
    }

    /**
     * A no-op unless session caching is on. It copies the shared study folder into every
     * registered session's folder and then deletes the shared folder, even when no session was
     * registered, so afterwards the files exist only in session folders.
     */
    public void moveFilesToSessionFolders(StudyItem studyItem) {
        if (!Boolean.TRUE.equals(cfg.getUseSessionCache())) {
            return;
        }
        String studyUid = studyItem.getStudyUid();
        Path studyPath = cachePath(studyUid);
        if (!studyItem.getSessionIds().isEmpty()) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Move storage:{}, study:{} to session directories:{}", cfg.getId(), studyUid, studyItem.getSessionIds());
            }
            studyItem.getSessionIds().forEach(sessionId ->
                    PathUtils.copyDirectories(studyPath, cachePath(sessionId, studyUid)));
        }
        PathUtils.deleteDirectories(studyPath);
    }

    /**
     * Unregisters the session from every running move, so its folder is not filled when those
     * moves finish.
     */
    public static void stopCache(String sessionId) {
        STUDIES_IN_PROGRESS.values().forEach(item -> item.getSessionIds().remove(sessionId));
    }

    public void removeExpiredFiles(String studyUid, String sessionId, long fileUpdateTime) {
        // Skipped when no update time is given or while this study is being moved for this
        // configuration, so folders still receiving files are never deleted.
        if (fileUpdateTime <= 0 || STUDIES_IN_PROGRESS.containsKey(getId(studyUid))) {
            return;
        }
        String id = studyUid + "_" + sessionId + "_" + cfg.getId();
        Path studyPath = cachePath(studyUid);
        Path sessionStudyPath = useSession(sessionId) ? cachePath(sessionId, studyUid) : null;
        // A second caller for the same study and session waits in one-second steps until the first
        // finishes, then returns without cleaning again.
        if (STUDIES_REMOVE_IN_PROGRESS.contains(id)) {
            LOG.debug("Studies remove in progress for storage:{}, session:{}, study:{}", id, sessionId, studyUid);
            while (STUDIES_REMOVE_IN_PROGRESS.contains(id) && ThreadUtils.sleep(1000)) {
                //sleep
            }
            return;
        }
        STUDIES_REMOVE_IN_PROGRESS.add(id);
        removeExpiredFiles(studyPath, fileUpdateTime);
        if (sessionStudyPath != null) {
            removeExpiredFiles(sessionStudyPath, fileUpdateTime);
        }
        STUDIES_REMOVE_IN_PROGRESS.remove(id);
    }

    /**
     * Compares the directory's creation time, not its modification time: a folder created at 1000
     * ms with fileUpdateTime 2000 is deleted. If the attributes cannot be read, fileTime stays 0
     * and nothing is deleted.
     */
    private void removeExpiredFiles(Path directoryPath, long fileUpdateTime) {
        if (!PathUtils.pathExist(directoryPath)) {
            return;
        }
        long fileTime = 0;
        try {
            fileTime = Files.readAttributes(directoryPath, BasicFileAttributes.class).creationTime().toMillis();
        } catch (Exception e) {
            LOG.error("Failed to get last modified time from file:{}", directoryPath, e);
        }
        if (fileTime > 0 && fileTime < fileUpdateTime) {
            PathUtils.deleteDirectories(directoryPath);
            if (LOG.isDebugEnabled()) {
                LOG.debug("Remove expired({}<{}) directory:{}", CommonUtil.longFormatToDateTime(fileTime),
                        CommonUtil.longFormatToDateTime(fileUpdateTime), directoryPath);
            }
        }
    }

}
