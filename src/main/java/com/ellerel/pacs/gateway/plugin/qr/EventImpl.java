/*
 * Reacts to gateway events by deleting this plugin's on-disk copies of cached data. A destroyed
 * HTTP session stops that session's cache and deletes its directory under cacheDir. Study and
 * series clear events delete a directory, and image clear events delete one .dcm file. Both are
 * removed from the session subtree when session caching is on, and from the shared tree in every
 * case. getCachedPath builds each target path from cacheDir and the non-null key parts, and
 * isInsideDirectory keeps deletions within cacheDir.
 */
package com.ellerel.pacs.gateway.plugin.qr;

import com.ellerel.gateway.sdk.common.EventAPI;
import com.ellerel.gateway.sdk.common.model.Event;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.pacs.gateway.plugin.qr.cache.Cache;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EventImpl implements EventAPI {

   private static final Logger LOG = LoggerFactory.getLogger(EventImpl.class);

   private final PluginConfiguration cfg;

   public EventImpl(PluginConfiguration cfg) {
      this.cfg = cfg;
   }

   /**
    * Listens for events happening on gateway to do the necessary cleanup in the plugin.
    * <p>
    * When a cache entry is removed on Gateway side, we need to remove that entry on plugin side as well. Also, when a
    * client-provided HTTP session is destroyed, the plugin-side cache of that session is stopped and removed.
    *
    * @param event           which has happened
    * @param extraParameters more params related to the event
    */
   @Override
   public void pushEvent(Event event, ExtraParameters extraParameters) {
      // Event types other than the four handled here are ignored. For session destruction the
      // event data is cast to the session id string. Nothing happens unless session caching is
      // exactly TRUE, so a null flag counts as off.
      if (event.getType() == Event.EventType.HTTP_SESSION_DESTROY) {
         if (Boolean.TRUE.equals(cfg.getUseSessionCache())) {
            final String sessionId = (String) event.getData();

            if (CommonUtil.isEmpty(sessionId) || CommonUtil.isEmpty(cfg.getCacheDir())) {
               LOG.warn("EventAPI is enabled for plugin {}, also requires cacheDir (currently '{}') and session IDs (currently '{}')",
                     cfg.getId(), cfg.getCacheDir(), sessionId);
               return;
            }

            LOG.debug("Clean session {} for plugin {}", sessionId, cfg.getId());
            Cache.stopCache(sessionId);
            removeDirectoryWithFiles(Paths.get(cfg.getCacheDir()), sessionId);
         }
      } else if (event.getType() == Event.EventType.CACHED_STUDY_CLEAR
            || event.getType() == Event.EventType.CACHED_SERIES_CLEAR) {
         // Clear both the session-specific and the global plugin cache, so no stale copy is served later
         removeDirectoryFromBothCaches((Event.CacheKey) event.getData());
      } else if (Event.EventType.CACHED_IMAGE_CLEAR == event.getType()) {
         // The event data must be a CacheKey, and the cast throws ClassCastException for any other
         // payload.
         removeFileFromBothCaches((Event.CacheKey) event.getData());
      }
   }

   /**
    * Deletes rootDir/sessionId and everything below it. For example, with rootDir /cache the
    * session id ../other normalizes to /other and is refused, and . normalizes to /cache itself
    * and is refused too.
    */
   private void removeDirectoryWithFiles(final Path rootDir, final String sessionId) {
      if (rootDir != null) {
         final Path dirToBeDeleted = rootDir.resolve(sessionId);
         if (!isInsideDirectory(rootDir, dirToBeDeleted)) {
            LOG.warn("Session {} does not map to a directory inside {}, nothing removed", sessionId, rootDir);
            return;
         }
         CommonUtil.deleteDirectories(dirToBeDeleted);
      }
   }

   /**
    * Both paths are made absolute and normalized before comparing, so .. segments are resolved.
    * startsWith compares whole path elements, so /cache2 is not inside /cache. The base directory
    * itself counts as outside.
    */
   private static boolean isInsideDirectory(final Path baseDir, final Path candidate) {
      final Path base = baseDir.toAbsolutePath().normalize();
      final Path target = candidate.toAbsolutePath().normalize();
      return target.startsWith(base) && !target.equals(base);
   }

   /**
    * Each remove call adds 1 when it deletes the file, when no path could be built, or when the
    * delete throws IOException. It adds 0 only when the file does not exist. The warning therefore
    * fires only if every location tried was already empty. An exception escaping the helpers skips
    * any remaining location and the warning.
    */
   private void removeFileFromBothCaches(final Event.CacheKey key) {
      int numRemoved = 0;
      try {
         if (Boolean.TRUE.equals(cfg.getUseSessionCache())) {
            // get and delete from session cache if enabled
            numRemoved += removeFileSilently(key.sessionId, key.studyUid, key.seriesUid, key.imageUid);
         }
         // get and delete from global cache
         numRemoved += removeFileSilently(null, key.studyUid, key.seriesUid, key.imageUid);
      } catch (Exception e) {
         LOG.debug("Failed to remove cached file for {}", key, e);
         return;
      }
      if (numRemoved == 0) {
         LOG.warn("File already gone for {}", key);
      }
   }

   /**
    * Counts the same way as removeFileFromBothCaches, but each location's count comes from
    * CommonUtil.deleteDirectories. If the key carries an image uid, the target becomes a .dcm
    * path.
    */
   private void removeDirectoryFromBothCaches(final Event.CacheKey key) {
      int numRemoved = 0;
      try {
         if (Boolean.TRUE.equals(cfg.getUseSessionCache())) {
            // get and delete from session cache if enabled
            numRemoved += removeDirectorySilently(key.sessionId, key.studyUid, key.seriesUid, key.imageUid);
         }
         // get and delete from global cache
         numRemoved += removeDirectorySilently(null, key.studyUid, key.seriesUid, key.imageUid);
      } catch (Exception e) {
         LOG.debug("Failed to remove cached directory for {}", key, e);
         return;
      }
      if (numRemoved == 0) {
         LOG.warn("Directory already gone for {}", key);
      }
   }

   private int removeFileSilently(final String sessionId, final String studyUid, final String seriesUid,
         final String imageUid) {
      final Path file = getCachedPath(sessionId, studyUid, seriesUid, imageUid);
      if (file != null) {
         try {
            // notExists is used rather than !exists, so a delete is still tried when existence
            // cannot be determined.
            if (!Files.notExists(file)) {
               Files.delete(file);
               return 1;
            }
            return 0;
         } catch (IOException e) {
            LOG.debug("Failed to remove: {}", file, e);
            return 1;
         }
      }
      return 1;
   }

   private int removeDirectorySilently(final String sessionId, final String studyUid, final String seriesUid,
         final String imageUid) {
      final Path dir = getCachedPath(sessionId, studyUid, seriesUid, imageUid);
      if (dir != null) {
         return CommonUtil.deleteDirectories(dir);
      }
      return 1;
   }

   /**
    * Builds cacheDir[/session][/study][/series][/image.dcm], skipping null parts. For example,
    * cacheDir /c with session s1, study 1.2 and image 5.6 gives /c/s1/1.2/5.6.dcm. Returns null
    * when cacheDir is unset or the result falls outside cacheDir. When every part is null, the
    * base directory itself is returned.
    */
   Path getCachedPath(final String sessionId, final String studyUid, final String seriesUid, final String imageUid) {
      final String cacheDir = this.cfg.getCacheDir();
      if (cacheDir == null) {
         return null;
      }
      final Path baseDir = Paths.get(cacheDir);
      Path dir = baseDir;
      if (sessionId != null) {
         dir = dir.resolve(sessionId);
      }
      if (studyUid != null) {
         dir = dir.resolve(studyUid);
      }
      if (seriesUid != null) {
         dir = dir.resolve(seriesUid);
      }
      if (imageUid != null) {
         dir = dir.resolve(imageUid + ".dcm");
      }

      if (!dir.equals(baseDir) && !isInsideDirectory(baseDir, dir)) {
         LOG.warn("Cache entry session={}, study={}, series={}, image={} does not map to a path inside {}",
               sessionId, studyUid, seriesUid, imageUid, cacheDir);
         return null;
      }

      LOG.debug("About to delete from plugin cache: base={}, session={}, study={}, series={}, image={} --> full path is {}",
            cfg.getCacheDir(), sessionId, studyUid, seriesUid, imageUid, dir);

      return dir;
   }
}
