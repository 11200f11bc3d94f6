/*
 * Searches the remote archive for studies over one association opened with the archimed
 * MultiCFindSCU and turns the replies into Study objects. findStudies rejects filter sets that
 * hasNotImplemented flags, resolves filter and field tags to attributes, borrows a calling AE
 * title and associates. findStudiesByLevel then builds one identifier and runs the C-FIND at
 * series or study level. It drops rows whose patient ID falls outside the restriction list and
 * merges rows that share a Study Instance UID through mapStudy. Modality values build up per
 * study, and the list is sorted newest first when typed date and time fields are requested.
 */
package com.ellerel.pacs.gateway.plugin.qr;

import com.archimed.dicom.DicomException;
import com.archimed.dicom.DicomObject;
import com.archimed.dicom.scu.AssociationResult;
import com.archimed.dicom.scu.CFindItemResult;
import com.archimed.dicom.scu.CFindSCUFactory;
import com.archimed.dicom.scu.MultiCFindResult;
import com.archimed.dicom.scu.MultiCFindSCU;
import com.archimed.dicom.scu.SCUException;
import com.ellerel.gateway.sdk.common.SearchAPI;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.common.model.Study;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.qr.attribute.AttributeResolver;
import com.ellerel.pacs.gateway.plugin.qr.attribute.Level;
import com.ellerel.pacs.gateway.plugin.qr.attribute.TagAttribute;
import com.ellerel.pacs.gateway.plugin.qr.attribute.TagType;
import com.ellerel.trustedmessages.UserFriendlyException;

import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CFindStudies extends CBasic {
    private static final Logger LOG = LoggerFactory.getLogger(CFindStudies.class);

    /**
     * Splits the comma-space joined modality lists that getModality builds and later reads back.
     */
    private static final Pattern REGEX = Pattern.compile(", ");

    /**
     * Strict tags are accepted as filters but add nothing to the supported-filter tally in
     * hasNotImplemented.
     */
    private static final List<Integer> supportedStrictFilterTags = Arrays.asList(
            Tags.STRICT_ACCESSION_NUMBER.getTag(),
            Tags.STRICT_PATIENT_ID.getTag(),
            Tags.STRICT_PATIENT_NAME.getTag());

    private static final List<Integer> supportedFilterTags = Arrays.asList(
            Tags.STUDY_INSTANCE_UID.getTag(),
            Tags.MODALITY.getTag(),
            Tags.MODALITIES_IN_STUDY.getTag(),
            Tags.STUDY_DATE.getTag(),
            Tags.PATIENT_NAME.getTag(),
            Tags.PATIENT_ID.getTag(),
            Tags.ACCESSION_NUMBER.getTag(),
            Tags.STUDY_DESCRIPTION.getTag(),
            Tags.SOURCE_AE_TITLE.getTag());

    /**
     * Filters on these tags are dropped, unless nothing effective would remain once they are
     * removed.
     */
    private static final List<Integer> ignoredFilterTags = Collections.singletonList(
            Tags.NON_DICOM_FOLDER_STUDY_UID.getTag());

    public CFindStudies(PluginConfiguration cfg) {
        super(cfg);
        // Sets the global JdtLogger level again on every construction.
        setLogger();
        LOG.trace("Config:{}", cfg);
    }

    public Collection<Study> findStudies(SearchAPI.Query query, ExtraParameters extraParameters) {
        // Restrictions come from the extra parameters; an empty list lets any patient through.
        return findStudies(query, getRestrictedPatientIds(extraParameters));
    }

    private Collection<Study> findStudies(SearchAPI.Query query, List<String> patientIds) {
        String id = "C-FIND" + System.nanoTime();
        String localAet = getCFindAeTitle(id, cfg);
        Map<Tags, Object> filters = query.getTagsFilters();
        Set<Tags> fields = query.getTagsFields();
        if (LOG.isDebugEnabled()) {
            LOG.debug("Find studies in storageID:{}, local AET:{} by filters:{}, fields:{}, RESTRICTIONS_PATIENTS:{}",
                    cfg.getId(), localAet, filters, fields, patientIds);
        }
        // Validation uses the raw integer-keyed filters, before any attribute resolution or
        // network work.
        if (hasNotImplemented(query.getFilters())) {
            throw new QRPluginException("Failed to find studies");
        }
        Map<Tags, TagAttribute> filterTags = AttributeResolver.filterTagsToAttributes(filters, cfg);
        Map<Tags, TagAttribute> fieldsTags = AttributeResolver.fieldTagsToAttributes(fields, cfg);
        // The study UID is always requested because mapStudy keys and merges results on it.
        fieldsTags.computeIfAbsent(Tags.STUDY_INSTANCE_UID, k -> AttributeResolver.DEFINED_TAGS.get(Tags.STUDY_INSTANCE_UID));
        MultiCFindSCU scu = CFindSCUFactory.createMultiCFindSCU(cfg.getRemoteHost(), cfg.getRemotePort(), cfg.getRemoteAET(), localAet);
        try {
            scu.createAssociationRequest();
            AssociationResult associationResult = scu.associate();
            if (!associationResult.isAccepted()) {
                LOG.error("Association not accepted for storageID:{}, local AET:{} by filters:{}, fields:{}, config:{}",
                        cfg.getId(), localAet, filterTags, AttributeResolver.printMap(fieldsTags), cfg);
                throw new QRPluginException("Association not accepted");
            }
            return findStudiesByLevel(scu, filterTags, fieldsTags, patientIds);
        } catch (UserFriendlyException e) {
            throw e;
        } catch (Exception e) {
            LOG.error("Failed to find studies for storageID:{}, local AET:{} by filters:{}, fields:{}, config:{}",
                    cfg.getId(), localAet, filterTags, AttributeResolver.printMap(fieldsTags), cfg);
            throw new QRPluginException("Failed to find studies", e);
        } finally {
            // Both steps run even when association or the query fails, so the borrowed AE title is
            // released and the association let go; release errors are only logged.
            removeCFindAeTitle(id, cfg);
            scuRelease(scu);
        }
    }

    private static void scuRelease(MultiCFindSCU scu) {
        try {
            scu.release();
        } catch (Exception e) {
            LOG.error("MultiCFindSCU release failed with error", e);
        }
    }

    /**
     * Checks whether the filters contain a tag that cannot be searched, or only ignorable filters remain.
     *
     * @return true if the search cannot be performed with the given filters
     */
    public static boolean hasNotImplemented(Map<Integer, Object> filters) {
        List<String> foundIgnorable = new ArrayList<>();
        int foundSupported = 0;
        for (Map.Entry<Integer, Object> item : filters.entrySet()) {
            int tag = item.getKey();
            boolean strict = supportedStrictFilterTags.contains(tag);

            if (!supportedFilterTags.contains(tag) && !strict) {
                if (ignoredFilterTags.contains(tag)) {
                    foundIgnorable.add(Tags.getTagHexString(tag));
                    continue;
                } else {
                    if (LOG.isErrorEnabled())
                        LOG.error("Search filter field to tag: {} is not implemented.", Tags.getTagHexString(tag));
                    return true;
                }
            }
            // Strict filters and filters with empty values count as zero, so on their own they do
            // not justify a search that drops ignored filters.
            foundSupported += (strict || AttributeResolver.isEmptyValue(item.getValue())) ? 0 : 1;
        }
        // Worked example: {PATIENT_ID=123, NON_DICOM_FOLDER_STUDY_UID=x} counts one supported
        // filter and returns false, while {NON_DICOM_FOLDER_STUDY_UID=x} alone returns true; an
        // empty map returns false since nothing was ignored.
        if (!foundIgnorable.isEmpty() && foundSupported == 0) {
            LOG.error("After ignoring known unsupported filter(s) {}, no filters remain. Will not fetch the entire database.",
                    foundIgnorable);
            return true;
        }
        return false;
    }


    private Collection<Study> findStudiesByLevel(MultiCFindSCU scu,
                                                 Map<Tags, TagAttribute> filterTags,
                                                 Map<Tags, TagAttribute> fieldsTags,
                                                 List<String> patientIds)
            throws DicomException, IOException, SCUException {
        // Series level is the default and returns one row per series, which mapStudy folds into
        // one study; only an explicit TRUE switches to study level.
        Level level = Level.SERIES;
        if (Boolean.TRUE.equals(cfg.getStudyLevelRequest())) {
            level = Level.STUDY;
        }
        MultiCFindResult result = scu.executeFind(getDicomObjectWithFiltersAndFields(filterTags, fieldsTags, patientIds, level));
        CFindItemResult[] results = result.getResults();
        LOG.debug("Find studiesCount: {} in level: {}", results.length, level);
        TagAttribute patIdTag = getPatientIdTag(filterTags, fieldsTags, patientIds);
        Collection<Study> studies = new ArrayList<>();
        for (CFindItemResult item : results) {
            DicomObject obj = item.getDataset();
            // A zero value tag means no patient restriction is active, so every row is mapped
            // without reading its patient ID.
            if (patIdTag.getValueTag() == 0 || allowStudy(patientIds, CommonUtil.getString(AttributeResolver.getTagValue(patIdTag, obj)))) {
                mapStudy(studies, obj, fieldsTags, scu, level);
            }
        }
        LOG.debug("Find studiesCount: {} in level: {} after restrictions apply and map", studies.size(), level);
        List<Study> list = new ArrayList<>(studies);
        // Sorting needs both fields resolved with date and time types, because compareDateTime
        // parses their text with fixed patterns.
        if (!list.isEmpty() && hasTagWithType(fieldsTags, Tags.STUDY_DATE, TagType.DATE) &&
                hasTagWithType(fieldsTags, Tags.STUDY_TIME, TagType.TIME)) {
            list.sort(CFindStudies::compareDateTime);
            // The comparator orders oldest first with missing dates and times first; reversing
            // gives newest first with missing values last.
            Collections.reverse(list);
        }
        return list;
    }

    private boolean hasTagWithType(Map<Tags, TagAttribute> fieldsTags, Tags tag, TagType tagType) {
        return fieldsTags.containsKey(tag) && fieldsTags.get(tag).getValueType() == tagType;
    }

    /**
     * Prefers a valid patient ID attribute from the filters, then from the fields, then the
     * predefined one, so results can be checked against restrictions; with no restrictions it
     * returns a zero value tag that tells callers to skip the check.
     */
    private TagAttribute getPatientIdTag(Map<Tags, TagAttribute> filterTags, Map<Tags, TagAttribute> fieldsTags, List<String> patientIds) {
        if (!CommonUtil.isEmpty(patientIds)) {
            TagAttribute filterPatIdTag = filterTags.get(Tags.PATIENT_ID);
            if (filterPatIdTag != null && filterPatIdTag.isValid()) {
                return filterPatIdTag;
            }
            TagAttribute fieldPatIdTag = fieldsTags.get(Tags.PATIENT_ID);
            if (fieldPatIdTag != null && fieldPatIdTag.isValid()) {
                return fieldPatIdTag;
            }
            return AttributeResolver.DEFINED_TAGS.get(Tags.PATIENT_ID);
        }
        return new TagAttribute(Tags.PATIENT_ID, 0);
    }

    private DicomObject getDicomObjectWithFiltersAndFields(Map<Tags, TagAttribute> filterTags,
                                                           Map<Tags, TagAttribute> fieldsTags,
                                                           List<String> patientIds,
                                                           Level level)
            throws DicomException {
        // The builder turns the filters into a tag-to-value map; later steps add requested fields
        // with null values as return keys.
        StudiesSearchParametersBuilder requestBuilder = new StudiesSearchParametersBuilder(level, cfg);
        requestBuilder.setFilters(filterTags);
        Map<Integer, Object> params = requestBuilder.addStudyUid()
                .addModality()
                .addDate()
                .addPatientName()
                .addPatientID()
                .addAccessionNumber()
                .addDescription()
                .addSourceAET()
                .getParams();

        TagAttribute modalityField = fieldsTags.get(Tags.MODALITY);
        // At study level a requested modality is read from Modalities in Study instead; this
        // changes the field attribute held in fieldsTags, so updateModality later sees the new tag
        // too.
        if (level == Level.STUDY && modalityField != null) {
            // (0008,0061) Modalities in Study
            modalityField.setValueTag(0x00080061);
        }

        DicomObject identifier = new DicomObject();
        // (0008,0052) Query/Retrieve Level
        identifier.setString(0x00080052, level.toString(), 0);
        // (0008,0005) Specific Character Set
        identifier.set(0x00080005, cfg.getSearchCharset());
        fieldsTags.forEach((tag, attribute) -> {
            // Fields already present as filters are skipped so their filter values are not
            // overwritten with null.
            if (attribute.isValid()
                    && !params.containsKey(attribute.getValueTag())
                    && !skipModalitiesInStudy(level, attribute.getValueTag())) {
                // Modalities in Study is not supported in Series Request
                params.put(attribute.getValueTag(), null);
            }
        });
        int patIdTag = getPatientIdTag(filterTags, fieldsTags, patientIds).getValueTag();
        // Makes sure each result carries the patient ID that the restriction check in
        // findStudiesByLevel reads.
        if (patIdTag != 0 && !params.containsKey(patIdTag)) {
            params.put(patIdTag, null);
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("Collected tags for query:{}", CommonUtil.filtersToHex(params));
        }

        for (Map.Entry<Integer, Object> entry : params.entrySet()) {
            if (entry.getKey() < 0) { // negative keys are set by group and element
                int[] tagParts = CommonUtil.getSplitTag(entry.getKey());
                identifier.set_ge(tagParts[0], tagParts[1], entry.getValue());
            } else {
                identifier.set(entry.getKey(), entry.getValue());
            }
        }
        // Set again after the loop so a Specific Character Set entry in params cannot override the
        // configured charset.
        identifier.set(0x00080005, cfg.getSearchCharset());
        return identifier;
    }

    private boolean skipModalitiesInStudy(Level level, int tag) {
        return level == Level.SERIES && tag == 0x00080061;
    }

    /**
     * Rows for a study already collected only add modality values; attributes and the report URL
     * are resolved once, from the first row. Any failure aborts the whole search as a
     * QRPluginException.
     */
    private void mapStudy(Collection<Study> studies, DicomObject dataset, Map<Tags, TagAttribute> fields, MultiCFindSCU scu, Level level) {
        try {
            String uid = dataset.getString(fields.get(Tags.STUDY_INSTANCE_UID).getValueTag(), 0);
            Study study = getExistingStudy(uid, studies);
            if (study == null) {
                study = new Study(uid);
                AttributeResolver.resolveValues(study, dataset, fields, cfg);
                setReportResult(study);
                studies.add(study);
            }
            updateModality(dataset, scu, level, study, fields);
        } catch (Exception e) {
            LOG.error("Failed to map result ");
            throw new QRPluginException("Failed to map result", e);
        }
    }

    private static Study getExistingStudy(String uid, Collection<Study> studies) {
        // Rows without a UID never match, so each one becomes its own study; the lookup is a
        // linear scan over what has been collected so far.
        if (!CommonUtil.isEmpty(uid)) {
            return studies.stream().filter(study -> study.getUid().equals(uid)).findFirst().orElse(null);
        }
        return null;
    }

    private void updateModality(DicomObject data,
                                MultiCFindSCU scu,
                                Level level,
                                Study study,
                                Map<Tags, TagAttribute> fields)
            throws DicomException {
        TagAttribute modalityField = fields.get(Tags.MODALITY);
        updateModality(data, scu, level, study, modalityField);
        TagAttribute modalitiesField = fields.get(Tags.MODALITIES_IN_STUDY);
        // The accumulated Modality value is copied into Modalities in Study only when both fields
        // keep their standard tags; at study level the modality field has already been switched to
        // 0x00080061, so this applies to series-level queries.
        if (modalitiesField != null && modalityField != null &&
                modalitiesField.getValueTag() == 0x00080061 &&
                modalityField.getValueTag() == 0x00080060) {
            study.setAttribute(Tags.MODALITIES_IN_STUDY,
                    AttributeResolver.resolveValueByType(
                            modalitiesField, CommonUtil.getString(study.getAttribute(0x00080060)), cfg));
        }
    }

    private void updateModality(DicomObject data, MultiCFindSCU scu, Level level, Study study, TagAttribute tagModality)
            throws DicomException {
        if (tagModality == null) return;
        // At series level each row carries one series' modality, which is merged into the study's
        // running list, e.g. existing CT, MR plus MR still gives two entries.
        if (level == Level.SERIES) {
            // (0008,0060) Modality
            if (tagModality.getValueTag() == 0x00080060) {
                String newModality = CommonUtil.getString(data.get(0x00080060));
                if (!newModality.isEmpty()) {
                    String modalities = CommonUtil.getString(study.getAttribute(tagModality.getResultTag()));
                    study.setAttribute(tagModality.getResultTag(), getModality(modalities, newModality));
                }
            }
            return;
        }
        if (tagModality.getValueTag() == 0x00080061) {
            Object modalities = data.get(0x00080061);
            // A reply that lacks the attribute altogether triggers a separate series-level query
            // for this study; a present but empty value leaves the study unchanged.
            if (modalities == null) {
                study.setAttribute(tagModality.getResultTag(), findStudyModality(scu, study.getUid(), level));
            } else if (!modalities.toString().isEmpty()) {
                study.setAttribute(tagModality.getResultTag(), getMultipartAttributes(data, 0x00080061));
            }
        }
    }

    private static String getModality(String oldModalities, String newModality) {
        // Splitting an empty string gives one empty token, which removeIf discards; the HashSet
        // drops duplicates but does not keep insertion order.
        Set<String> modalities = new HashSet<>(Arrays.asList(REGEX.split(oldModalities)));
        modalities.addAll(Arrays.asList(REGEX.split(newModality)));
        modalities.removeIf(CommonUtil::isEmpty);
        return String.join(", ", modalities);
    }

    private static String getMultipartAttributes(DicomObject data, int key) throws DicomException {
        if (data == null) return "";
        // Each value of a multi-valued attribute is read by index, e.g. values CT and PT give CT,
        // PT.
        int size = data.getSize(key);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            items.add(data.getString(key, i));
        }
        return String.join(", ", items);
    }

    private static String findStudyModality(MultiCFindSCU scu, String studyUid, Level level) throws DicomException {
        // The follow-up query reuses the open association; at series level modalities already
        // arrive in each row, so nothing is queried.
        if (level == Level.SERIES) return "";
        DicomObject identifier = new DicomObject();
        identifier.setString(0x00080052, Level.SERIES.toString(), 0);
        identifier.set(AttributeResolver.DEFINED_TAGS.get(Tags.STUDY_INSTANCE_UID).getValueTag(), studyUid);
        identifier.set(0x00080060, null);
        try {
            MultiCFindResult result = scu.executeFind(identifier);
            CFindItemResult[] results = result.getResults();
            // Collecting into a set makes each distinct modality appear once.
            return String.join(", ", Arrays.stream(results)
                    .map(CFindItemResult::getDataset)
                    .map(data -> CommonUtil.getString(data.get(0x00080060)))
                    .collect(Collectors.toSet())
            );
        } catch (Exception e) {
            // A failure here is logged and yields an empty value instead of aborting the search.
            LOG.error("Failed to find modalities in study:{}", studyUid, e);
        }
        return "";
    }

    private static int compareDateTime(Study a, Study b) {
        LocalDate date1 = CommonUtil.toLocalDate(CommonUtil.getString(a.getAttribute(Tags.STUDY_DATE)), "yyyy-MM-dd");
        LocalDate date2 = CommonUtil.toLocalDate(CommonUtil.getString(b.getAttribute(Tags.STUDY_DATE)), "yyyy-MM-dd");
        // Time is compared only when the dates tie, which includes both dates being missing.
        int result = compareDateTime(date1, date2);
        if (result == 0) {
            LocalTime time1 = CommonUtil.toLocalTime(CommonUtil.getString(a.getAttribute(Tags.STUDY_TIME)), "HH:mm:ss");
            LocalTime time2 = CommonUtil.toLocalTime(CommonUtil.getString(b.getAttribute(Tags.STUDY_TIME)), "HH:mm:ss");
            result = compareDateTime(time1, time2);
        }
        return result;
    }

    // null values sort before non-null values
    private static <T> int compareDateTime(Comparable<T> a, Comparable<T> b) {
        // Two nulls compare as equal.
        int result = 0;
        if (a == null && b != null) result = -1;
        if (a != null && b == null) result = 1;
        if (a != null && b != null) result = a.compareTo((T) b);
        return result;
    }
}
