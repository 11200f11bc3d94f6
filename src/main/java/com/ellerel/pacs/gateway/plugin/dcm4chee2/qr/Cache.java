/*
 * Fetches whole studies from a remote archive by DICOM C-MOVE into a cache directory and manages
 * per-session copies and expiry of those folders. Transfer state lives in static collections
 * shared by every instance, keyed by study UID plus configuration id, so concurrent requests for
 * one study start a single background thread. That thread associates, moves the study, copies the
 * shared study folder into each waiting session's folder when session caching is on, and then
 * drops the in-progress entry. removeExpiredFiles deletes study folders created before a given
 * update time, one cleaner per study, session and configuration at a time.
 */
package com.ellerel.pacs.gateway.plugin.dcm4chee2.qr;

import com.archimed.dicom.DicomObject;
import com.archimed.dicom.SOPClass;
import com.archimed.dicom.scu.AssociationResult;
import com.archimed.dicom.scu.CMoveItemResponse;
import com.archimed.dicom.scu.CMoveSCUFactory;
import com.archimed.dicom.scu.MultiCMoveSCU;
import com.archimed.dicom.scu.SCUProgressEvent;
import com.ellerel.pacs.gateway.plugin.dcm4chee2.PluginConfiguration;
import com.ellerel.pacs.gateway.plugin.dcm4chee2.exception.Dcm4chee2PluginException;
import com.ellerel.pacs.gateway.plugin.dcm4chee2.exception.Message;
import com.ellerel.pacs.gateway.plugin.dcm4chee2.util.DataUtil;
import com.ellerel.pacs.gateway.plugin.dcm4chee2.util.PathUtils;
import com.ellerel.pacs.gateway.plugin.dcm4chee2.util.ThreadUtils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Cache
{
	private static final Logger LOG = LoggerFactory.getLogger(Cache.class);
	/**
	 * Study transfers currently running, keyed by getId; an entry exists from the first request
	 * until its transfer thread finishes.
	 */
	private static final Map<String, StudyItem> STUDIES_IN_PROGRESS = new ConcurrentHashMap<>();
	/**
	 * Ids of study/session/config combinations whose expiry check is running, used to make other
	 * callers wait.
	 */
	private static final Set<String> STUDIES_REMOVE_IN_PROGRESS = ConcurrentHashMap.newKeySet();

	private final PluginConfiguration cfg;

	public Cache(final PluginConfiguration cfg)
	{
		this.cfg = cfg;
	}

	public static Map<String, StudyItem> getStudiesInProgress()
	{
		return STUDIES_IN_PROGRESS;
	}

	/**
	 * Starts a transfer only when the target folder is missing: the session folder when session
	 * caching applies, otherwise the shared study folder.
	 */
	public void moveStudyData(final String studyUid, final String sessionId, final long fileUpdateTime)
	{
		if (DataUtil.isEmpty(studyUid))
			return;
		removeExpiredFiles(studyUid, sessionId, fileUpdateTime);
		if (useSession(sessionId))
		{
			if (!PathUtils.pathExist(resolveInCacheDir(sessionId, studyUid)))
				moveStudyData(studyUid, sessionId);
		}
		else if (!PathUtils.pathExist(resolveInCacheDir(studyUid)))
			moveStudyData(studyUid, sessionId);
	}

	public void moveStudyData(final String studyUid, final String sessionId)
	{
		if (DataUtil.isEmpty(studyUid))
			return;
		// Called only to validate the UIDs, so an invalid one throws before anything is
		// registered.
		resolveInCacheDir(studyUid);
		if (!DataUtil.isEmpty(sessionId))
			resolveInCacheDir(sessionId, studyUid);
		// computeIfAbsent keeps one item per study and configuration; every caller adds its
		// session, but setNewUsedItem returns true just once, so only the first caller starts the
		// transfer thread.
		final StudyItem item = STUDIES_IN_PROGRESS.computeIfAbsent(getId(studyUid), key -> new StudyItem(studyUid));
		item.addSessionId(sessionId);
		if (item.setNewUsedItem())
			new Thread(() -> moveStudyData(item)).start();
	}

	private boolean useSession(final String sessionId)
	{
		return Boolean.TRUE.equals(cfg.getUseSessionCache()) && !DataUtil.isEmpty(sessionId);
	}

	private String getId(String studyUid)
	{
		return studyUid + "_" + cfg.getId();
	}

	private Path resolveInCacheDir(final String... names)
	{
		Path path = cfg.getCacheDir();
		for (final String name : names)
		{
			final Path parent = path.toAbsolutePath().normalize();
			path = path.resolve(name);
			if (!parent.equals(path.toAbsolutePath().normalize().getParent()))
				throw new Dcm4chee2PluginException(Message.INVALID_UID);
		}
		return path;
	}

	public MultiCMoveSCU getSCU()
	{
		final String aeTitle = cfg.getLocalAET();
		return CMoveSCUFactory.createMultiCMoveSCU(cfg.getRemoteHost(), cfg.getRemotePort(), cfg.getRemoteAET(), aeTitle, aeTitle,
				SOPClass.StudyRootQueryRetrieveInformationModelMOVEUID);
	}

	public void checkStatus(final CMoveItemResponse response)
	{
		int operationStatus;
		try
		{
			operationStatus = response.getResponse().getStatus();
		}
		catch (Exception e)
		{
			throw new Dcm4chee2PluginException("Failed to check C-MOVE status", e);
		}
		// 0x0000 is success and 0xFF00 pending; 0x0001, 0x0100 to 0x01FE and 0xB000 to 0xBFFE are
		// logged as warnings, anything else throws, e.g. 0xB007 warns while 0xA701 fails.
		if (operationStatus != 0x0000 && operationStatus != 0xFF00)
		{
			final String hexValue = String.format("%04X", operationStatus);
			if (operationStatus == 0x0001 || (256 <= operationStatus && operationStatus < 511) || (0xB000 <= operationStatus && operationStatus < 0xBFFF))
				LOG.warn("C-MOVE completed with Warning {}H", hexValue);
			else
			{
				LOG.error("C-MOVE to {}@{}:{} completed with Status {}H", cfg.getRemoteAET(), cfg.getRemoteHost(), cfg.getRemotePort(), hexValue);
				throw new Dcm4chee2PluginException("Failed to C-MOVE");
			}
		}
	}

	public void moveStudy(final MultiCMoveSCU scu, final String studyUid)
	{
		try
		{
			final DicomObject identifier = new DicomObject();
			// (0008,0052) Query/Retrieve Level
			identifier.setString(524370, "STUDY", 0);
			// (0020,000D) Study Instance UID
			identifier.setString(2097165, studyUid, 0);
			scu.executeMove(identifier, this::checkStatus);
			LOG.debug("Finished C-MOVE storage:{}, study:{}", cfg.getId(), studyUid);
		}
		catch (Exception e)
		{
			LOG.error("Failed to C-MOVE study:{}, config:{}", studyUid, cfg, e);
			throw new Dcm4chee2PluginException("Failed to C-MOVE", e);
		}
	}

	/**
	 * Runs on the thread started by moveStudyData; a refused association or an exception inside
	 * the association steps leaves moved false, so nothing is copied to session folders, and the
	 * association is released regardless, with release errors only traced.
	 */
	public void moveStudyData(final StudyItem studyItem)
	{
		final String studyUid = studyItem.getStudyUid();
		final MultiCMoveSCU scu = getSCU();
		final String aeTitle = cfg.getRemoteAET();
		LOG.debug("Starting C-MOVE storage:{}, study:{}, local AET:{}", cfg.getId(), studyUid, aeTitle);
		boolean moved = false;
		try
		{
			scu.addSCUProgressListener((SCUProgressEvent event) -> LOG.trace("Performing CMove storage:{}, study:{}", cfg.getId(), event.getMessage()));
			scu.createAssociationRequest();
			final AssociationResult associationResult = scu.associate();
			if (!associationResult.isAccepted())
				LOG.error("C-MOVE study:{}, association not accepted for config:{}", studyUid, cfg);
			else
			{
				moveStudy(scu, studyUid);
				moved = true;
			}
		}
		catch (Exception e)
		{
			LOG.error("Failed association for C-MOVE study:{}, config:{}", studyUid, cfg);
		}
		finally
		{
			try
			{
				scu.release();
			}
			catch (Exception e)
			{
				LOG.trace("Failed to release association for C-MOVE study:{}, config:{}", studyUid, cfg, e);
			}
		}
		if (moved)
			moveFilesToSessionFolders(studyItem);
		// Removing the entry lets later requests for this study start a new transfer and
		// re-enables removeExpiredFiles for it.
		STUDIES_IN_PROGRESS.remove(getId(studyUid));
	}

	/**
	 * Without session caching the shared study folder is kept; with it, the folder is copied to
	 * each remaining session and then deleted, even when stopCache has left no session.
	 */
	public void moveFilesToSessionFolders(final StudyItem studyItem)
	{
		if (!Boolean.TRUE.equals(cfg.getUseSessionCache()))
			return;

		final String studyUid = studyItem.getStudyUid();
		final Path studyPath = resolveInCacheDir(studyUid);
		if (!studyItem.getSessionIds().isEmpty())
		{
			if (LOG.isDebugEnabled())
				LOG.debug("Move storage:{}, study:{} to session directories:{}", cfg.getId(), studyUid, studyItem.getSessionIds());
			studyItem.getSessionIds().forEach(sessionId -> PathUtils.copyDirectories(studyPath, resolveInCacheDir(sessionId, studyUid)));
		}
		PathUtils.deleteDirectories(studyPath);
	}


	/**
	 * Drops the session from every running transfer so its folder is not filled when the transfer
	 * completes.
	 */
	public static void stopCache(String sessionId)
	{
		STUDIES_IN_PROGRESS.values().forEach(item -> item.getSessionIds().remove(sessionId));
	}

	/**
	 * Skipped when fileUpdateTime is not positive or the study is being transferred for this
	 * configuration. If the same study/session/config is already being cleaned, waits in
	 * one-second steps until that finishes and returns without cleaning again.
	 */
	public void removeExpiredFiles(final String studyUid, final String sessionId, final long fileUpdateTime)
	{
		if (fileUpdateTime <= 0 || STUDIES_IN_PROGRESS.containsKey(getId(studyUid)))
			return;
		final String id = studyUid + "_" + sessionId + "_" + cfg.getId();
		final Path studyPath = resolveInCacheDir(studyUid);
		final Path sessionStudyPath = useSession(sessionId) ? resolveInCacheDir(sessionId, studyUid) : null;
		if (STUDIES_REMOVE_IN_PROGRESS.contains(id))
		{
			LOG.debug("Studies remove in progress for storage:{}, session:{}, study:{}", id, sessionId, studyUid);
			while (STUDIES_REMOVE_IN_PROGRESS.contains(id) && ThreadUtils.sleep(1000))
				;
			return;
		}
		STUDIES_REMOVE_IN_PROGRESS.add(id);
		removeExpiredFiles(studyPath, fileUpdateTime);
		if (sessionStudyPath != null)
			removeExpiredFiles(sessionStudyPath, fileUpdateTime);
		STUDIES_REMOVE_IN_PROGRESS.remove(id);
	}

	/**
	 * Deletes the directory when its creation time is before fileUpdateTime, e.g. created at 1000
	 * ms with an update time of 2000 ms; if the attributes cannot be read, fileTime stays 0 and
	 * nothing is deleted.
	 */
	private void removeExpiredFiles(final Path directoryPath, final long fileUpdateTime)
	{
		if (PathUtils.pathExist(directoryPath))
		{
			long fileTime = 0;
			try
			{
				fileTime = Files.readAttributes(directoryPath, BasicFileAttributes.class).creationTime().toMillis();
			}
			catch (Exception e)
			{
				LOG.error("Failed to get last modified time from file:{}", directoryPath, e);
			}
			if (fileTime > 0 && fileTime < fileUpdateTime)
			{
				PathUtils.deleteDirectories(directoryPath);
				if (LOG.isDebugEnabled())
					LOG.debug("Remove expired({}<{}) directory:{}", DataUtil.longFormatToDateTime(fileTime), DataUtil.longFormatToDateTime(fileUpdateTime),
							directoryPath);
			}
		}
	}
}
