/*
 * Builds one study's tree of series and images from DICOM C-FIND queries issued through
 * makeDcm4CheQR, for the given study UID and requested fields. In one path, a study-level query is
 * followed by one series-level query and then one image-level query per accepted series. In the
 * other, a single image-level query returns every instance, and its rows are grouped into series
 * and images. A patient-ID restriction is checked on the first row, and it throws before any study
 * object is built. Once a study is found, objects of blacklisted SOP classes are removed, and the
 * study and session ID are handed to the Cache for this configuration.
 */
package com.ellerel.pacs.gateway.plugin.qr;

import com.ellerel.gateway.sdk.common.SearchAPI;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.common.model.Image;
import com.ellerel.gateway.sdk.common.model.Series;
import com.ellerel.gateway.sdk.common.model.Study;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.qr.attribute.AttributeResolver;
import com.ellerel.pacs.gateway.plugin.qr.attribute.Level;
import com.ellerel.pacs.gateway.plugin.qr.attribute.TagAttribute;
import com.ellerel.pacs.gateway.plugin.qr.cache.Cache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.VR;
import org.dcm4che2.tool.dcmqr.DcmQR;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CFindStudy extends CBasic {

    private static final Logger LOG = LoggerFactory.getLogger(CFindStudy.class);

    public CFindStudy(PluginConfiguration cfg) {
        super(cfg);
        LOG.trace("Config:{}", cfg);
    }

    /**
     * Returns an empty Optional when getStudy finds nothing. A bad UID or a patient-restriction
     * failure throws QRPluginException instead.
     */
    public Optional<Study> findStudy(String uid, Collection<Integer> fields, ExtraParameters extraParameters) {
        return Optional.ofNullable(
            getStudy(uid, fields, getRestrictedPatientIds(extraParameters), getSessionId(extraParameters))
        );
    }

    public Optional<Study> findStudy(SearchAPI.Query query, ExtraParameters extraParameters) {
        // A missing study UID filter becomes the empty string, which then goes through the same
        // UID check as any other value.
        String uid = query.getFilters().getOrDefault(Tags.STUDY_INSTANCE_UID.getTag(), "").toString();
        return Optional.ofNullable(
            getStudy(uid, query.getFields(), getRestrictedPatientIds(extraParameters), getSessionId(extraParameters))
        );
    }

    private Study getStudy(String studyUid, Collection<Integer> fields, List<String> patientIds, String sessionId) {
        Set<Tags> fieldT = SearchAPI.Query.mapTagsFields(fields);

        if (isBadUid(studyUid)) {
            LOG.error("Invalid study UID for storage ID:{}, fields:{}, RESTRICTIONS_PATIENTS:{}", cfg.getId(), fieldT, patientIds);
            throw new QRPluginException("Invalid study UID");
        }
        // Converting to TagAttribute and adding defaults if missing
        Map<Tags, TagAttribute> fieldsTags = AttributeResolver.fieldTagsToAttributes(fieldT, cfg);
        // These four tags are forced into the map because the query builders below look up their
        // value tags, for example SOP_INSTANCE_UID in the single image-level query.
        // computeIfAbsent keeps any attribute the caller's fields already resolved.
        fieldsTags.computeIfAbsent(Tags.STUDY_INSTANCE_UID, k -> AttributeResolver.DEFINED_TAGS.get(Tags.STUDY_INSTANCE_UID));
        fieldsTags.computeIfAbsent(Tags.SERIES_INSTANCE_UID, k -> AttributeResolver.DEFINED_TAGS.get(Tags.SERIES_INSTANCE_UID));
        fieldsTags.computeIfAbsent(Tags.SOP_INSTANCE_UID, k -> AttributeResolver.DEFINED_TAGS.get(Tags.SOP_INSTANCE_UID));
        fieldsTags.computeIfAbsent(Tags.STUDY_DATE, k -> AttributeResolver.DEFINED_TAGS.get(Tags.STUDY_DATE));

        Study studyData;
        // The hierarchical path runs directly only when per-level structure is enabled and its
        // instance threshold is 0. With the feature enabled and a threshold of 500, the
        // image-level query runs first, and it switches to the hierarchy only if exactly 500 rows
        // come back.
        if (cfg.isRequestStructureInEveryLevel() && cfg.getRequestStructureInEveryLevelEqualInst() == 0) {
            studyData = getStudyLevelRequest(studyUid, fieldsTags, patientIds);
        } else {
            studyData = getStudyInstanceLevelRequest(studyUid, fieldsTags, patientIds);
        }
        // Blacklist filtering runs before the cache call, so the cache receives the already
        // filtered tree.
        if (studyData != null) {
            removeSopClasses(studyData, cfg.getBlacklistedSopClasses());
            Cache.getInstance(cfg).moveStudyInstances(studyData, sessionId);
        } else {
            if (LOG.isWarnEnabled())
                LOG.warn("Study not found in storageID: {} by study UID: {}, fields:{}, RESTRICTIONS_PATIENTS:{}",
                    cfg.getId(), studyUid, AttributeResolver.printMap(fieldsTags), patientIds);
        }
        return studyData;
    }

    /**
     * Mutates the study in place, removing through the iterators while walking series and images.
     * Images without a SOP Class UID are kept. A series left with no images is dropped, and so is
     * one that had none to begin with. For example, a series with 3 images of which 2 are
     * blacklisted keeps 1 image, while one with all 3 blacklisted is removed.
     */
    static void removeSopClasses(Study st, Set<String> sopClassBlacklist) {
        if (sopClassBlacklist.isEmpty())
            return;
        int numImagesRemoved = 0;
        int numSeriesRemoved = 0;
        for (Iterator<Series> it1 = st.getSeries().iterator(); it1.hasNext(); ) {
            var se = it1.next();
            for (Iterator<Image> it2 = se.getImages().iterator(); it2.hasNext(); ) {
                Image im = it2.next();
                String sopClass = (String)im.getAttribute(Tags.SOP_CLASS_UID);
                if (sopClass != null && sopClassBlacklist.contains(sopClass)) {
                    it2.remove();
                    numImagesRemoved++;
                }
            }
            if (se.getImages().isEmpty()) {
                it1.remove();
                numSeriesRemoved++;
            }
        }
        // Only image removals trigger the log line, so series dropped merely for starting empty
        // are not reported.
        if (numImagesRemoved > 0) {
            LOG.debug("Removed {} blacklisted object(s) and {} series from study {}, {} series remaining",
                numImagesRemoved, numSeriesRemoved, st.getUid(), st.getSeries().size());
        }
    }

    /**
     * Matches on the study UID alone. Patient ID is always requested because
     * checkPatientRestriction reads it from the returned row.
     */
    private Study getStudyLevelRequest(String studyUid, Map<Tags, TagAttribute> fieldsTags, List<String> patientIds) {
        Map<Integer, Object> matchingKeys = new HashMap<>(1);
        matchingKeys.put(AttributeResolver.getValueTag(fieldsTags, Tags.STUDY_INSTANCE_UID), studyUid);

        Set<Integer> returnKeys = new HashSet<>();
        // (0008,0005) Specific Character Set
        returnKeys.add(524293);
        returnKeys.add(AttributeResolver.getValueTag(fieldsTags, Tags.PATIENT_ID));

        Map<Tags, TagAttribute> fields = AttributeResolver.getTagsByLevel(Level.STUDY, fieldsTags);
        setFields(returnKeys, fields);

        List<DicomObject> items = makeDcm4CheQR(DcmQR.QueryRetrieveLevel.STUDY, matchingKeys, returnKeys);
        // Only the first matching row is used and any further matches are ignored. With no rows,
        // the result is null, which getStudy treats as not found.
        return(!items.isEmpty() ? getUpdatedStudyLevelResult(items.get(0), studyUid, fields, fieldsTags, patientIds) : null);
    }

    /**
     * The character set is defaulted before values are resolved, and the restriction check runs
     * before any Study is created or any further query is sent. The resulting character set is
     * passed down so that series and image rows lacking one inherit it. The path based on a single
     * image-level query also reuses this method, passing one of its image rows.
     */
    private Study getUpdatedStudyLevelResult(DicomObject item, String studyUid, Map<Tags, TagAttribute> fields, Map<Tags, TagAttribute> fieldsTags, List<String> patientIds) {
        setCharacterSet(item, cfg.getStructureResultCharset());
        checkPatientRestriction(item, patientIds, studyUid, fields);
        Study study = new Study(studyUid);
        AttributeResolver.resolveValues(study, item, fields, cfg);
        setReportResult(study);
        updateSeriesLevelRequest(study, fieldsTags, item.getString(524293, ""));
        return study;
    }

    /**
     * Only valid attributes contribute, and each adds its configured value tag, which need not be
     * the standard tag of the Tags key. The set absorbs duplicates.
     */
    private void setFields(Set<Integer> returnKeys, Map<Tags, TagAttribute> fields) {
        fields.forEach((k, v) -> {
            if (v.isValid())
                returnKeys.add(v.getValueTag());
        });
    }

    private void updateSeriesLevelRequest(Study study, Map<Tags, TagAttribute> fieldsTags, String characterSet) {
        String studyUid = study.getUid();

        Map<Integer, Object> matchingKeys = new HashMap<>(1);
        matchingKeys.put(AttributeResolver.getValueTag(fieldsTags, Tags.STUDY_INSTANCE_UID), studyUid);

        Set<Integer> returnKeys = new HashSet<>();
        returnKeys.add(524293);
        // Series Number is requested even when not asked for, so the rows can be ordered below.
        returnKeys.add(AttributeResolver.getValueTag(fieldsTags, Tags.SERIES_NUMBER));

        Map<Tags, TagAttribute> fields = AttributeResolver.getTagsByLevel(Level.SERIES, fieldsTags);
        setFields(returnKeys, fields);

        List<DicomObject> items = makeDcm4CheQR(DcmQR.QueryRetrieveLevel.SERIES, matchingKeys, returnKeys);
        // The sort is stable, so rows with equal numbers keep their received order. Rows whose
        // number is missing or unparsable count as 0 and come first.
        items = items.stream().sorted(Comparator.comparing(CFindStudy::getSeriesNumber)).toList();
        items.forEach(item -> {
            setCharacterSet(item, characterSet);
            Series series = new Series(item.getString(AttributeResolver.getValueTag(fields, Tags.SERIES_INSTANCE_UID), ""));
            AttributeResolver.resolveValues(series, item, fields, cfg);

            // When addSeriesToStudy returns false, as for a duplicate under KEEP, the image query
            // for that row is skipped.
            if (addSeriesToStudy(study, series)) {
                updateInstanceLevelRequest(studyUid, series, fieldsTags, characterSet);
            }
        });
        // The modality summary is built only when a modality field was requested at series level.
        if (fields.containsKey(Tags.MODALITIES_IN_STUDY) || fields.containsKey(Tags.MODALITY)) {
            updateStudyWithModality(study);
        }
    }

    /**
     * A true return tells the caller to query that series' images. KEEP lets the first series with
     * a UID win. REPLACE keeps the existing object but swaps in the new attributes. Any other mode
     * adds the series without checking.
     */
    private boolean addSeriesToStudy(Study study, Series series) {
        if (cfg.getAllowDuplicateObject() == PluginConfiguration.AllowDuplicateMode.KEEP) {
            if (study.hasSeries(series.getUid())) {
                // duplicate series with the same UID as a previously received one, we keep the previous one
                LOG.debug("Duplicate series {} found in study {}. Keeping previous, new one ignored.", series.getUid(), study.getUid());
                return false;
            } else {
                study.addSeries(series);
            }
        } else if (cfg.getAllowDuplicateObject() == PluginConfiguration.AllowDuplicateMode.REPLACE) {
            if (study.hasSeries(series.getUid())) {
                // duplicate series with the same UID as a previously received one: the existing series object
                // is kept in the study and its attributes are replaced with the new ones
                Series existingSeries = study.getSeries(series.getUid());
                existingSeries.getAttributes().clear();
                series.getAttributes().forEach(existingSeries::setAttribute);
                LOG.debug("Duplicate series {} found in study {}. Replacing previous with new one.", series.getUid(), study.getUid());
            } else {
                study.addSeries(series);
            }
        } else {
            study.addSeries(series);
        }
        return true;
    }

    private void updateInstanceLevelRequest(String studyUid, Series series, Map<Tags, TagAttribute> fieldsTags, String characterSet) {
        Map<Integer, Object> matchingKeys = new HashMap<>(1);
        matchingKeys.put(AttributeResolver.getValueTag(fieldsTags, Tags.STUDY_INSTANCE_UID), studyUid);
        // Instance queries match on both study and series UID. findSeriesInstanceNumber later adds
        // an instance-number key to this same map.
        matchingKeys.put(AttributeResolver.getValueTag(fieldsTags, Tags.SERIES_INSTANCE_UID), series.getUid());

        Set<Integer> returnKeys = new HashSet<>();
        returnKeys.add(524293);
        returnKeys.add(AttributeResolver.getValueTag(fieldsTags, Tags.INSTANCE_NUMBER));

        Map<Tags, TagAttribute> fields = AttributeResolver.getTagsByLevel(Level.IMAGE, fieldsTags);
        setFields(returnKeys, fields);

        List<DicomObject> items = makeDcm4CheQR(DcmQR.QueryRetrieveLevel.IMAGE, matchingKeys, returnKeys);
        // Collected into a list that the limit handling below extends with addAll.
        items = items.stream().sorted(Comparator.comparing(CFindStudy::getImageNumber)).collect(Collectors.toList());
        int count = items.size();

        // A result count exactly equal to the configured limit is treated as possibly truncated.
        // With limit 3 and returned numbers 1, 2 and 5, instances 3 and 4 are queried one by one,
        // then 6, 7 and so on until a query returns nothing.
        if (cfg.getRequestStructureInstanceLevelResultLimit() > 0 && count == cfg.getRequestStructureInstanceLevelResultLimit()) {
            Set<Integer> missingInstanceNumbers = getMissingInstances(items, fields);
            // Sending requests for missing instances
            for (Integer instanceNumber : missingInstanceNumbers) {
                items.addAll(findSeriesInstanceNumber(matchingKeys, returnKeys, instanceNumber, fields));
            }
            // Index count - 1 still holds the highest number of the first sorted batch, because
            // the gap results were appended after it.
            int lastInstanceNumber = getInstanceNumber(items.get(count - 1), fields);
            List<DicomObject> foundItems;
            // Each pass sends one C-FIND for the next number. The first number with no match ends
            // the scan, so instances beyond a gap above the last number are not fetched.
            do {
                // Sending requests for greater instance numbers until nothing is found
                lastInstanceNumber++;
                foundItems = findSeriesInstanceNumber(matchingKeys, returnKeys, lastInstanceNumber, fields);
                items.addAll(foundItems);
            } while (!foundItems.isEmpty());
            // A re-sort is needed only when gaps were filled, since numbers found above the last
            // one were appended already in ascending order.
            if (!missingInstanceNumbers.isEmpty())
                items = items.stream().sorted(Comparator.comparing(CFindStudy::getImageNumber)).collect(Collectors.toList());
        }

        items.forEach(item -> {
            setCharacterSet(item, characterSet);
            // (0008,0018) SOP Instance UID
            Image image = new Image(item.getString(524312, ""));
            AttributeResolver.resolveValues(image, item, fields, cfg);
            // Duplicate SOP instance UIDs are handled by the configured duplicate mode.
            addImageToSeries(series, image);
        });
    }

    /**
     * Lists every number from 1 up to the last row's instance number that no row carries. The
     * LinkedHashSet keeps them ascending. A last number of 1 or less yields an empty set. For
     * example, with a last number of 5 and rows numbered 1, 2 and 5, the result is {3, 4}.
     */
    private Set<Integer> getMissingInstances(List<DicomObject> items, Map<Tags, TagAttribute> fields) {
        int lastInstanceNumber = getInstanceNumber(items.get(items.size() - 1), fields);
        Set<Integer> missingNumbers = new LinkedHashSet<>();
        if (lastInstanceNumber <= 1)
            return missingNumbers;
        // identify missing records
        for (int i = 1; i <= lastInstanceNumber; i++) {
            missingNumbers.add(i);
        }
        for (DicomObject item : items) {
            missingNumbers.remove(getInstanceNumber(item, fields));
        }
        return missingNumbers;
    }

    /**
     * A missing value reads as "0". An unparsable one is logged and also gives 0, which no gap or
     * follow-up query uses.
     */
    private int getInstanceNumber(DicomObject item, Map<Tags, TagAttribute> fields) {
        try {
            return Integer.parseInt(item.getString(AttributeResolver.getValueTag(fields, Tags.INSTANCE_NUMBER), "0"));
        } catch (Exception e) {
            LOG.error("Failed to get instance number from storage ID:{}, item:{}", cfg.getId(), item, e);
        }
        return 0;
    }

    /**
     * Positive numbers overwrite the instance-number key in the caller's shared matching map, so
     * the key stays set after the call. Zero or negative numbers return an empty list with no
     * query.
     */
    private List<DicomObject> findSeriesInstanceNumber(Map<Integer, Object> matchingKeys, Set<Integer> returnKeys, int lastInstanceNumber, Map<Tags, TagAttribute> fields) {
        if (lastInstanceNumber > 0) {
            matchingKeys.put(AttributeResolver.getValueTag(fields, Tags.INSTANCE_NUMBER), String.valueOf(lastInstanceNumber));
            return makeDcm4CheQR(DcmQR.QueryRetrieveLevel.IMAGE, matchingKeys, returnKeys);
        }
        return new ArrayList<>();
    }

    /**
     * An existing Specific Character Set value is never overwritten. The default is written only
     * when the row has none and the default is not empty.
     */
    private void setCharacterSet(DicomObject item, String defaultCharacterSet) {
        String value = item.getString(524293, "");
        if (value.isEmpty() && !CommonUtil.isEmpty(defaultCharacterSet))
            item.putString(524293, VR.CS, defaultCharacterSet);
    }

    /**
     * An empty ID list means no restriction. A row with no patient ID, or one not in the list,
     * throws with the same "Study not found" message used for the caller.
     */
    private void checkPatientRestriction(DicomObject item, List<String> patientIds, String studyUid, Map<Tags, TagAttribute> fields) {
        if (!patientIds.isEmpty()) {
            String patientId = CommonUtil.getString(item.getString(AttributeResolver.getValueTag(fields, Tags.PATIENT_ID), ""));
            if (patientId.isEmpty() || !patientIds.contains(patientId)) {
                LOG.error("Do not have permission to access study UID: {}, patient ID: {}, with RESTRICTIONS_PATIENTS:{} in storageId: {}",
                    studyUid, patientId, patientIds, cfg.getId()
                );
                throw new QRPluginException("Study not found");
            }
        }
    }

    /**
     * A single image-level query returns one row per instance. Each row carries the structural
     * UIDs and numbers plus the requested fields of every level, since setFields receives the full
     * map.
     */
    private Study getStudyInstanceLevelRequest(String studyUid, Map<Tags, TagAttribute> fieldsTags, List<String> patientIds) {
        Map<Integer, Object> matchingKeys = new HashMap<>(1);
        matchingKeys.put(AttributeResolver.getValueTag(fieldsTags, Tags.STUDY_INSTANCE_UID), studyUid);

        Set<Integer> returnKeys = new HashSet<>();
        returnKeys.add(524293);
        returnKeys.add(AttributeResolver.getValueTag(fieldsTags, Tags.STUDY_DATE));
        returnKeys.add(AttributeResolver.getValueTag(fieldsTags, Tags.SERIES_NUMBER));
        returnKeys.add(AttributeResolver.getValueTag(fieldsTags, Tags.INSTANCE_NUMBER));
        returnKeys.add(AttributeResolver.getValueTag(fieldsTags, Tags.SERIES_INSTANCE_UID));
        returnKeys.add(AttributeResolver.getValueTag(fieldsTags, Tags.SOP_INSTANCE_UID));
        setFields(returnKeys, fieldsTags);

        List<DicomObject> items = makeDcm4CheQR(DcmQR.QueryRetrieveLevel.IMAGE, matchingKeys, returnKeys);

        int limit = cfg.getRequestStructureInEveryLevelEqualInst();
        // A row count equal to the threshold switches to the hierarchical path. The first row
        // supplies the study attributes, so no separate study-level query is sent.
        if (cfg.isRequestStructureInEveryLevel() && limit > 0 && limit == items.size())
            return getUpdatedStudyLevelResult(items.get(0), studyUid, AttributeResolver.getTagsByLevel(Level.STUDY, fieldsTags), fieldsTags, patientIds);

        // Rows are ordered by series number and then instance number, and missing or unparsable
        // numbers sort as 0.
        items = items.stream()
            .sorted(Comparator.comparing(CFindStudy::getSeriesNumber)
                .thenComparing(CFindStudy::getImageNumber))
            .toList();
        return(!items.isEmpty() ? collectStudyInstanceResults(items, fieldsTags, patientIds) : null);
    }

    /**
     * Study attributes and the study UID come from the first row, not from the requested UID. A
     * series is created the first time its UID appears, with attributes resolved from that row,
     * and later rows of the same series add only images.
     */
    Study collectStudyInstanceResults(List<DicomObject> results, Map<Tags, TagAttribute> fieldsTags, List<String> patientIds) {
        DicomObject item = results.get(0);
        setCharacterSet(item, cfg.getStructureResultCharset());
        String studyUid = item.getString(AttributeResolver.getValueTag(fieldsTags, Tags.STUDY_INSTANCE_UID), "");
        checkPatientRestriction(item, patientIds, studyUid, fieldsTags);
        Study study = new Study(studyUid);
        AttributeResolver.resolveValues(study, item, AttributeResolver.getTagsByLevel(Level.STUDY, fieldsTags), cfg);
        setReportResult(study);
        Map<Tags, TagAttribute> fieldsSeries = AttributeResolver.getTagsByLevel(Level.SERIES, fieldsTags);
        Map<Tags, TagAttribute> fieldsImage = AttributeResolver.getTagsByLevel(Level.IMAGE, fieldsTags);

        for (DicomObject dicom : results) {
            setCharacterSet(dicom, cfg.getStructureResultCharset());
            String seriesUid = dicom.getString(AttributeResolver.getValueTag(fieldsTags, Tags.SERIES_INSTANCE_UID));
            String imageUid = dicom.getString(AttributeResolver.getValueTag(fieldsTags, Tags.SOP_INSTANCE_UID));

            Series series;
            if (study.hasSeries(seriesUid)) {
                series = study.getSeries(seriesUid);
            } else {
                series = new Series(seriesUid);
                AttributeResolver.resolveValues(series, dicom, fieldsSeries, cfg);
                study.addSeries(series);
            }
            Image image = new Image(imageUid);
            AttributeResolver.resolveValues(image, dicom, fieldsImage, cfg);

            addImageToSeries(series, image);
        }

        // Checks the full field map here, whereas the series-level path checks only its
        // series-level fields.
        if (fieldsTags.containsKey(Tags.MODALITIES_IN_STUDY) || fieldsTags.containsKey(Tags.MODALITY)) {
            updateStudyWithModality(study);
        }
        return study;
    }

    /**
     * Applies the same KEEP, REPLACE and default rules as addSeriesToStudy, but at image level and
     * without a return value.
     */
    private void addImageToSeries(Series series, Image image) {
        if (cfg.getAllowDuplicateObject() == PluginConfiguration.AllowDuplicateMode.KEEP) {
            if (!series.hasImage(image.getUid())) {
                series.addImage(image);
            } else {
                // duplicate image with the same UID as a previously received one, we keep the previous one
                LOG.debug("Duplicate image {} found in series {}. Keeping previous, new one ignored.", image.getUid(), series.getUid());
            }
        } else if (cfg.getAllowDuplicateObject() == PluginConfiguration.AllowDuplicateMode.REPLACE) {
            if (series.hasImage(image.getUid())) {
                // duplicate image with the same UID as a previously received one: the existing image object
                // is kept in the series and its attributes are replaced with the new ones
                Image existingImage = series.getImage(image.getUid());
                existingImage.getAttributes().clear();
                image.getAttributes().forEach(existingImage::setAttribute);
                LOG.debug("Duplicate image {} found in series {}. Replacing previous with new one.", image.getUid(), series.getUid());
            } else {
                series.addImage(image);
            }
        } else {
            series.addImage(image);
        }
    }

    /**
     * Collects the distinct non-empty series modalities in series order and stores them on the
     * study's MODALITY attribute. Series with CT, CT and MR give "CT, MR". When no series has a
     * modality, the study attribute is left unchanged.
     */
    private static void updateStudyWithModality(Study study) {
        Collection<Series> seriesItems = study.getSeries();
        List<String> modalities = new ArrayList<>();
        for (Series series : seriesItems) {
            String modality = CommonUtil.getString(series.getAttribute(Tags.MODALITY));
            if (!modality.isEmpty() && !modalities.contains(modality)) {
                modalities.add(modality);
            }
        }
        if (!modalities.isEmpty())
            study.setAttribute(Tags.MODALITY, String.join(", ", modalities));
    }

    private static Integer getSeriesNumber(DicomObject image) {
        // (0020,0011) Series Number
        return getInt(image, 2097169);
    }

    private static Integer getImageNumber(DicomObject image) {
        // (0020,0013) Instance Number
        return getInt(image, 2097171);
    }

    /**
     * The value is trimmed before parsing. An absent, blank or unparsable value gives 0, and only
     * parse failures are logged.
     */
    private static int getInt(DicomObject image, int tag) {
        if (image.contains(tag)) {
            String value = image.getString(tag, "").trim();
            if (!value.isEmpty()) {
                try {
                    return(Integer.parseInt(value));
                } catch (Exception e) {
                    LOG.error("Failed to get number from {}={}", Tags.getTagHexString(tag), value);
                    return 0;
                }
            }
        }
        return 0;
    }
}
