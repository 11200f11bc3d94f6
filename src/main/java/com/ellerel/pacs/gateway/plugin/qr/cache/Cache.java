/*
 * Retrieves DICOM studies, series or single instances from a remote archive into a local file
 * cache with C-MOVE, and shares that work among the sessions that ask for the same data. Each
 * request becomes a StudyItem in a static in-progress list: the caller that creates an item
 * schedules a runMove task on a fixed pool per storage id, while later callers that match it only
 * attach their session id. runMove picks a local AE title by load, opens an association, moves
 * either the listed instances or a whole study or series, then copies the files into each attached
 * session's folder when the session cache is on, and drops the item. Failures are stored per study
 * uid in a short-lived error cache that callers read with getStudyError. All of this state is
 * static and shared by every Cache instance; clean() resets most of it.
 */
package com.ellerel.pacs.gateway.plugin.qr.cache;

import com.archimed.dicom.DicomObject;
import com.archimed.dicom.SOPClass;
import com.archimed.dicom.scu.AssociationResult;
import com.archimed.dicom.scu.CMoveItemResponse;
import com.archimed.dicom.scu.CMoveSCUFactory;
import com.archimed.dicom.scu.MultiCMoveSCU;
import com.github.benmanes.caffeine.cache.Caffeine;
import com.ellerel.gateway.sdk.common.model.Image;
import com.ellerel.gateway.sdk.common.model.Series;
import com.ellerel.gateway.sdk.common.model.Study;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.qr.CMove;
import com.ellerel.pacs.gateway.plugin.qr.CommonUtil;
import com.ellerel.pacs.gateway.plugin.qr.PluginConfiguration;
import com.ellerel.pacs.gateway.plugin.qr.QRPluginException;
import com.ellerel.pacs.gateway.plugin.qr.attribute.AttributeResolver;
import com.ellerel.pacs.gateway.plugin.qr.attribute.Level;
import com.ellerel.pacs.gateway.plugin.qr.attribute.TagAttribute;
import com.ellerel.trustedmessages.MessageCodes;
import com.ellerel.trustedmessages.MessageParameters;
import com.ellerel.trustedmessages.UserFriendlyException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Cache
{
    private static final Logger LOG = LoggerFactory.getLogger(Cache.class);
    /**
     * Shared by all storages and threads; holds items queued or running plus placeholder items
     * added by getFreeAeTitle to reserve an AE title. The copy-on-write list lets pool threads
     * iterate a snapshot while other threads add or remove items.
     */
    private static final List<StudyItem> STUDIES_IN_PROGRESS = new CopyOnWriteArrayList<>();
    /**
     * Errors expire 10 seconds after being written, so a failure is only reported to requests that
     * check soon after it; a later put for the same uid replaces the earlier error.
     */
    private static final com.github.benmanes.caffeine.cache.Cache<String, RuntimeException> STUDIES_ERRORS = Caffeine.newBuilder()
            .expireAfterWrite(10L, TimeUnit.SECONDS)
            .build();
    /**
     * One pool per storage id, created on first use; clean() does not touch this map, so pools
     * outlive a reset.
     */
    private static final Map<String, ExecutorService> EXECUTOR_SERVICES = new ConcurrentHashMap<>();

    private final PluginConfiguration cfg;
    /**
     * Resolves the three UID tags to the attributes configured for this storage, so the C-MOVE
     * identifiers below use whatever tag the configuration maps each UID to.
     */
    private final Map<Tags, TagAttribute> fields;
    private final CMoveOptions options;
    private final String storageId;
    /**
     * One Cache per configuration id, filled by getInstance.
     */
    private static final Map<String, Cache> INSTANCES = new ConcurrentHashMap<>();

    public Cache(PluginConfiguration cfg)
    {
        this.cfg = cfg;
        this.storageId = cfg.getId();
        this.options = cfg.getCMoveOptions();
        this.fields = AttributeResolver.fieldTagsToAttributes(Arrays.asList(Tags.STUDY_INSTANCE_UID, Tags.SERIES_INSTANCE_UID, Tags.SOP_INSTANCE_UID), cfg);
    }

    public static Cache getInstance(PluginConfiguration cfg)
    {
        // The first configuration seen for an id wins; a later configuration with the same id gets
        // the existing instance until clean() empties the map.
        return INSTANCES.computeIfAbsent(cfg.getId(), k -> new Cache(cfg));
    }

    /**
     * Pool size is read once, when the pool is created: with getMaxConnections() of 4, at most
     * four moves run at a time for that storage and further tasks wait in the unbounded queue.
     */
    public synchronized ExecutorService getExecutorService(PluginConfiguration cfg)
    {
        return EXECUTOR_SERVICES.computeIfAbsent(cfg.getId(), k -> {
            LOG.debug("About to create a ThreadPoolExecutor with fixed size {} and unlimited queue for storage '{}'", cfg.getMaxConnections(), cfg.getId());
            return Executors.newFixedThreadPool(cfg.getMaxConnections());
        });
    }

    public static List<StudyItem> getStudiesInProgress()
    {
        // Returns the shared list itself, so callers see live state and any change they make
        // affects all moves.
        return STUDIES_IN_PROGRESS;
    }

    public static void clean()
    {
        STUDIES_ERRORS.invalidateAll();
        // cleanUp runs pending maintenance so the emptied cache also reports an estimated size of
        // zero.
        STUDIES_ERRORS.cleanUp();
        STUDIES_IN_PROGRESS.clear();
        INSTANCES.clear();
    }

    public static Optional<RuntimeException> getStudyError(String studyUid)
    {
        // Scans the map view for an exact uid match; Caffeine hides expired entries from this
        // view, so an empty result means no failure was stored in the last 10 seconds.
        return STUDIES_ERRORS.asMap().entrySet().stream()
                .filter(item -> item.getKey().equals(studyUid))
                .map(Map.Entry::getValue)
                .findFirst();
    }

    /**
     * Only stores the error, never throws it. With return-error-messages on, callers get a
     * UserFriendlyException carrying the message code, this storage id and, when non-empty, the
     * DICOM status text; otherwise they get a QRPluginException with the plain message.
     */
    public void setStudyError(String studyUid, String regularMessage, MessageCodes code, String status)
    {
        if (options.isReturnErrorMessages())
        {
            UserFriendlyException e = new UserFriendlyException(code)
                .withMessageParameter(MessageParameters.STORAGE, storageId);
            if (!CommonUtil.isEmpty(status))
            {
                e.withMessageParameter(MessageParameters.STATUS, status);
            }
            STUDIES_ERRORS.put(studyUid, e);
        }
        else
        {
            STUDIES_ERRORS.put(studyUid, new QRPluginException(regularMessage));
        }
    }

    public static void removeStudyError(String studyUid)
    {
        // The size check only skips the invalidate call when the cache looks empty; the estimate
        // may be stale, which at worst costs one extra call.
        if (STUDIES_ERRORS.estimatedSize() > 0)
        {
            STUDIES_ERRORS.invalidateAll(Collections.singletonList(studyUid));
        }
    }

    /**
     * Entry point for a requested study. From CMoveOptions it schedules up to two passes: a
     * prefetch of the first instances of each series, then a study- or series-level move. Example:
     * first instances 3 with request-after-structure at STUDY level gives one prefetch item per
     * series plus one whole-study item, each run as its own task.
     */
    public void moveStudyInstances(Study study, String sessionId)
    {
        // Remove any cached error left from an earlier request for this study
        removeStudyError(study.getUid());

        // Applies only when all four settings hold, e.g. priority flag on, after-structure at
        // SERIES and first instances 5: each series is then moved whole once and the prefetch pass
        // is skipped.
        if (options.isPriorityRequestAllSeriesInsteadInstances() && options.isRequestAfterStructure() && options.getRequestAfterStructureLevel() == Level.SERIES && options.getRequestSeriesFirstInstances() > 0)
        {
            // Fetch whole series right away instead of their first instances
            seriesToSend(study, sessionId);
            return;
        }

        if (options.getRequestSeriesFirstInstances() > 0)
        {
            instancesToSend(study, sessionId);
        }

        if (options.isRequestAfterStructure())
        {
            // Any level other than SERIES is handled as a whole-study move.
            if (options.getRequestAfterStructureLevel() == Level.SERIES)
            {
                seriesToSend(study, sessionId);
            }
            else
            {
                studyToSend(study, sessionId);
            }
        }
    }

    /**
     * For each eligible series, finds or creates an item for study plus series and, if it is new,
     * fills in the first instance uids before scheduling it. Because theSameItem also matches a
     * whole-study item, a series already covered by a study move only gets this session attached.
     */
    private void instancesToSend(Study study, String sessionId)
    {
        String studyUid = study.getUid();
        Set<String> modalities = new HashSet<>();
        setFetchOnlyModalities(study, modalities);
        for (Series series: study.getSeries())
        {
            // Skip series without images and, if filtered, series of other modalities
            if (!series.getImages().isEmpty() && (modalities.isEmpty() || modalities.contains(series.getAttribute(Tags.MODALITY, String.class))))
            {
                String seriesUid = series.getUid();
                StudyItem item = getExistingOrNewItem(studyUid, seriesUid, studyItem -> theSameItem(studyItem, studyUid, seriesUid));

                // An empty session list is taken to mean that no task has been scheduled for the
                // item yet, so exactly one caller schedules it.
                boolean newItem = item.getSessionIds().isEmpty();
                item.addSessionId(sessionId);
                // Only schedule a move if no other session has done so already
                if (newItem)
                {
                    // addInstances may leave the instance list empty, in which case runMove moves
                    // the whole series instead of single images.
                    addInstances(item, series);
                    enqueueThread(() -> runMove(item, sessionId));
                }
            }
        }
    }

    /**
     * Fills the caller's set only when both a threshold and a modality list are set and the
     * study's total image count exceeds the threshold; an empty set means no filter. Example:
     * threshold 500, modalities {CT}, 300 CT plus 400 MR images sums to 700, which is over 500, so
     * only CT series are fetched.
     */
    private void setFetchOnlyModalities(Study study, Set<String> modalities)
    {
        // For studies with more instances than configured, fetch only the configured modalities
        int size = options.getFilterModalitiesIfStudyHasMoreInstance();
        Set<String> mod = options.getFilterModalities();
        if (size > 0 && !mod.isEmpty())
        {
            int sum = study.getSeries().stream()
                .map(series -> series.getImages().size())
                .reduce(0, Integer::sum);
            if (sum > size)
            {
                modalities.addAll(mod);
            }
        }
    }

    /**
     * Static synchronized, so two threads asking for the same key cannot both miss and add two
     * items; the predicate decides what counts as the same key.
     */
    private static synchronized StudyItem getExistingOrNewItem(String studyUid, String seriesUid, Predicate<StudyItem> function)
    {
        StudyItem oldItem = STUDIES_IN_PROGRESS.stream()
            .filter(function)
            .findAny()
            .orElse(null);

        if (oldItem == null)
        {
            oldItem = new StudyItem(studyUid, seriesUid);
            STUDIES_IN_PROGRESS.add(oldItem);
        }
        return oldItem;
    }

    /**
     * An item with an empty series uid stands for the whole study and so matches every series of
     * that study.
     */
    private boolean theSameItem(StudyItem item, String studyUid, String seriesUid)
    {
        if (studyUid.equals(item.getStudyUid()))
        {
            // Matches if the whole study or this series is already planned
            return CommonUtil.isEmpty(item.getSeriesUid()) || seriesUid.equals(item.getSeriesUid());
        }
        return false;
    }

    /**
     * Decides between a prefetch list and a whole-series move. Example: first instances 3,
     * all-series-if-lower-than 10. A series of 8 images gives prefetch 3; since 8 <= max(10, 3) it
     * returns with no instances and a file count of 8, so the whole series is moved. A series of
     * 50 images gets its first 3 uids and a file count of 3.
     */
    private void addInstances(StudyItem item, Series series)
    {
        int size = series.getImages().size();
        // Set to the full series size first; this is the value kept when the method returns early
        // for a whole-series move.
        item.setFileCount(size);

        int prefetchInstances = Math.min(options.getRequestSeriesFirstInstances(), size);
        int minInstances = options.getRequestAllSeriesIfInstanceCountLowerThen();
        if (minInstances > 0)
        {
            if (size <= Math.max(minInstances, prefetchInstances))
            {
                // Fetch the entire series, so skip adding instances at all
                return;
            }
        }

        // Images are taken in the order the series returns them; prefetchInstances never exceeds
        // the list size because of the min above.
        List<Image> missingImages = new ArrayList<>(series.getImages());
        for (int i=0; i < prefetchInstances; i++)
        {
            String imageUid = missingImages.get(i).getUid();
            item.addInstance(imageUid);
        }
        item.setFileCount(prefetchInstances);
    }

    /**
     * Matches only a whole-study item with no instance list, so prefetch or series items of the
     * same study do not absorb this request. The file count is the study's total image count,
     * which moveStudy later compares with the files on disk.
     */
    public void studyToSend(Study study, String sessionId)
    {
        String studyUid = study.getUid();
        StudyItem item = getExistingOrNewItem(studyUid,
            "",
            studyItem -> studyUid.equals(studyItem.getStudyUid()) && studyItem.getSeriesUid().isEmpty() && studyItem.getInstances().isEmpty());

        boolean newItem = item.getSessionIds().isEmpty();
        item.addSessionId(sessionId);
        if (newItem)
        {
            int sum = 0;
            for (Series series : study.getSeries())
            {
                sum += series.getImages().size();
            }
            // A study with no images is dropped from the in-progress list without a move, and the
            // session id just added goes with it.
            if (sum == 0)
            {
                LOG.debug("Empty study:{} to move", studyUid);
                STUDIES_IN_PROGRESS.remove(item);
                return;
            }
            item.setFileCount(sum);
            enqueueThread(() -> runMove(item, sessionId));
        }
    }

    /**
     * Unlike instancesToSend, a match here also needs an empty instance list, so a prefetch item
     * for the same series does not absorb this full-series request; a whole-study item still does.
     */
    private void seriesToSend(Study study, String sessionId)
    {
        String studyUid = study.getUid();
        Set<String> modalities = new HashSet<>();
        setFetchOnlyModalities(study, modalities);
        for (Series series : study.getSeries())
        {
            // Skip series without images and, if filtered, series of other modalities
            if (!series.getImages().isEmpty() && (modalities.isEmpty() || modalities.contains(series.getAttribute(Tags.MODALITY, String.class))))
            {
                String seriesUid = series.getUid();
                StudyItem item = getExistingOrNewItem(studyUid, seriesUid,
                    studyItem -> theSameItem(studyItem, studyUid, seriesUid) && studyItem.getInstances().isEmpty());

                // Sets the count on the matched item whether it is new or existing, including a
                // matched whole-study item.
                item.setFileCount(series.getImages().size());
                boolean newItem = item.getSessionIds().isEmpty();
                item.addSessionId(sessionId);
                // Only schedule a move if no other session has done so already
                if (newItem)
                {
                    enqueueThread(() -> runMove(item, sessionId));
                }
            }
        }
    }

    /**
     * Handles a single-instance request. It joins any item covering the whole study, this series,
     * or a prefetch list that contains the instance. Otherwise it creates an item with no instance
     * list, so the request becomes a series-level move. Items created here have a file count of
     * zero, so moveStudy never skips them.
     */
    public void moveSeries(String studyUid, String seriesUid, String instanceUid, String sessionId)
    {
        // Make sure that it does not belong to existing item
        StudyItem itemInProgress = STUDIES_IN_PROGRESS.stream()
            .filter(studyItem -> theSameItem(studyItem, studyUid, seriesUid) &&
                (studyItem.getInstances().isEmpty() || studyItem.getInstances().contains(instanceUid)))
            .findFirst()
            .orElse(null);
        if (itemInProgress != null)
        {
            itemInProgress.addSessionId(sessionId);
            return;
        }

        StudyItem item = new StudyItem(studyUid, seriesUid);
        item.addSessionId(sessionId);
        STUDIES_IN_PROGRESS.add(item);
        enqueueThread(() -> runMove(item, sessionId));
    }

    /**
     * Looks first in the shared layout root/study/series/uid.dcm, then in the session layout
     * root/session/study/series/uid.dcm.
     */
    private boolean fileExist(String studyUid, String seriesUid, String instanceUid, String sessionId)
    {
        Path directory = CMove.getCacheDirectory(cfg.getId(), cfg.getCacheDir());
        if (directory.resolve(studyUid).resolve(seriesUid).resolve(instanceUid + ".dcm").toAbsolutePath().toFile().exists())
        {
            return true;
        }
        return directory.resolve(sessionId).resolve(studyUid).resolve(seriesUid).resolve(instanceUid + ".dcm").toAbsolutePath().toFile().exists();
    }

    private void enqueueThread(Runnable r)
    {
        ExecutorService service = getExecutorService(cfg);
        service.submit(r);
        // The cast holds because Executors.newFixedThreadPool returns a ThreadPoolExecutor; the
        // logged size counts tasks still waiting, not those running.
        LOG.debug("After submitting a thread, executor queue size for storage '{}' is {}", cfg.getId(), ((ThreadPoolExecutor) service).getQueue().size());
    }

    /**
     * Reserves an AE title for the id. It reuses the title of any in-progress item whose study uid
     * equals id, or else adds a placeholder item with a newly chosen title, so that later
     * getAeTitle calls count it as load. removeFreeAeTitle releases it.
     */
    public static String getFreeAeTitle(String id, PluginConfiguration cfg)
    {
        StudyItem studyItem = STUDIES_IN_PROGRESS.stream()
            .filter(item -> id.equals(item.getStudyUid()))
            .findFirst()
            .orElse(null);

        if (studyItem == null)
        {
            studyItem = new StudyItem(id);
            studyItem.setAETitle(getAeTitle(id, cfg));
            STUDIES_IN_PROGRESS.add(studyItem);
        }

        return studyItem.getAETitle();
    }

    public static void removeFreeAeTitle(String id)
    {
        // Removes every item with that study uid, including move items in progress, not only the
        // placeholder.
        STUDIES_IN_PROGRESS.removeIf(item -> item.getStudyUid().equals(id));
    }

    /**
     * Keeps all moves of one study on one local AE title by returning the title of any titled item
     * of the same study. Otherwise it tallies load per title over all titled items and lets the
     * overload choose.
     */
    public static String getAeTitle(String studyUid, PluginConfiguration cfg)
    {
        // Only one local AET configured, nothing to choose from
        Set<String> aeTitleList = cfg.getLocalAETList();
        if (aeTitleList.size() == 1)
        {
            return aeTitleList.iterator().next();
        }

        Map<String, StudyItemEvaluation> aeTitlesInUse = new LinkedHashMap<>();
        for (StudyItem item : STUDIES_IN_PROGRESS)
        {
            String aet = item.getAETitle();
            // Items that have not yet reached getSCU have no title and add no load.
            if (CommonUtil.isEmpty(aet))
            {
                continue;
            }
            if (item.getStudyUid().equals(studyUid))
            {
                return aet;
            }

            if (aeTitlesInUse.containsKey(aet))
            {
                aeTitlesInUse.get(aet).addFileCountAndTime(item.getFileCount(), item.getDateTime());
            }
            else
            {
                aeTitlesInUse.put(aet, new StudyItemEvaluation(item.getFileCount(), item.getDateTime()));
            }
        }

        return getAeTitle(aeTitleList, aeTitlesInUse);
    }

    /**
     * Returns the first configured title in set iteration order that carries no load; only when
     * every configured title is in use does it sort the loaded titles.
     */
    private static String getAeTitle(Set<String> aeTitleList, Map<String, StudyItemEvaluation> aeTitlesInUse)
    {
        if (aeTitlesInUse.isEmpty())
        {
            return aeTitleList.iterator().next();
        }

        Optional<String> foundItem = aeTitleList.stream()
            .filter(item -> !aeTitlesInUse.containsKey(item))
            .findFirst();

        if (foundItem.isPresent())
        {
            return foundItem.get();
        }

        // All local AETs are in use, so get the least busy one
        // 1. Compare counts
        // 2. If counts are the same, accept smaller one in the list of expected file to be fetched
        // 3. In case, if it is still the same, chose the oldest one
        List<Map.Entry<String, StudyItemEvaluation>> list = new ArrayList<>(aeTitlesInUse.entrySet());
        list.sort(Cache::compareAeTitleItem);

        return list.get(0).getKey();
    }

    /**
     * Sorts ascending by getCount, then by getFileCount, then by getLatestDateTime. Example: A
     * with count 2 and 100 files against B with count 2 and 40 files puts B first; with equal file
     * counts, the smaller date-time value wins.
     */
    private static int compareAeTitleItem(Map.Entry<String, StudyItemEvaluation> item1, Map.Entry<String, StudyItemEvaluation> item2)
    {
        StudyItemEvaluation value1 = item1.getValue();
        StudyItemEvaluation value2 = item2.getValue();
        if (value1.getCount() != value2.getCount())
        {
            return Integer.compare(value1.getCount(), value2.getCount());
        }

        if (value1.getFileCount() != value2.getFileCount())
        {
            return Long.compare(value1.getFileCount(), value2.getFileCount());
        }
        // Otherwise the oldest first
        return Long.compare(value1.getLatestDateTime(), value2.getLatestDateTime());
    }

    /**
     * The title is chosen before this item's own title is set, so it is weighed only against other
     * items; storing it on the item makes later moves of the same study reuse it.
     */
    public MultiCMoveSCU getSCU(StudyItem item)
    {
        String aeTitle = getAeTitle(item.getStudyUid(), cfg);
        item.setAETitle(aeTitle);

        return CMoveSCUFactory.createMultiCMoveSCU(
            cfg.getRemoteHost(),
            cfg.getRemotePort(),
            cfg.getRemoteAET(),
            aeTitle,
            aeTitle,
            SOPClass.StudyRootQueryRetrieveInformationModelMOVEUID);
    }


    /**
     * Runs on a pool thread. A refused association or any exception inside the try records a study
     * error rather than propagating. Release is still attempted, then files go to the session
     * folders and the item leaves the in-progress list, so a later request can schedule the same
     * data again.
     */
    public void runMove(StudyItem studyItem, String sessionId)
    {
        String studyUid = studyItem.getStudyUid();
        String seriesUid = studyItem.getSeriesUid();
        MultiCMoveSCU scu = getSCU(studyItem);
        String aeTitle = studyItem.getAETitle();

        LOG.debug("Run C-MOVE {}", studyItem);
        try
        {
            scu.addSCUProgressListener(event -> LOG.trace("Performing CMove study:: {}", event.getMessage()));
            scu.createAssociationRequest();
            AssociationResult associationResult = scu.associate();
            if (!associationResult.isAccepted())
            {
                LOG.error("C-MOVE study:{} series:{}, association not accepted for local AET:{}, config:{}", studyUid, seriesUid, aeTitle, cfg);
                setStudyError(studyUid, "Failed C-MOVE study/series association not accepted", MessageCodes.ASSOCIATION_NOT_ACCEPTED, null);

            }
            else if (somebodyConnected(studyItem))
            {
                if (!studyItem.getInstances().isEmpty())
                {
                    moveInstances(scu, studyItem, sessionId);
                }
                else
                {
                    moveStudy(scu, studyItem, sessionId);
                }
            }
        }
        catch (Exception e)
        {
            LOG.error("Failed association for C-MOVE study:{}, series:{}, local AET:{}, config:{}", studyUid, seriesUid, aeTitle, cfg);
            setStudyError(studyUid, "Failed C-MOVE study/series association", MessageCodes.ASSOCIATION_NOT_ACCEPTED, null);
        }
        finally
        {
            try
            {
                scu.release();
            }
            catch (Exception e)
            {
                LOG.trace("Failed to release association for C-MOVE study:{}, series:{}, local AET:{}", studyUid, seriesUid, aeTitle, e);
            }
        }

        moveFilesToSessionFolders(studyItem);
        STUDIES_IN_PROGRESS.remove(studyItem);
    }

    /**
     * True while any session is attached, or always when the session cache is off; a null setting
     * counts as off.
     */
    public boolean somebodyConnected(StudyItem studyItem)
    {
        return !studyItem.getSessionIds().isEmpty() || !Boolean.TRUE.equals(cfg.getUseSessionCache());
    }

    /**
     * Sends one IMAGE-level C-MOVE per listed uid over the same association. It rechecks
     * somebodyConnected before each uid, so a stopped session cancels the rest, and it skips files
     * already on disk for the scheduling session. A failure on one instance records an error and
     * moves on to the next.
     */
    public void moveInstances(MultiCMoveSCU scu, StudyItem studyItem, String sessionId)
    {
        String studyUid = studyItem.getStudyUid();
        String seriesUid = studyItem.getSeriesUid();

        for (String instanceUid : studyItem.getInstances())
        {
            if (!somebodyConnected(studyItem))
            {
                return;
            }
            if (fileExist(studyUid, seriesUid, instanceUid, sessionId))
            {
                LOG.debug("File already exist for study:{}, series:{} instance:{}", studyUid, seriesUid, instanceUid);
                continue;
            }
            try
            {
                // Build the C-MOVE identifier; 524370 is Query/Retrieve Level (0008,0052)
                DicomObject identifier = new DicomObject();
                identifier.setString(524370, "IMAGE", 0);
                identifier.setString(AttributeResolver.getValueTag(fields, Tags.STUDY_INSTANCE_UID), studyUid, 0);
                identifier.setString(AttributeResolver.getValueTag(fields, Tags.SERIES_INSTANCE_UID), seriesUid, 0);
                identifier.setString(AttributeResolver.getValueTag(fields, Tags.SOP_INSTANCE_UID), instanceUid, 0);

                long startTime = System.currentTimeMillis();
                scu.executeMove(identifier, cMoveItemResponse -> checkStatus(cMoveItemResponse, studyUid));
                if (LOG.isDebugEnabled())
                {
                    LOG.debug("Completed C-MOVE study:{}, series:{}, instance:{}, time:{}", studyUid, seriesUid, instanceUid, System.currentTimeMillis() - startTime);
                }
            }
            catch (Exception e)
            {
                LOG.error("Failed to C-MOVE study:{}, series:{}, instance:{}", studyUid, seriesUid, instanceUid, e);
                setStudyError(studyUid, "Failed to C-MOVE first instance", MessageCodes.CMOVE_FAILED, null);
            }
        }
    }

    /**
     * Status 0 and 0xFF00 return silently. 1, 0x0100 to 0x01FE and 0xB000 to 0xBFFE are logged as
     * warnings only; the upper bounds are exclusive, so 0x01FF and 0xBFFF take the error branch.
     * Anything else is logged and stored as a study error carrying the status text.
     */
    public void checkStatus(CMoveItemResponse response, String studyUid)
    {
        int operationStatus;
        try
        {
            operationStatus = response.getResponse().getStatus();
        }
        catch (Exception e)
        {
            throw new QRPluginException("Failed to check C-MOVE status", e);
        }

        if (operationStatus == 0 || operationStatus == 0xFF00)
        {
            // Success or Pending
            return;
        }

        // Four uppercase hex digits, e.g. 42752 becomes "A700", stored as "A700H".
        String hexValue = String.format("%04X", operationStatus);
        if (operationStatus == 1 || (operationStatus >= 0x0100 && operationStatus < 0x01ff) || (operationStatus >= 0xb000 && operationStatus < 0xbfff))
        {
            // Warning statuses
            LOG.warn("C-MOVE completed with Warning {}H", hexValue);
        }
        else
        {
            String status = hexValue + "H";
            LOG.error("C-MOVE to {}@{}:{} completed with Status {}",
                cfg.getRemoteAET(),
                cfg.getRemoteHost(),
                cfg.getRemotePort(),
                status);
            // Other statuses are errors
            setStudyError(studyUid, "Completed C-MOVE with status " + status, MessageCodes.CMOVE_FAILED_STATUS, status);
        }
    }

    /**
     * Skips the move when the shared or the session directory already holds at least the expected
     * file count, using the larger of the two. Example: expected 120, shared folder 0 files,
     * session folder 120 files, so nothing is moved. An expected count of 0 always moves.
     */
    public void moveStudy(MultiCMoveSCU scu, StudyItem studyItem, String sessionId)
    {
        String studyUid = studyItem.getStudyUid();
        String seriesUid = studyItem.getSeriesUid();

        if (studyItem.getFileCount() > 0)
        {
            Path rootPath = CMove.getCacheDirectory(storageId, cfg.getCacheDir());
            Path studyDir = resolveStudySeries(rootPath.resolve(studyUid), seriesUid);
            Path sessionDir = resolveStudySeries(rootPath.resolve(sessionId).resolve(studyUid), seriesUid);
            long filesInDirectory = Math.max(CommonUtil.fileCount(studyDir), CommonUtil.fileCount(sessionDir));
            if (filesInDirectory >= studyItem.getFileCount())
            {
                LOG.debug("Files already exist for:{}", studyItem);
                return;
            }
        }

        moveStudy(scu, studyUid, seriesUid);
    }

    /**
     * Uses SERIES level with the series uid when one is given, otherwise STUDY level; the study
     * uid is always included.
     */
    public void moveStudy(MultiCMoveSCU scu, String studyUid, String seriesUid)
    {
        try
        {
            // Build the C-MOVE identifier; 524370 is Query/Retrieve Level (0008,0052)
            DicomObject identifier = new DicomObject();
            if (!CommonUtil.isEmpty(seriesUid))
            {
                identifier.setString(524370, "SERIES", 0);
                identifier.setString(AttributeResolver.getValueTag(fields, Tags.SERIES_INSTANCE_UID), seriesUid, 0);
            }
            else
            {
                identifier.setString(524370, "STUDY", 0);
            }

            identifier.setString(AttributeResolver.getValueTag(fields, Tags.STUDY_INSTANCE_UID), studyUid, 0);
            long startTime = System.currentTimeMillis();
            scu.executeMove(identifier, cMoveItemResponse -> checkStatus(cMoveItemResponse, studyUid));
            if (LOG.isDebugEnabled())
            {
                LOG.debug("Completed C-MOVE study:{}, series:{}, time:{}", studyUid, seriesUid, System.currentTimeMillis() - startTime);
            }
        }
        catch (Exception e)
        {
            LOG.error("Failed C-MOVE study:{}, series:{}", studyUid, seriesUid, e);
            setStudyError(studyUid, "Failed to C-MOVE study/series", MessageCodes.CMOVE_FAILED, null);
        }
    }

    /**
     * Does nothing unless the session cache is on. It copies the fetched study, or only the
     * series, into each attached session's folder, then deletes the shared copy. The study
     * directory itself is removed only once no other series remains in it. Sessions detached by
     * stopCache before this point get no copy.
     */
    public void moveFilesToSessionFolders(StudyItem studyItem)
    {
        if (!Boolean.TRUE.equals(cfg.getUseSessionCache()))
        {
            return;
        }

        // Copy the fetched files into each waiting session's folder, then remove them from the shared cache
        String studyUid = studyItem.getStudyUid();
        String seriesUid = studyItem.getSeriesUid();
        Path rootPath = CMove.getCacheDirectory(storageId, cfg.getCacheDir());
        if (!studyItem.getSessionIds().isEmpty())
        {
            if (LOG.isDebugEnabled())
            {
                if (CommonUtil.isEmpty(seriesUid))
                {
                    LOG.debug("Move study:{} to session directories:{}", studyUid, studyItem.getSessionIds());
                }
                else
                {
                    LOG.debug("Move study:{}, series:{} to session directories:{}", studyUid, seriesUid, studyItem.getSessionIds());
                }
            }

            for (String sessionId: studyItem.getSessionIds())
            {
                Path studyDir = resolveStudySeries(rootPath.resolve(studyUid), seriesUid);
                Path sessionDir = resolveStudySeries(rootPath.resolve(sessionId).resolve(studyUid), seriesUid);
                CommonUtil.copyDirectories(studyDir, sessionDir);
            }
        }

        // Remove managed cache files
        Path studyPath = rootPath.toAbsolutePath().resolve(studyUid);
        CommonUtil.deleteDirectories(resolveStudySeries(studyPath, seriesUid));
        if (CommonUtil.isEmptyDirectory(studyPath))
        {
            try
            {
                // deleteIfExists cannot remove a non-empty directory; an IOException here is only
                // logged at trace level.
                Files.deleteIfExists(studyPath);
            }
            catch (IOException e)
            {
                LOG.trace("Failed remove directory:{}", studyPath);
            }
        }
    }

    /**
     * An empty series uid marks a whole-study item, so the study directory itself is used.
     */
    private Path resolveStudySeries(Path filePath, String seriesUid)
    {
        if (!CommonUtil.isEmpty(seriesUid))
        {
            return filePath.resolve(seriesUid);
        }
        return filePath;
    }

    /**
     * Detaches the session from every item without removing any item. With the session cache on,
     * running moves stop at the next somebodyConnected check once no session is left, and the
     * files are not copied to this session.
     */
    public static void stopCache(String sessionId)
    {
        for (StudyItem item: STUDIES_IN_PROGRESS)
        {
            item.getSessionIds().remove(sessionId);
        }
    }
}
