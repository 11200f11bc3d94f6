/*
 * Looks up studies on a PACS server over its REST API, or in local DICOM files when the caller's
 * extra parameters request it. findStudies turns tag filters into a POST to /tools/find, drops
 * results with an empty study UID, orders the rest newest first and, when modality fields are
 * asked for, fetches each study's series list. getStudy finds one study by UID and then loads its
 * full series/instance structure, either from a JSON file in the DICOM cache directory (reused
 * while the server's last-update value is unchanged) or from the server, saving it to that file.
 * Both structure formats end as a Study whose series and images are sorted by series and instance
 * number. Configuration and the DicomParser are the only shared state, and requests run on a pool
 * fetched per call.
 */
package com.ellerel.pacs.gateway.plugin.orthancplugin;

import com.fasterxml.jackson.core.type.TypeReference;
import com.ellerel.gateway.sdk.common.SearchAPI;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.common.model.Image;
import com.ellerel.gateway.sdk.common.model.Series;
import com.ellerel.gateway.sdk.common.model.Study;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.orthancplugin.elements.InstanceInfoData;
import com.ellerel.pacs.gateway.plugin.orthancplugin.elements.InstanceSimplify;
import com.ellerel.pacs.gateway.plugin.orthancplugin.elements.InstanceStructureIn;
import com.ellerel.pacs.gateway.plugin.orthancplugin.elements.SeriesInfoData;
import com.ellerel.pacs.gateway.plugin.orthancplugin.elements.SeriesStructureIn;
import com.ellerel.pacs.gateway.plugin.orthancplugin.elements.StructureSeriesData;
import com.ellerel.pacs.gateway.plugin.orthancplugin.elements.StructureStudyData;
import com.ellerel.pacs.gateway.plugin.orthancplugin.elements.StudyMainDicomTags;
import com.ellerel.pacs.gateway.plugin.orthancplugin.elements.TempStructureData;
import com.ellerel.pacs.gateway.plugin.orthancplugin.exceptions.OrthancPluginException;
import com.ellerel.pacs.gateway.plugin.orthancplugin.network.RequestBuilder;
import com.ellerel.pacs.gateway.plugin.orthancplugin.parameters.StudiesSearchParams;
import com.ellerel.pacs.gateway.plugin.orthancplugin.util.CommonUtils;

import java.nio.file.Path;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SearchImp extends BaseImp implements SearchAPI {
    private static final Logger LOG = LoggerFactory.getLogger(SearchImp.class);
    /**
     * Each TypeReference captures a generic response shape so the JSON helpers can build typed
     * lists or maps; they hold no state and are shared by all calls.
     */
    private static final TypeReference<List<StructureStudyData>> structureStudyDataTypeRef = new TypeReference<>(){};
    private static final TypeReference<List<StructureSeriesData>> structureSeriesDataTypeRef = new TypeReference<>(){};
    private static final TypeReference<List<SeriesInfoData>> structureSeriesInfoRef = new TypeReference<>(){};
    /**
     * A LinkedHashMap keeps the instances in response order, though formatStudyFromInstances sorts
     * them again anyway.
     */
    private static final TypeReference<LinkedHashMap<String,InstanceSimplify>> simplifyTypeRef = new TypeReference<>(){};
    private static final TypeReference<TempStructureData> tempStructureDataTypeRef = new TypeReference<>(){};
    /**
     * Joined with the server's own study ID (studyData.getId()), not the DICOM UID, e.g.
     * REQUEST_STUDIES + id + "/series".
     */
    public static final String REQUEST_STUDIES = "/studies/";

    private final PluginConfiguration pluginConfiguration;
    private final DicomParser dicomParser;

    public SearchImp(PluginConfiguration pluginConfiguration) {
        this.pluginConfiguration = pluginConfiguration;

        dicomParser = new DicomParser();
    }

    private ExecutorService getPool(){
        return getPool(pluginConfiguration.getId(), pluginConfiguration.getSearchPoolSize(), 10);
    }

    /**
     * Retry count used by the per-study GET requests; CommonUtils.getSize chooses between the
     * configured value and 15, while the /tools/find POST uses a fixed 5.
     */
    private int getRepeat(){
        return CommonUtils.getSize(pluginConfiguration.getSearchRequestRepeat(), 15);
    }

    @Override
    public Collection<Study> findStudies(Query query, ExtraParameters ep) {
        Map<Tags, Object> filters = query.getTagsFilters();
        Set<Tags> fields = query.getTagsFields();
        if (LOG.isDebugEnabled()) {
            LOG.debug("Find studies in storageID '{}' with filters {} and fields {}", pluginConfiguration.getId(), filters, fields);
        }

        // File mode skips the server entirely and answers from the DICOM cache directory.
        if (isReadFromDicomFileEnabled(ep)) {
            return dicomParser.getStudies(filters, fields, pluginConfiguration.getDicomCacheDirectory());
        }

        // A null result means the filters hold something the search builder cannot express, so the
        // method returns an empty list instead of running a wider search.
        StudiesSearchParams params = getStudiesRequest(filters);
        if (params != null) {
            Instant startTime = Instant.now();

            List<StructureStudyData> studyList = getFindStudyStructureData(params);
            LOG.debug("Initial search results: {} record(s) in {} ms.", studyList.size(), Duration.between(startTime, Instant.now()).toMillis());

            if (!studyList.isEmpty()) {
                // sorted() fixes the encounter order, and collecting to a list keeps that order
                // even on a parallel stream; getStudies may send one series request per study,
                // which runs concurrently here.
                Collection<Study> result = studyList.parallelStream()
                        .filter(studyData -> !studyData.getMainDicomTags().getStudyInstanceUID().isEmpty())
                        .sorted(this::compareStudyDateTime)
                        .map(studyData -> getStudies(studyData, fields))
                        .collect(Collectors.toList());

                LOG.debug("findStudies: total time {} ms", Duration.between(startTime, Instant.now()).toMillis());
                return result;
            }
        }
        return Collections.emptyList();
    }

    private List<StructureStudyData> getFindStudyStructureData(StudiesSearchParams params) {
        // Any failure, whether connecting, reading, parsing or closing the builder, is rethrown as
        // OrthancPluginException with the original kept as its cause.
        try (RequestBuilder builder = new RequestBuilder(pluginConfiguration.getBaseUrl(), "/tools/find", pluginConfiguration.getUsername(), pluginConfiguration.getPassword(), 5)) {
            builder.makePost(getPool(), params);
            return builder.getRequest().getResponse(structureStudyDataTypeRef);

        } catch (Exception e) {
            LOG.error("Failed to find studies/study in storageID '{}' with parameters {}", pluginConfiguration.getId(), params);
            throw new OrthancPluginException("Failed to find studies/study", e);
        }
    }

    // Orders newest studies first (by date, then time)
    private int compareStudyDateTime(StructureStudyData studyData1, StructureStudyData studyData2) {
        StudyMainDicomTags tags1 = studyData1.getMainDicomTags();
        StudyMainDicomTags tags2 = studyData2.getMainDicomTags();
        // Date and time are compared as strings, which orders correctly for fixed-width DICOM DA
        // (YYYYMMDD) and TM values; time only breaks date ties.
        int result = tags1.getStudyDate().compareTo(tags2.getStudyDate());
        if (result == 0) {
            result = tags1.getStudyTime().compareTo(tags2.getStudyTime());
        }

        // The sign is inverted and clamped to -1/0/1: if study 1's date string sorts after study
        // 2's, compareTo is positive, becomes -1, and study 1 is placed first.
        if (result > 0) {
            result = -1;
        } else if (result < 0) {
            result = 1;
        }

        return result;
    }

    @Override
    public Optional<Study> findStudy(Query query, ExtraParameters ep) {
        // An absent UID filter becomes an empty string, which is passed on to getStudy's UID
        // check.
        String uid = query.getFilters().getOrDefault(Tags.STUDY_INSTANCE_UID.getTag(), "").toString();
        return Optional.ofNullable(getStudy(uid, query.getTagsFields(), ep));
    }

    @Override
    public Optional<Study> findStudy(String uid, Collection<Integer> fields, ExtraParameters ep) {
        // Numeric tag codes are mapped to Tags values before the shared lookup.
        return Optional.ofNullable(getStudy(uid, Query.mapTagsFields(fields), ep));
    }

    private StudiesSearchParams getStudiesRequest(Map<Tags, Object> filters) {
        SearchBuilder builder = new SearchBuilder(pluginConfiguration);
        builder.setFilters(filters);

        // setFilters must run first so this check sees every filter; any unsupported filter
        // cancels the whole search.
        if (builder.hasNotImplemented()) {
            return null;
        }

        return builder.addUID()
                .addDate()
                .addPatientID()
                .addPatientName()
                .addAccessionNumber()
                .addModality()
                .addDescription()
                .buildExpand();
    }

    private Study getStudies(StructureStudyData studyData, Collection<Tags> fields) {
        Instant startTime = Instant.now();
        List<StructureSeriesData> seriesDataList = null;
        // seriesDataList stays null when neither modality field is requested or when the series
        // request fails; the failure is only logged, so the study is still returned and
        // ResultBuilder receives the null.
        if (fields.contains(Tags.MODALITY) || fields.contains(Tags.MODALITIES_IN_STUDY)) {
            String studyId = studyData.getId();
            try (RequestBuilder builder = new RequestBuilder(pluginConfiguration.getBaseUrl(), REQUEST_STUDIES + studyId + "/series", pluginConfiguration.getUsername(), pluginConfiguration.getPassword(), getRepeat())) {
                builder.makeGet(getPool());
                LOG.debug("shared-tags for {} finished in {} ms.", studyId, Duration.between(startTime, Instant.now()).toMillis());
                seriesDataList = builder.getRequest().getResponse(structureSeriesDataTypeRef);

            } catch (Exception e) {
                LOG.error("Failed to get series for storageID:{} study:{}", pluginConfiguration.getId(), studyData, e);
            }
        }

        return ResultBuilder.buildStudySearchResult(studyData, seriesDataList, fields);
    }

    /**
     * Throws for a bad UID, returns null when the server finds nothing; the findStudy overloads
     * wrap that null in an empty Optional.
     */
    public Study getStudy(String studyUid, Collection<Tags> fields, ExtraParameters ep) {
        if (CommonUtils.isBadUid(studyUid)) {
            LOG.debug("Invalid data storageID:{}, study UID:{}", pluginConfiguration.getId(), studyUid);
            throw new OrthancPluginException("Invalid study UID");
        }

        if (isReadFromDicomFileEnabled(ep)) {
            return dicomParser.getStudy(studyUid, fields, pluginConfiguration.getDicomCacheDirectory());
        }

        StudiesSearchParams params = new SearchBuilder(pluginConfiguration)
                .setUID(studyUid)
                .buildExpand();

        Instant startTime = Instant.now();
        List<StructureStudyData> studyList = getFindStudyStructureData(params);
        LOG.debug("Collect structure: found study:{} in {} ms", studyList, Duration.between(startTime, Instant.now()).toMillis());

        Study study = null;
        if (!studyList.isEmpty()) {
            // Only the first /tools/find match is used to build the study.
            study = getStudyStructure(studyUid, studyList.get(0), fields);

        }

        if (study == null && LOG.isWarnEnabled()) {
            LOG.warn("Failed to find storageID:{}, study UID:{}", pluginConfiguration.getId(), studyUid);
        }

        LOG.debug("Collect structure: total time {} ms", Duration.between(startTime, Instant.now()).toMillis());
        return study;
    }

    private boolean isReadFromDicomFileEnabled(ExtraParameters ep) {
        // && binds tighter than ||, so each alternative pairs a type check with its value check:
        // the String "1" or the Integer 1 enables file mode; any other value or type, or a null
        // ep, keeps server mode.
        return ep != null && ep.hasParameter(ExtraParameters.Parameter.FROM_DICOM_FILE) && (
                ep.getParameter(ExtraParameters.Parameter.FROM_DICOM_FILE) instanceof String && "1".equals(ep.getParameter(ExtraParameters.Parameter.FROM_DICOM_FILE, String.class))
                        || ep.getParameter(ExtraParameters.Parameter.FROM_DICOM_FILE) instanceof Integer && ep.getParameter(ExtraParameters.Parameter.FROM_DICOM_FILE, Integer.class) == 1);
    }
    private Study getStudyStructure(String studyUid, StructureStudyData studyData, Collection<Tags> fields) {
        if (!CommonUtils.isEmpty(pluginConfiguration.getDicomCacheDirectory())) {
            // Defaults to true, so without a cache directory, or with a missing or empty cached
            // structure, the structure is fetched from the server.
            boolean needStructure = true;
            String newLastDate = studyData.getLastUpdate();
            String oldDate = "";

            // Reuse the cached structure unless the server reports a different last update
            TempStructureData structureData = CommonUtils.parseJson(getStructurePath(studyUid), tempStructureDataTypeRef);
            if (structureData != null && !structureData.getStructure().isEmpty()) {
                oldDate = structureData.getLastUpdate();
                // Traced: cached "A" with server "A" gives false and the cache is reused; cached
                // "A" with server "B" gives true and a refetch; an empty cached date gives false
                // as well.
                needStructure = !oldDate.isEmpty() && !newLastDate.equals(oldDate);
            }

            LOG.debug("Check structure storageID:{}, study UID:{}, study data:{}, old last update:{}, from server last updated:{}, need update:{}",
                    pluginConfiguration.getId(), studyUid, studyData, oldDate, newLastDate, needStructure);
            if (!needStructure) {
                // The flag stored with the cache, not the current configuration, chooses the
                // parser, so a cached structure is read in the format it was written in; passing
                // "" as the date makes saveStructure return early, so a cache hit is never
                // rewritten.
                if (structureData.isUsePythonPlugin()) {
                    return getInfoStudy(structureData.getStructure(), studyUid, studyData, fields, "");
                } else {
                    return getSimplifyStudy(structureData.getStructure(), studyUid, studyData, fields, "");
                }
            }
        }

        return getStudyStructureFromServer(studyUid, studyData, fields);
    }

    private Study getStudyStructureFromServer(String studyUid, StructureStudyData studyData, Collection<Tags> fields) {
        Instant startTime = Instant.now();

        // The endpoint follows the configuration: the plugin's /info when isPythonPlugin() is set,
        // otherwise per-instance simplified tags.
        String urlPart = "/instances-tags?simplify";
        if (pluginConfiguration.isPythonPlugin()) {
            urlPart = "/info";
        }

        try (RequestBuilder builder = new RequestBuilder(pluginConfiguration.getBaseUrl(), REQUEST_STUDIES + studyData.getId() + urlPart, pluginConfiguration.getUsername(), pluginConfiguration.getPassword(), getRepeat())) {
            builder.makeGet(getPool());
            LOG.debug("Study {} finished in {} ms", urlPart, Duration.between(startTime, Instant.now()).toMillis());

            // The body is read as raw text so it can be both parsed and stored verbatim in the
            // cache; the server's last-update value is passed along so the saved file can be
            // checked later.
            String structure = CommonUtils.getStreamData(builder.getRequest().getStream());
            if (pluginConfiguration.isPythonPlugin()) {
                return getInfoStudy(structure, studyUid, studyData, fields, studyData.getLastUpdate());
            } else {
                return getSimplifyStudy(structure, studyUid, studyData, fields, studyData.getLastUpdate());
            }
        } catch (Exception e) {
            LOG.error("Failed to load {} for storageID:{}, study UID:{}, study data:{}", urlPart, pluginConfiguration.getId(), studyUid, studyData, e);
            throw new OrthancPluginException("Failed to load structure");
        }
    }

    private Study getInfoStudy(String structure, String studyUid, StructureStudyData studyData, Collection<Tags> fields, String newLastDate) {
        Study study = null;
        // A null parse result leaves study null, so a warning is logged here and getStudy logs
        // again.
        List<SeriesInfoData> seriesInfoList = CommonUtils.parseJson(structure, structureSeriesInfoRef);
        if (seriesInfoList != null) {
            // Saving comes before building, so a failure to create the cache directory aborts the
            // whole lookup.
            saveStructure(seriesInfoList, studyUid, newLastDate, true);
            // Study and patient tags come from the /tools/find result, while series and images
            // come from the /info list.
            study = ResultBuilder.formatStudy(studyData.getMainDicomTags(), fields);
            ResultBuilder.updatePatientStudy(study, studyData.getPatientMainDicomTags(), fields);
            updateStudyWithSeries(study, seriesInfoList, fields);
            updateStudyWithModality(study, fields);
        }
        if (study == null && LOG.isWarnEnabled()) {
            LOG.warn("Failed to form study from /info for storageID:{}, study UID:{}, study data:{}", pluginConfiguration.getId(), studyUid, studyData);
        }

        return study;
    }

    private Study getSimplifyStudy(String structure, String studyUid, StructureStudyData studyData, Collection<Tags> fields, String newLastDate) {
        Study study = null;
        // Only the map's values (the instances) are used; the keys play no part in building the
        // study.
        Map<String, InstanceSimplify> instances = CommonUtils.parseJson(structure, simplifyTypeRef);
        if (instances != null) {
            saveStructure(instances, studyUid, newLastDate, false);
            // An empty map leaves the study null, which updateStudyWithModality skips and the
            // warning below reports.
            study = formatStudyFromInstances(instances.values(), fields);
            updateStudyWithModality(study, fields);
        }

        if (study == null && LOG.isWarnEnabled()) {
            LOG.warn("Failed to form study from /instances-tags?simplify for storageID:{}, study UID:{}, study data:{}", pluginConfiguration.getId(), studyUid, studyData);
        }

        return study;
    }

    private Path getStructurePath(String studyUid) {
        // Resolves to <cache root for this storage ID>/<studyUid>/struct; the directory and file
        // name are fixed.
        return getCacheDirectory(pluginConfiguration.getDicomCacheDirectory(), pluginConfiguration.getId()).resolve(studyUid).resolve("struct");
    }

    private void saveStructure(Object data, String studyUid, String date, boolean usePythonPlugin) {
        // Nothing is written without a cache directory, with an empty date (the cache-hit path
        // passes ""), or with null data.
        if (CommonUtils.isEmpty(pluginConfiguration.getDicomCacheDirectory()) || date.isEmpty() || data == null) {
            return;
        }

        Path structPath = getStructurePath(studyUid);
        TempStructureData structure = new TempStructureData();
        structure.setLastUpdate(date);
        structure.setUsePythonPlugin(usePythonPlugin);
        // The parsed data is serialized back to a JSON string and stored as a string field; the
        // wrapper is then serialized again, so the cached structure is JSON text that the same
        // parsers read on a cache hit.
        structure.setStructure(CommonUtils.stringJson(data));

        Path cacheDirectory = structPath.getParent();
        // Parent directories are created on demand; failing to create them throws rather than
        // writing to a path that does not exist.
        if (cacheDirectory != null && !cacheDirectory.toFile().exists()) {
            if (!CommonUtils.createDirectories(cacheDirectory)) {
                throw new OrthancPluginException("Failed to create directory");
            }
        }

        LOG.debug("Save structure data for storageID:{}, path:{}, lastUpdate:{}, usePythonPlugin:{}", pluginConfiguration.getId(), structPath, date, usePythonPlugin);

        CommonUtils.setPathContent(structPath, CommonUtils.stringJson(structure));
    }

    private static Study formatStudyFromInstances(Collection<InstanceSimplify> instances, Collection<Tags> fields) {
        // Sorting by series number, then instance number, means series are created in order of
        // their lowest number and images are added to each series already in order.
        List<InstanceSimplify> sortedInstances = instances.stream()
                .sorted(Comparator.comparing(SearchImp::getSeriesNumberFromSimply)
                        .thenComparing(SearchImp::getImageNumber))
                .toList();

        Study result = null;
        for (InstanceSimplify instance : sortedInstances) {
            Image image = ResultBuilder.formatImage(instance, fields);
            String seriesUid = instance.getSeriesInstanceUID();
            // The first instance after sorting supplies the study-level and patient tags for the
            // whole result.
            if (result == null) {
                result = ResultBuilder.formatStudy(instance, fields);
                ResultBuilder.updatePatientStudy(result, instance, fields);
            }
            // Instances are grouped by series UID; the first instance of a series also supplies
            // that series' tags.
            if (result.hasSeries(seriesUid)) {
                result.getSeries(seriesUid).addImage(image);
            } else {
                Series series = ResultBuilder.formatSeries(instance, fields);
                series.addImage(image);
                result.addSeries(series);
            }
        }

        return result;
    }

    private static void updateStudyWithModality(Study study, Collection<Tags> fields) {
        // Reads as study == null || (neither MODALITY nor MODALITIES_IN_STUDY requested); either
        // case returns without changes.
        if (study == null || !fields.contains(Tags.MODALITY) && !fields.contains(Tags.MODALITIES_IN_STUDY)) {
            return;
        }

        Collection<Series> seriesItems = study.getSeries();
        // A list with a contains check keeps the first-seen order and drops repeats: series
        // modalities CT, PT, CT give "CT, PT". Empty modalities are skipped, and if none remain,
        // the attribute is left untouched.
        List<String> modalities = new ArrayList<>();
        for (Series series : seriesItems) {
            String modality = CommonUtils.getString(series.getAttribute(Tags.MODALITY));
            if (!modality.isEmpty()) {
                if (!modalities.contains(modality)) {
                    modalities.add(modality);
                }
            }
        }

        if (!modalities.isEmpty()) {
            // The joined value is always stored under MODALITY, even when only MODALITIES_IN_STUDY
            // was requested.
            study.setAttribute(Tags.MODALITY, String.join(", ", modalities));
        }
    }

    /**
     * Sort keys convert the string numbers with CommonUtils.getInt; getImageNumber takes
     * InstanceStructureIn, so it serves as the key for both instance types sorted here.
     */
    private static Integer getSeriesNumberFromSimply(InstanceSimplify element) {
        return CommonUtils.getInt(element.getSeriesNumber());
    }

    private static Integer getSeriesNumber(SeriesStructureIn element) {
        return CommonUtils.getInt(element.getSeriesNumber());
    }

    private static Integer getImageNumber(InstanceStructureIn element) {
        return CommonUtils.getInt(element.getInstanceNumber());
    }

    private static void updateStudyWithSeries(Study result, List<SeriesInfoData> seriesInfoList, Collection<Tags> fields) {
        // Series are sorted by series number and each series' instances by instance number, then
        // added to the study in that order.
        List<SeriesInfoData> sortedSeries = seriesInfoList.stream()
                .sorted(Comparator.comparing(SearchImp::getSeriesNumber))
                .toList();
        for (SeriesInfoData seriesInfo : sortedSeries) {
            Series series = ResultBuilder.formatSeries(seriesInfo, fields);
            List<InstanceInfoData> instanceInfoDataList = seriesInfo.getInstances().stream()
                    .sorted(Comparator.comparing(SearchImp::getImageNumber))
                    .toList();
            instanceInfoDataList.forEach(item -> series.addImage(ResultBuilder.formatImage(item, fields)));
            result.addSeries(series);
        }
    }
}
