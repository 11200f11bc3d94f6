/*
 * Turns database result tuples into gateway model objects (Study, Series, Image) by reading each
 * requested tag at the column position stored for it in an index map keyed by tag. Text values can
 * be re-encoded through the configured encodings and trimmed before they are set as attributes,
 * and person names are rebuilt from several columns whose layout depends on the configured PACS
 * version. combineStudyData folds further rows for the same study into the last Study of a list by
 * merging modality and source AE values. A static helper parses a DICOM byte blob and returns the
 * latest attribute modification time found in it.
 */
package com.ellerel.pacs.gateway.plugin.dcm4chee5.builder;

import com.archimed.dicom.DicomException;
import com.archimed.dicom.DicomObject;
import com.archimed.dicom.DicomReader;
import com.ellerel.gateway.sdk.common.model.Element;
import com.ellerel.gateway.sdk.common.model.Image;
import com.ellerel.gateway.sdk.common.model.Series;
import com.ellerel.gateway.sdk.common.model.Study;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.PluginConfiguration;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.db.entity.PersonName523Entity;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.db.entity.PersonNameEntity;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.utils.CommonUtil;

import jakarta.persistence.Tuple;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResultBuilder {
    private static final Logger LOG = LoggerFactory.getLogger(ResultBuilder.class);
    /**
     * Supplies the source and target encodings, the PACS version and the person-name format used
     * when building results.
     */
    private final PluginConfiguration cfg;

    public ResultBuilder(PluginConfiguration cfg) {
        this.cfg = cfg;
    }

    /**
     * Converts data from cfg.getEncoding() to cfg.getEncodingTo() through CommonUtil.getEncoded;
     * applied to free-text fields and person names.
     */
    private String getUnicode(String data) {
        return CommonUtil.getEncoded(data, cfg.getEncoding(), cfg.getEncodingTo());
    }

    /**
     * Stores the raw value, with neither re-encoding nor trimming.
     */
    private void addAttribute(Tags tag, Element item, String value) {
        addAttribute(tag, item, value, false, false);
    }

    /**
     * A null value is skipped, so a tag that was not selected or came back null leaves no
     * attribute on the item instead of an empty one.
     */
    private void addAttribute(Tags tag, Element item, String value, boolean decodeValue, boolean trimValue) {
        if (value != null) {
            item.setAttribute(tag, updateValue(value, decodeValue, trimValue));
        }
    }

    /**
     * Returns null when the tag has no index entry, meaning the field was not part of the select
     * list; addAttribute then skips the tag.
     */
    private static String getIndexValue(Tags tag, Map<Tags, Index> indexs, Tuple dataMap) {
        Index index = indexs.get(tag);
        if (index != null) {
            return CommonUtil.getData(dataMap, index.getIndex());
        }
        return null;
    }

    /**
     * Unlike getIndexValue this returns an empty string, not null, when the tuple is null, the map
     * is empty or the tag is absent; callers test it with CommonUtil.isEmpty and give back null
     * for a row without a UID.
     */
    private static String getUIDValue(Tuple dataMap, Map<Tags, Index> indexs, Tags tag) {
        if (dataMap != null && !indexs.isEmpty() && indexs.containsKey(tag)) {
            return CommonUtil.getData(dataMap, indexs.get(tag).getIndex());
        }
        return "";
    }

    /**
     * Decoding runs before trimming, so whitespace left by the conversion is removed too; value
     * must be non-null, which addAttribute guarantees.
     */
    private String updateValue(String value, boolean decodeValue, boolean trimValue) {
        if (decodeValue) {
            value = this.getUnicode(value);
        }
        if (trimValue) {
            value = value.trim();
        }
        return value;
    }

    /**
     * Builds one Study from one tuple, or null if the row has no study UID. For example a
     * STUDY_DATE of " 20200101 " is stored as "20200101", while ACCESSION_NUMBER is re-encoded but
     * kept untrimmed.
     */
    public Study getStudyData(Tuple dataMap, Map<Tags, Index> indexs) {
        String uid = getUIDValue(dataMap, indexs, Tags.STUDY_INSTANCE_UID);
        if (CommonUtil.isEmpty(uid)) {
            return null;
        }
        Study study = new Study(uid);
        addAttribute(Tags.STUDY_DATE, study, getIndexValue(Tags.STUDY_DATE, indexs, dataMap), false, true);
        addAttribute(Tags.STUDY_TIME, study, getIndexValue(Tags.STUDY_TIME, indexs, dataMap), false, true);
        addAttribute(Tags.ACCESSION_NUMBER, study, getIndexValue(Tags.ACCESSION_NUMBER, indexs, dataMap), true, false);
        addAttribute(Tags.STUDY_DESCRIPTION, study, getIndexValue(Tags.STUDY_DESCRIPTION, indexs, dataMap), true, true);

        // Patient name uses the person index (sub-field name to column) rather than one column;
        // getPersonData assembles it, then it is re-encoded and trimmed.
        if (indexs.containsKey(Tags.PATIENT_NAME)) {
            study.setAttribute(Tags.PATIENT_NAME, getUnicode(getPersonData(dataMap, indexs.get(Tags.PATIENT_NAME).getPersonIndex())).trim());
        }
        addAttribute(Tags.PATIENT_ID, study, getIndexValue(Tags.PATIENT_ID, indexs, dataMap), true, false);

        // The birth date passes through CommonUtil.formatPatientBirthDate and is stored without
        // re-encoding or trimming.
        addAttribute(Tags.PATIENT_BIRTH_DATE, study,
                CommonUtil.formatPatientBirthDate(
                        getIndexValue(Tags.PATIENT_BIRTH_DATE, indexs, dataMap))
        );
        addAttribute(Tags.PATIENT_SEX, study, getIndexValue(Tags.PATIENT_SEX, indexs, dataMap));
        addAttribute(Tags.STUDY_ID, study, getIndexValue(Tags.STUDY_ID, indexs, dataMap), true, false);
        // The received date is trimmed and then has its milliseconds removed by
        // CommonUtil.removeDateTimeMilliseconds.
        if (indexs.containsKey(Tags.STUDY_RECEIVED_DATE)) {
            study.setAttribute(Tags.STUDY_RECEIVED_DATE, CommonUtil.removeDateTimeMilliseconds(CommonUtil.getData(dataMap, indexs.get(Tags.STUDY_RECEIVED_DATE).getIndex()).trim()));
        }
        if (indexs.containsKey(Tags.REFERRING_PHYSICIAN_NAME)) {
            study.setAttribute(Tags.REFERRING_PHYSICIAN_NAME, getUnicode(getPersonData(dataMap, indexs.get(Tags.REFERRING_PHYSICIAN_NAME).getPersonIndex())).trim());
        }
        // Modality and source AE are read from the same row, so a study built from one row carries
        // that row's series values.
        this.addSeriesAttributes(study, dataMap, indexs);
        // MODALITIES_IN_STUDY is copied from MODALITY, so both hold the same value until
        // combineStudyData merges further rows.
        if (indexs.containsKey(Tags.MODALITIES_IN_STUDY)) {
            study.setAttribute(Tags.MODALITIES_IN_STUDY, study.getAttribute(Tags.MODALITY));
        }
        return study;
    }

    /**
     * Merges one more row into the last Study of result, so the caller must already have added the
     * study for this row; an empty list makes get(-1) throw. For example, a study holding MODALITY
     * "CT" and a row with "MR" gets CommonUtil.combineItems("CT", "MR"). Being static, it neither
     * re-encodes nor trims the merged values.
     */
    public static void combineStudyData(Tuple dataMap, Map<Tags, Index> indexs, List<Study> result) {
        Study item = result.get(result.size() - 1);
        boolean modInStudy = indexs.containsKey(Tags.MODALITIES_IN_STUDY);
        Index modalityIndex = indexs.get(Tags.MODALITY);
        if (modalityIndex != null) {
            String modality = CommonUtil.getStringVal(item.getAttribute(Tags.MODALITY));
            modality = CommonUtil.combineItems(modality, CommonUtil.getData(dataMap, modalityIndex.getIndex()));
            item.setAttribute(Tags.MODALITY, modality);
            // Keeps MODALITIES_IN_STUDY equal to the merged modality whenever that tag was
            // requested.
            if (modInStudy) {
                item.setAttribute(Tags.MODALITIES_IN_STUDY, modality);
            }
        }
        Index sourceAETIndex = indexs.get(Tags.SOURCE_AE_TITLE);
        if (sourceAETIndex != null) {
            String source = CommonUtil.getStringVal(item.getAttribute(Tags.SOURCE_AE_TITLE));
            source = CommonUtil.combineItems(source, CommonUtil.getData(dataMap, sourceAETIndex.getIndex()));
            item.setAttribute(Tags.SOURCE_AE_TITLE, source);
        }
    }

    /**
     * Builds one Series from one tuple, or null when the series UID is missing; the description is
     * re-encoded and trimmed.
     */
    public Series getSeriesData(Tuple dataMap, Map<Tags, Index> indexs) {
        String uid = getUIDValue(dataMap, indexs, Tags.SERIES_INSTANCE_UID);
        if (CommonUtil.isEmpty(uid)) {
            return null;
        }
        Series series = new Series(uid);
        addAttribute(Tags.SERIES_DESCRIPTION, series, getIndexValue(Tags.SERIES_DESCRIPTION, indexs, dataMap), true, true);
        this.addSeriesAttributes(series, dataMap, indexs);
        return series;
    }

    /**
     * Shared by study and series building: modality is trimmed, source AE is stored as read.
     */
    private void addSeriesAttributes(Element item, Tuple dataMap, Map<Tags, Index> indexs) {
        addAttribute(Tags.MODALITY, item, getIndexValue(Tags.MODALITY, indexs, dataMap), false, true);
        addAttribute(Tags.SOURCE_AE_TITLE, item, getIndexValue(Tags.SOURCE_AE_TITLE, indexs, dataMap));
    }

    /**
     * Builds one Image from one tuple, or null when the SOP instance UID is missing.
     */
    public Image getInstanceData(Tuple dataMap, Map<Tags, Index> indexs) {
        String uid = getUIDValue(dataMap, indexs, Tags.SOP_INSTANCE_UID);
        if (CommonUtil.isEmpty(uid)) {
            return null;
        }
        Image instance = new Image(uid);
        addAttribute(Tags.TRANSFER_SYNTAX_UID, instance, getIndexValue(Tags.TRANSFER_SYNTAX_UID, indexs, dataMap));
        addAttribute(Tags.SOP_CLASS_UID, instance, getIndexValue(Tags.SOP_CLASS_UID, indexs, dataMap));
        Index index = indexs.get(Tags.NUMBER_OF_FRAMES);
        if (index != null) {
            // The frame count is trimmed and converted to a number by CommonUtil.getIntVal before
            // being stored.
            instance.setAttribute(Tags.NUMBER_OF_FRAMES, CommonUtil.getIntVal(CommonUtil.getData(dataMap, index.getIndex()).trim()));
        }
        return instance;
    }

    /**
     * The branch is chosen by comparing the configured PACS version with "5.23" through
     * CommonUtil.v2HigherEqualThenV1. One branch fills three name representations into
     * PersonName523Entity, the other fifteen name components into PersonNameEntity. A sub-field
     * missing from fieldIndex is looked up at column -1. The entity's getName then formats the
     * parts according to cfg.getDicomPersonName().
     */
    private String getPersonData(Tuple dataMap, Map<String, Integer> fieldIndex) {
        String pn;
        if (CommonUtil.v2HigherEqualThenV1("5.23", cfg.getPacsVersion())) {
            PersonName523Entity personNameTmp = new PersonName523Entity();
            personNameTmp.setAlphabeticName(CommonUtil.getData(dataMap, fieldIndex.getOrDefault("alphabeticName" , -1)));
            personNameTmp.setIdeographicName(CommonUtil.getData(dataMap, fieldIndex.getOrDefault("ideographicName" , -1)));
            personNameTmp.setPhoneticName(CommonUtil.getData(dataMap, fieldIndex.getOrDefault("phoneticName" , -1)));

            pn = personNameTmp.getName(cfg.getDicomPersonName());
        } else {
            PersonNameEntity personNameTmp = new PersonNameEntity();
            personNameTmp.setFamilyName(CommonUtil.getData(dataMap, fieldIndex.getOrDefault("familyName" , -1)));
            personNameTmp.setGivenName(CommonUtil.getData(dataMap, fieldIndex.getOrDefault("givenName" , -1)));
            personNameTmp.setMiddleName(CommonUtil.getData(dataMap, fieldIndex.getOrDefault("middleName" , -1)));
            personNameTmp.setNamePrefix(CommonUtil.getData(dataMap, fieldIndex.getOrDefault("namePrefix" , -1)));
            personNameTmp.setNameSuffix(CommonUtil.getData(dataMap, fieldIndex.getOrDefault("nameSuffix" , -1)));

            personNameTmp.setFamilyNameI(CommonUtil.getData(dataMap, fieldIndex.getOrDefault("familyNameI" , -1)));
            personNameTmp.setGivenNameI(CommonUtil.getData(dataMap, fieldIndex.getOrDefault("givenNameI" , -1)));
            personNameTmp.setMiddleNameI(CommonUtil.getData(dataMap, fieldIndex.getOrDefault("middleNameI" , -1)));
            personNameTmp.setNamePrefixI(CommonUtil.getData(dataMap, fieldIndex.getOrDefault("namePrefixI" , -1)));
            personNameTmp.setNameSuffixI(CommonUtil.getData(dataMap, fieldIndex.getOrDefault("nameSuffixI" , -1)));

            personNameTmp.setFamilyNameP(CommonUtil.getData(dataMap, fieldIndex.getOrDefault("familyNameP" , -1)));
            personNameTmp.setGivenNameP(CommonUtil.getData(dataMap, fieldIndex.getOrDefault("givenNameP" , -1)));
            personNameTmp.setMiddleNameP(CommonUtil.getData(dataMap, fieldIndex.getOrDefault("middleNameP" , -1)));
            personNameTmp.setNamePrefixP(CommonUtil.getData(dataMap, fieldIndex.getOrDefault("namePrefixP" , -1)));
            personNameTmp.setNameSuffixP(CommonUtil.getData(dataMap, fieldIndex.getOrDefault("nameSuffixP" , -1)));

            pn = personNameTmp.getName(cfg.getDicomPersonName());
        }

        return pn;
    }

    /**
     * Returns 0 for null or empty input, for an empty parsed object, when parsing throws (the
     * error is logged) or when no modification time is found.
     */
    public static long getAttributeModificationTime(byte[] data) {
        long result = 0L;
        if (data == null || data.length == 0) {
            return result;
        }
        try {

            try (InputStream in = new ByteArrayInputStream(data)) {
                DicomReader dicomReader = new DicomReader();
                // Each tag-read event gets its data read status set to 0 before reading.
                dicomReader.addTagReadListener(event -> event.setDataReadStatus(0));
                DicomObject dicomObject = dicomReader.read(in, 0x00002002, false);

                if (dicomObject.isEmpty()) {
                    return result;
                }
                // (0400,0561) Original Attributes Sequence
                int size = dicomObject.getSize(0x04000561);

                // For each Original Attributes Sequence item whose Modified Attributes Sequence is
                // non-empty, its modification datetime is converted to milliseconds and the
                // largest value is kept. For example items at 1000 and 3000 ms give 3000. The
                // current time is passed to dateTimeToMillis as its second argument.
                for (int i = 0; i < size; i++) {
                    DicomObject item = dicomObject.getSequenceItem(0x04000561, i);
                    // (0400,0550) Modified Attributes Sequence
                    if (!isEmptySqItems(item, 0x04000550)) {
                        // (0400,0562) Attribute Modification DateTime
                        Object dateTimeValue = item.get(0x04000562);
                        if (dateTimeValue != null) {
                            result = Math.max(result, CommonUtil.dateTimeToMillis(dateTimeValue.toString(), System.currentTimeMillis()));
                        }
                    }
                }
                // Clears the parsed object once the scan is done; reached only when the object was
                // not empty.
                dicomObject.clear();
            }
        } catch (Exception e) {
            LOG.error("Failed to parse DICOM attribute data", e);
        }
        return result;
    }

    /**
     * True when data is null, the sequence has no items, or every item is empty; a single
     * non-empty item makes it false, though the loop still visits the rest.
     */
    private static boolean isEmptySqItems(DicomObject data, final int tag) throws DicomException {
        boolean empty = true;
        if (data != null) {
            int size = data.getSize(tag);
            for (int i = 0; i < size; i++) {
                DicomObject itemTags = data.getSequenceItem(tag, i);
                if (!itemTags.isEmpty()) {
                    empty = false;
                }
            }
        }
        return empty;
    }
}
