/*
 * Maps each study, series and image UID triple to the absolute path of its source file, shared
 * process-wide through one lazily created instance. The parser puts an entry per parsed image and,
 * when a study list leaves its cache, removes every image of that list.
 */
package com.ellerel.pacs.gateway.plugin.filesystem;

import com.github.benmanes.caffeine.cache.Caffeine;
import com.github.benmanes.caffeine.cache.LoadingCache;
import com.ellerel.gateway.sdk.common.model.Study;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

class FilePathByUidCache {

    /**
     * The loader returns null, so only put adds entries, and getIfPresent never triggers loading.
     */
    private final LoadingCache<ComposedImageUid, String> dicomFilesByStudySeriesUid = Caffeine.newBuilder().build(uid -> null);

    void put(ComposedImageUid uid, Path image) {
        dicomFilesByStudySeriesUid.put(uid, image.toAbsolutePath().toString());
    }

    Path getIfPresent(ComposedImageUid composedImageUid) {
        String cachedPath = dicomFilesByStudySeriesUid.getIfPresent(composedImageUid);
        return cachedPath == null ? null : Paths.get(cachedPath);
    }

    /**
     * Only a List argument is acted on, cast unchecked to studies; keys are rebuilt from the
     * model's UIDs, so they must match those put by the parser, version suffixes included.
     */
    void removeImagesOf(Object s) {
        if(s instanceof List<?>) {
            var studiesToRemove = (List<Study>) s;
            for(var studyToRemove : studiesToRemove) {
                for(var series : studyToRemove.getSeries()) {
                   series.getImages().forEach(image -> dicomFilesByStudySeriesUid.invalidate(
                        new ComposedImageUid(studyToRemove.getUid(), series.getUid(), image.getUid())));
                }
            }
        }
    }

    /**
     * Class initialization creates the instance once, on the first getInstance call.
     */
    private static class SingletonInstanceHolder {
        private static final FilePathByUidCache instance = new FilePathByUidCache();
    }

    static FilePathByUidCache getInstance() {
        return SingletonInstanceHolder.instance;
    }
}
