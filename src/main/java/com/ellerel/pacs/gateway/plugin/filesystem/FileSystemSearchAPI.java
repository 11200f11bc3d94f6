package com.ellerel.pacs.gateway.plugin.filesystem;

import com.ellerel.gateway.sdk.common.SearchAPI;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.common.model.Study;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.filesystem.util.CommonUtil;

import java.nio.file.Paths;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Searches DICOM files under the configured root directory. The parser is built lazily on the
 * first search, not in the constructor.
 */
public class FileSystemSearchAPI implements SearchAPI {
    private static final Logger log = LoggerFactory.getLogger(FileSystemSearchAPI.class);

    final PluginConfiguration configuration;
    private FileSystemDicomParser fileSystemDicomParser;

    public FileSystemSearchAPI(PluginConfiguration pluginConfiguration) {
        this.configuration = pluginConfiguration;
    }

    /**
     * A missing filter and an empty string are treated the same, so either one skips that branch
     * in findStudies.
     */
    private static String getString(Object o) {
        if (o == null) {
            return "";
        } else {
            return o.toString();
        }
    }

    /**
     * Resource intensive search that uses either STUDY_INSTANCE_UID particular file path or scans for all DICOM files
     * within a directory specified by the tag PATH_TO_STUDY.
     *
     * @param query the filters which must be met
     * @param extraParameters not used
     * @return found {@link Study}s, containing only the requested fields (if provided)
     * @throws PluginException on any internal error
     */
    @Override
    public Collection<Study> findStudies(Query query, ExtraParameters extraParameters) {
        // STUDY_INSTANCE_UID takes precedence. When both filters are present, PATH_TO_STUDY is
        // ignored.
        String studyUid = getString(query.getFilters().get(Tags.STUDY_INSTANCE_UID.getTag()));

        if (!studyUid.isEmpty()) {
            // findStudy(Query) uses the UID only when it is a String. A non-String value that
            // reaches here falls through to its PATH_TO_STUDY check instead.
            Optional<Study> study = findStudy(query, null);

            return study.map(Collections::singletonList).orElse(Collections.emptyList());
        }

        String pathToStudy = getString(query.getFilters().get(Tags.PATH_TO_STUDY.getTag()));

        if (!pathToStudy.isEmpty()) {
            try {
                // Every study parsed from the directory is returned. Each one is trimmed to the
                // requested fields by a fresh StudyBuilder.
                return getFileSystemDicomParser().getStudiesBy(pathToStudy).stream()
                        .map(foundStudy -> new StudyBuilder(query.getTagsFields()).buildFrom(foundStudy))
                        .collect(Collectors.toList());

            } catch (ExecutionException e) {
                log.error("Interrupted parsing for {}", pathToStudy);
                throw new PluginException("Interrupted parsing of study", e);
            }
        }

        // No filters means an empty result, never a scan of the whole root directory.
        if (query.getFilters().isEmpty()) {
            log.warn("Search without filters is not supported. Use HIS integration to view studies or individual images.");
        } else {
            log.info("Unrecognized filter(s): '{}', will find nothing.", query.getTagsFilters());
        }

        return Collections.emptyList();
    }

    /**
     * Quick search that uses specified STUDY_INSTANCE_UID to locate DICOM files within a directory which
     * is specified in the plugin configuration.
     *
     * @param uid              the StudyInstanceUID of the requested study
     * @param fields           optional list of fields to include into the found {@link Study}, ignored if contains
     *                         fields other than suitable for a {@link Study}
     * @param extraParameters  not used
     * @return the requested {@link Study}, if DICOM files having the specified STUDY_INSTANCE_UID can be found while
     * parsing directory, or {@link Optional#empty} otherwise
     * @throws PluginException on internal error or on an invalid study uid
     */
    @Override
    public Optional<Study> findStudy(String uid, Collection<Integer> fields, ExtraParameters extraParameters) {
        // The fields are mapped before validation so that the error log can show the requested
        // tags.
        Set<Tags> fieldTags = Query.mapTagsFields(fields);
        if (CommonUtil.isBadUid(uid)) {
            log.error("Invalid study UID:{} with fields:{}", uid, fieldTags);
            throw new PluginException("Invalid study UID");
        }

        // Returns empty when no parsed DICOM file carries this UID.
        Optional<Study> foundStudy = getFileSystemDicomParser().getByUid(uid);

        return foundStudy
                .map(study -> new StudyBuilder(fieldTags).buildFrom(study));
    }

    /**
     * Search that accepts STUDY_INSTANCE_UID or the tag PATH_TO_STUDY <br/>
     * It either locates a particular file and provides it as {@link Study};
     * or scans for all DICOM files within a directory, returning from the first one.
     *
     * @param query the filter must be one of tags STUDY_INSTANCE_UID or PATH_TO_STUDY
     * @param extraParameters not used
     * @return found {@link Study} if exists, {@link Optional#empty()} otherwise
     * @throws PluginException                     on any internal error
     */
    @Override
    public Optional<Study> findStudy(Query query, ExtraParameters extraParameters) {
        Object studyUid = query.getFilters().get(Tags.STUDY_INSTANCE_UID.getTag());

        // Only String filter values are recognised. Values of any other type fall through to the
        // next check.
        if (studyUid instanceof String uid) {
            return findStudy(uid, query.getFields(), null);
        }

        Object pathToStudy = query.getFilters().get(Tags.PATH_TO_STUDY.getTag());

        if (pathToStudy instanceof String studyPathDecoded) {
            try {
                List<Study> foundStudies = getFileSystemDicomParser().getStudiesBy(studyPathDecoded);

                // Only the first study found in the directory is returned. Any further studies are
                // dropped.
                return foundStudies.stream()
                        .findFirst()
                        .map(study -> new StudyBuilder(query.getTagsFields()).buildFrom(study));

            } catch (ExecutionException e) {
                log.error("Interrupted parsing for {}", studyPathDecoded);
                throw new PluginException("Interrupted parsing of study", e);
            }
        }

        log.info("Unrecognized filter(s): '{}', will find nothing.", query.getFilters());

        return Optional.empty();
    }

    /**
     * Synchronized so that concurrent first calls build a single parser. The configuration is
     * range-checked only here, so bad values surface on the first search, not at startup. A failed
     * check leaves the field null, and every later call fails the same way.
     */
    synchronized FileSystemDicomParser getFileSystemDicomParser() {
        if (fileSystemDicomParser == null) {
            if (configuration.getMaxDepth() < 0) {
                throw new PluginException("'maxDepth' in plugin configuration must be >= 0");
            }

            if (configuration.getCacheMaxSize() < 1) {
                throw new PluginException("'cacheMaxSize' in plugin configuration must be >= 1");
            }

            if (configuration.getCacheMaxAgeSec() < 1) {
                throw new PluginException("'cacheMaxAgeSec' in plugin configuration must be >= 1");
            }

            fileSystemDicomParser = new FileSystemDicomParser(
                    Paths.get(configuration.getRootDirectory()),
                    configuration.getMaxDepth(),
                    configuration.getCacheMaxSize(),
                    configuration.getCacheMaxAgeSec());
        }

        return fileSystemDicomParser;
    }
}
