/*
 * Answers study searches by turning DAO results into SDK Study, Series and Image models.
 * findStudies maps flat query rows, of which there can be several per study, into studies and
 * merges their source AE titles. findStudy loads one study entity, walks its series and instances,
 * counts repeated SOP instance UIDs and reads frame counts from stored DICOM attribute bytes. Text
 * values pass through DataUtil.getUnicode with the configured charset, and person names go through
 * convertNameDbValue with the dicomPersonName flag. When cMoveConfigured is set, a loaded study
 * whose patient was updated after creation has that update time saved and, if configured, is
 * passed to cache.moveStudyData.
 */
package com.ellerel.pacs.gateway.plugin.dcm4chee2;

import com.ellerel.gateway.sdk.common.SearchAPI;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.common.model.Series;
import com.ellerel.gateway.sdk.common.model.Study;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.dcm4chee2.entity.InstanceEntity;
import com.ellerel.pacs.gateway.plugin.dcm4chee2.entity.PatientEntity;
import com.ellerel.pacs.gateway.plugin.dcm4chee2.entity.SeriesEntity;
import com.ellerel.pacs.gateway.plugin.dcm4chee2.entity.StudyEntity;
import com.ellerel.pacs.gateway.plugin.dcm4chee2.exception.Dcm4chee2PluginException;
import com.ellerel.pacs.gateway.plugin.dcm4chee2.util.DataUtil;

import java.io.ByteArrayInputStream;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.io.DicomInputStream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SearchApi's factory keeps one instance per configuration id, so a single instance serves every
 * request for that id.
 */
public class Search extends BaseAPI implements SearchAPI {
    private static final Logger LOG = LoggerFactory.getLogger(Search.class);

    public Search(PluginConfiguration pluginConfiguration) {
        super(pluginConfiguration);
    }

    @Override
    protected Context createContext() {
        return new Context(pluginConfiguration);
    }

    @Override
    public Collection<Study> findStudies(final Query query, final ExtraParameters extraParameters) {
        // A null query becomes an empty filter map rather than being rejected.
        Map<Tags, Object> filters = (query == null) ? Collections.emptyMap() : query.getTagsFilters();
        return collectStudiesList(getPacsDao().findStudies(filters));
    }

    /**
     * Rows that share row[0] collapse into one Study, and each extra row contributes only its
     * row[16] source AE title. For example, rows (S1, AE_A) and (S1, AE_B) give one study S1 with
     * the title "AE_A, AE_B".
     */
    private Collection<Study> collectStudiesList(List<Object[]> data) {
        List<Study> studiesList = new ArrayList<>();
        Set<String> collectedStudies = new HashSet<>();
        for (Object[] row : data) {
            // The merge writes into the last study added to the list, so all rows for one study
            // must arrive next to each other.
            if (collectedStudies.contains(row[0].toString())) {
                String currentSourceAet = studiesList.get(studiesList.size() - 1).getAttribute(Tags.SOURCE_AE_TITLE).toString();
                // If the stored title is empty, the new value replaces it instead of leaving a
                // leading ", ".
                if (currentSourceAet.isEmpty()) {
                    studiesList.get(studiesList.size() - 1).setAttribute(Tags.SOURCE_AE_TITLE, DataUtil.convertDbValue(row[16]));
                } else {
                    studiesList.get(studiesList.size() - 1).setAttribute(Tags.SOURCE_AE_TITLE, currentSourceAet + ", " + DataUtil.convertDbValue(row[16]));
                }
            } else {
                studiesList.add(collectStudyRow(row));
                collectedStudies.add(row[0].toString());
            }
        }

        return studiesList;
    }

    /**
     * Expected row layout: 0 study UID, 1 study date and time, 2 description, 3 accession number,
     * 4 received date, 5 modalities, 6-8 referring physician name parts, 9 study ID, 10 patient
     * ID, 11-13 patient name parts, 14 birth date, 15 sex, 16 source AE title.
     */
    private Study collectStudyRow(Object[] row) {
        Study study = new Study(row[0].toString());
        // Date and time are both formatted from the same row[1] value, which must be a
        // LocalDateTime or the cast throws ClassCastException.
        study.setAttribute(Tags.STUDY_DATE, DataUtil.convertLocalDateTimeToString(DataUtil.DB_VALUE_DATE_FORMATTER, (LocalDateTime) row[1]));
        study.setAttribute(Tags.STUDY_TIME, DataUtil.convertLocalDateTimeToString(DataUtil.DB_VALUE_TIME_FORMATTER, (LocalDateTime) row[1]));
        if (context.getConfig().isAddPatientBirthDateToDescription()) {
            // The birth date is prefixed to the description. trim drops the joining space when
            // either part is empty, so an empty birth date with "Chest CT" gives "Chest CT".
            study.setAttribute(Tags.STUDY_DESCRIPTION, (DataUtil.convertPatientBirthDate(row[14]) + " " + DataUtil.getUnicode(DataUtil.convertDbValue(row[2]), getConfig().getCharset())).trim());
        } else {
            study.setAttribute(Tags.STUDY_DESCRIPTION, DataUtil.getUnicode(DataUtil.convertDbValue(row[2]), getConfig().getCharset()));
        }
        study.setAttribute(Tags.ACCESSION_NUMBER, DataUtil.getUnicode(DataUtil.convertDbValue(row[3]), getConfig().getCharset()));
        study.setAttribute(Tags.STUDY_RECEIVED_DATE, DataUtil.convertDbValue(row[4]));
        // Backslash-separated modalities become comma-separated, so "CT\MR" turns into "CT, MR",
        // and the same text is stored under both tags.
        study.setAttribute(Tags.MODALITIES_IN_STUDY, DataUtil.convertDbValue(row[5]).replace("\\", ", "));
        study.setAttribute(Tags.MODALITY, DataUtil.convertDbValue(row[5]).replace("\\", ", "));
        boolean dicomPN = getConfig().getDicomPersonName();
        study.setAttribute(Tags.REFERRING_PHYSICIAN_NAME, DataUtil.getUnicode(DataUtil.convertNameDbValue(row[6], row[7], row[8], dicomPN), getConfig().getCharset()));
        study.setAttribute(Tags.STUDY_ID, DataUtil.getUnicode(DataUtil.convertDbValue(row[9]).trim(), getConfig().getCharset()));
        study.setAttribute(Tags.PATIENT_ID, DataUtil.getUnicode(DataUtil.convertDbValue(row[10]), getConfig().getCharset()));
        study.setAttribute(Tags.PATIENT_NAME, DataUtil.getUnicode(DataUtil.convertNameDbValue(row[11], row[12], row[13], dicomPN), getConfig().getCharset()));
        // The birth date is added only when the context reports support for it.
        if (context.isSupportedPatientBirthdate()) {
            study.setAttribute(Tags.PATIENT_BIRTH_DATE, DataUtil.formatPatientBirthDate(row[14]));
        }
        study.setAttribute(Tags.PATIENT_SEX, DataUtil.convertDbValue(row[15]));
        // This is the starting title, which later rows for the same study may extend in
        // collectStudiesList.
        study.setAttribute(Tags.SOURCE_AE_TITLE, DataUtil.convertDbValue(row[16]));

        return study;
    }

    @Override
    public Optional<Study> findStudy(final Query query, final ExtraParameters extraParameters) {
        // A query without a STUDY_INSTANCE_UID filter passes an empty string to the UID check in
        // the overload below.
        return findStudy(query.getFilters().getOrDefault(Tags.STUDY_INSTANCE_UID.getTag(), "").toString(), extraParameters);
    }

    @Override
    public Optional<Study> findStudy(final String uid, final Collection<Integer> fields, final ExtraParameters extraParameters) {
        // The requested fields are ignored and the full study with its series and images is always
        // built.
        return findStudy(uid, extraParameters);
    }

    /**
     * An invalid UID is logged and thrown as Dcm4chee2PluginException, while a valid UID with no
     * matching entity yields Optional.empty through the null returned by collectStudy.
     */
    public Optional<Study> findStudy(final String uid, final ExtraParameters extraParameters) {
        if (DataUtil.isBadUid(uid)) {
            LOG.error("Invalid study UID: {}", uid);
            throw new Dcm4chee2PluginException("Invalid study UID");
        }
        return Optional.ofNullable(collectStudy(getPacsDao().findStudy(uid), extraParameters));
    }

    private Study collectStudy(StudyEntity studyEntity, ExtraParameters extraParameters) {
        if (studyEntity == null) {
            return null;
        }
        String studyUid = studyEntity.getUid();
        Study study = new Study(studyUid);

        study.setAttribute(Tags.STUDY_DATE, DataUtil.convertLocalDateTimeToString(DataUtil.DB_VALUE_DATE_FORMATTER, studyEntity.getDateTime()));
        study.setAttribute(Tags.STUDY_TIME, DataUtil.convertLocalDateTimeToString(DataUtil.DB_VALUE_TIME_FORMATTER, studyEntity.getDateTime()));
        if (context.getConfig().isAddPatientBirthDateToDescription()) {
            study.setAttribute(Tags.STUDY_DESCRIPTION, (DataUtil.convertPatientBirthDate(studyEntity.getPatient().getBirthdate()) + " " + DataUtil.getUnicode(DataUtil.convertDbValue(studyEntity.getDescription()), getConfig().getCharset())).trim());
        } else {
            study.setAttribute(Tags.STUDY_DESCRIPTION, DataUtil.getUnicode(DataUtil.convertDbValue(studyEntity.getDescription()), getConfig().getCharset()));
        }
        boolean dicomPN = getConfig().getDicomPersonName();
        PatientEntity patient = studyEntity.getPatient();
        study.setAttribute(Tags.PATIENT_NAME, DataUtil.getUnicode(DataUtil.convertNameDbValue(patient.getName(), patient.getIdeographicName(), patient.getPhoneticName(), dicomPN), getConfig().getCharset()));
        study.setAttribute(Tags.PATIENT_ID, DataUtil.getUnicode(DataUtil.convertDbValue(studyEntity.getPatient().getId()), getConfig().getCharset()));
        study.setAttribute(Tags.ACCESSION_NUMBER, DataUtil.getUnicode(DataUtil.convertDbValue(studyEntity.getAccessionNumber()), getConfig().getCharset()));
        // Here the received date comes from the entity's created time with the datetime formatter,
        // whereas the row path stores row[4] without reformatting.
        study.setAttribute(Tags.STUDY_RECEIVED_DATE, DataUtil.convertLocalDateTimeToString(DataUtil.DB_VALUE_DATETIME_FORMATTER, studyEntity.getCreatedTime()));
        study.setAttribute(Tags.STUDY_ID, DataUtil.getUnicode(DataUtil.convertDbValue(studyEntity.getStudyId()), getConfig().getCharset()));
        study.setAttribute(Tags.MODALITY, DataUtil.convertDbValue(studyEntity.getModalities()).replace("\\", ", "));
        study.setAttribute(Tags.REFERRING_PHYSICIAN_NAME, DataUtil.getUnicode(DataUtil.convertNameDbValue(studyEntity.getReferringPhysician(), studyEntity.getIdeographicReferringPhysician(), studyEntity.getPhoneticReferringPhysician(), dicomPN), getConfig().getCharset()));
        if (context.isSupportedPatientBirthdate()) {
            study.setAttribute(Tags.PATIENT_BIRTH_DATE, DataUtil.convertPatientBirthDate(studyEntity.getPatient().getBirthdate()));
        }
        study.setAttribute(Tags.PATIENT_SEX, DataUtil.convertDbValue(studyEntity.getPatient().getSex()));

        // Series and images are attached before the patient update handling below, so the study
        // passed on to the cache already holds its full structure.
        collectSeries(study, studyEntity);

        // This runs only when C-MOVE is configured and DataUtil reports the patient's create time
        // as earlier than its update time.
        if (cMoveConfigured && DataUtil.dateTime1IsBeforeDateTime(patient.getCreateTime(), patient.getUpdateTime())) {
            // The stored LocalDateTime is read in the JVM default zone, so the same database time
            // gives different epoch milliseconds on hosts in different zones.
            long fileUpdateTime = patient.getUpdateTime().atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
            String sessionId = getSessionId(pluginConfiguration, extraParameters);
            patientChanges.saveUpdateTime(studyUid, sessionId, fileUpdateTime);
            // Boolean.TRUE.equals treats a null flag as false.
            if (Boolean.TRUE.equals(pluginConfiguration.getFetchStudyAfterStructure())) {
                cache.moveStudyData(study.getUid(), sessionId, fileUpdateTime);
            }
        }

        return study;
    }

    private void collectSeries(Study study, StudyEntity studyEntity) {
        for (SeriesEntity seriesEntity : studyEntity.getSeries()) {
            Series series = new Series(seriesEntity.getUid());
            series.setAttribute(Tags.MODALITY, DataUtil.convertDbValue(seriesEntity.getModality()));
            series.setAttribute(Tags.SERIES_DESCRIPTION, DataUtil.getUnicode(DataUtil.convertDbValue(seriesEntity.getDescription()), getConfig().getCharset()));
            collectInstances(series, seriesEntity);
            study.addSeries(series);
        }
    }

    private void collectInstances(Series series, SeriesEntity seriesEntity) {
        // Maps each repeated SOP instance UID to its total number of occurrences, counting the
        // first one.
        Map<String, Integer> duplicateInstances = new HashMap<>();
        for (InstanceEntity instanceEntity : seriesEntity.getInstances()) {

            String sopInstanceUid = instanceEntity.getSopInstanceUID();
            // Only the first occurrence of a UID becomes an Image. Later ones are only counted, so
            // three instances sharing a UID record 2 and then 3, and the warning reports Count:3.
            if (series.hasImage(sopInstanceUid)) {
                if (duplicateInstances.containsKey(sopInstanceUid)) {
                    duplicateInstances.put(sopInstanceUid, duplicateInstances.get(sopInstanceUid) + 1);
                } else {
                    duplicateInstances.put(sopInstanceUid, 2);
                }
            } else {

                // Runs only for the first occurrence of each UID.
                checkMultipleFilesMd5(instanceEntity.getFiles(), seriesEntity.getStudy().getUid(), seriesEntity.getUid(), sopInstanceUid);

                com.ellerel.gateway.sdk.common.model.Image image = new com.ellerel.gateway.sdk.common.model.Image(sopInstanceUid);
                image.setAttribute(Tags.SOP_CLASS_UID, DataUtil.convertDbValue(instanceEntity.getSopClassUID()));
                // Only the first file's transfer syntax is used. An instance with an empty file
                // list makes get(0) throw IndexOutOfBoundsException.
                image.setAttribute(Tags.TRANSFER_SYNTAX_UID, DataUtil.convertDbValue(instanceEntity.getFiles().get(0).getTransferSyntaxUID()));
                image.setAttribute(Tags.NUMBER_OF_FRAMES, getNumberOfFrames(instanceEntity.getInstanceAttributes(), getConfig().getId(), seriesEntity.getStudy().getUid(), seriesEntity.getUid(), sopInstanceUid));
                series.addImage(image);
            }
        }
        // Logs one warning per repeated UID after the whole series has been read.
        duplicateInstances.forEach((uid, count) -> LOG.warn("Found instances with same 'sop_iuid'. Count:{}, storage:{}, study:{}, series:{}, instance:{}", count, getConfig().getId(), seriesEntity.getStudy().getUid(), seriesEntity.getUid(), uid));
    }

    /**
     * Returns the frame count as text, and returns "0" when the bytes are missing, cannot be
     * parsed, or lack the NumberOfFrames element.
     */
    private String getNumberOfFrames(byte[] instanceAttributes, String storageId, String studyUid, String seriesUid, String sopInstanceUid) {
        if (instanceAttributes == null || instanceAttributes.length == 0) {
            LOG.debug("Missing inst_attrs for storage:{}, study:{}, series:{}, instance:{}", storageId, studyUid, seriesUid, sopInstanceUid);
            return "0";
        }

        Attributes info = new Attributes();
        // try-with-resources closes the stream. Any exception, checked or runtime, is caught, so a
        // malformed blob does not abort the study.
        try (DicomInputStream dis = new DicomInputStream(new ByteArrayInputStream(instanceAttributes))) {
            dis.readAllAttributes(info);
        } catch (Exception e) {
            LOG.error("Failed to read DICOM attributes from inst_attrs for storage:{}, study:{}, series:{}, instance:{}", storageId, studyUid, seriesUid, sopInstanceUid, e);
            return "0";
        }
        if (info.contains(Tag.NumberOfFrames)) {
            // The value is returned as stored, for example "12", without numeric parsing.
            return info.getString(Tag.NumberOfFrames);
        } else {
            LOG.trace("No Number Of Frames in inst_attrs for storage:{}, study:{}, series:{}, instance:{}", storageId, studyUid, seriesUid, sopInstanceUid);
            return "0";
        }
    }
}
