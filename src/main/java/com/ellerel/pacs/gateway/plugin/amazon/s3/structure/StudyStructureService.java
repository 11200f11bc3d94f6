/*
 * Turns the study structure service's response into the SDK's Study, Series and Image model. It
 * also fills MappingUtil's shared table, which maps each study/series/image UID key to that
 * image's download URL. getStudyList builds a single study without series from the study UID
 * filter. getStudy checks the UID, then fetches and validates the structure and groups its SOP
 * entries into series, ordered by series number and then instance number. mapUrlsOfInstances
 * fetches the same structure only to refresh the URL table; DicomService calls it when a URL is
 * missing. Fetch failures are rethrown as AmazonS3PluginException.
 */
package com.ellerel.pacs.gateway.plugin.amazon.s3.structure;

import static com.ellerel.gateway.sdk.common.model.Tags.ACCESSION_NUMBER;
import static com.ellerel.gateway.sdk.common.model.Tags.MODALITIES_IN_STUDY;
import static com.ellerel.gateway.sdk.common.model.Tags.MODALITY;
import static com.ellerel.gateway.sdk.common.model.Tags.NUMBER_OF_FRAMES;
import static com.ellerel.gateway.sdk.common.model.Tags.PATIENT_BIRTH_DATE;
import static com.ellerel.gateway.sdk.common.model.Tags.PATIENT_ID;
import static com.ellerel.gateway.sdk.common.model.Tags.PATIENT_NAME;
import static com.ellerel.gateway.sdk.common.model.Tags.SERIES_DESCRIPTION;
import static com.ellerel.gateway.sdk.common.model.Tags.SOP_CLASS_UID;
import static com.ellerel.gateway.sdk.common.model.Tags.SOURCE_AE_TITLE;
import static com.ellerel.gateway.sdk.common.model.Tags.STUDY_DATE;
import static com.ellerel.gateway.sdk.common.model.Tags.STUDY_DESCRIPTION;
import static com.ellerel.gateway.sdk.common.model.Tags.STUDY_ID;
import static com.ellerel.gateway.sdk.common.model.Tags.STUDY_INSTANCE_UID;
import static com.ellerel.gateway.sdk.common.model.Tags.STUDY_RECEIVED_DATE;
import static com.ellerel.gateway.sdk.common.model.Tags.STUDY_TIME;
import static com.ellerel.gateway.sdk.common.model.Tags.TRANSFER_SYNTAX_UID;
import static com.ellerel.pacs.gateway.plugin.amazon.s3.util.DataUtil.convertDate;

import com.ellerel.gateway.sdk.common.model.Image;
import com.ellerel.gateway.sdk.common.model.Series;
import com.ellerel.gateway.sdk.common.model.Study;
import com.ellerel.pacs.gateway.plugin.amazon.s3.exception.AmazonS3PluginException;
import com.ellerel.pacs.gateway.plugin.amazon.s3.type.StudyStructureResponse;
import com.ellerel.pacs.gateway.plugin.amazon.s3.util.DataUtil;
import com.ellerel.pacs.gateway.plugin.amazon.s3.util.MappingUtil;
import com.ellerel.pacs.gateway.plugin.amazon.s3.util.ValidationUtil;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StudyStructureService {

  private final static Logger LOG = LoggerFactory.getLogger(StudyStructureService.class);

  private final StudyStructureClient studyStructureClient;

  public StudyStructureService(StudyStructureClient studyStructureClient) {
    this.studyStructureClient = studyStructureClient;
  }

  /**
   * Reads only the study-instance UID filter and ignores the other filters. The result always
   * holds exactly one study with no series or images, so no URLs are mapped here, and
   * ValidationUtil is not applied on this path.
   */
  public Collection<Study> getStudyList(Map<Integer, Object> filters) {
    List<Study> studiesList = new ArrayList<>();

    try {
      // The cast needs the filter value to be a String; any other type throws ClassCastException,
      // which the catch below wraps.
      StudyStructureResponse studyStructure = studyStructureClient
              .getStudyStructure((String) filters.get(STUDY_INSTANCE_UID.getTag()));

      Study study = new Study(studyStructure.getStudyInstanceUid());
      study.setAttribute(STUDY_DATE, convertDate(studyStructure.getStudyDate()));
      study.setAttribute(STUDY_TIME, studyStructure.getStudyTime());
      study.setAttribute(STUDY_DESCRIPTION, studyStructure.getStudyDescription());
      study.setAttribute(ACCESSION_NUMBER, studyStructure.getAccessionNumber());
      study.setAttribute(STUDY_RECEIVED_DATE, studyStructure.getStudyReceivedDate());
      study.setAttribute(MODALITIES_IN_STUDY, studyStructure.getModalitiesInStudy());
      // Modalities-in-study is stored under both MODALITIES_IN_STUDY and MODALITY, while
      // collectStudy sets only MODALITY.
      study.setAttribute(MODALITY, studyStructure.getModalitiesInStudy());
      study.setAttribute(STUDY_ID, studyStructure.getStudyId());

      study.setAttribute(PATIENT_ID, studyStructure.getPatientId());
      study.setAttribute(PATIENT_NAME, studyStructure.getPatientName());
      study.setAttribute(PATIENT_BIRTH_DATE, convertDate(studyStructure.getPatientBirthDate()));

      // Only the study list carries the source AE title; collectStudy does not set it.
      study.setAttribute(SOURCE_AE_TITLE, studyStructure.getSourceAETitle());

      studiesList.add(study);
      return studiesList;
    } catch (Exception e) {
      throw new AmazonS3PluginException("Failed to get study list.", e);
    }
  }

  /**
   * A bad UID is rejected before any network call. The Optional is never empty, because every
   * failure throws instead of returning empty.
   */
  public Optional<Study> getStudy(String studyUid) {
    if (DataUtil.isBadUid(studyUid)) {
      LOG.error("Invalid study UID: {}", studyUid);
      throw new AmazonS3PluginException("Invalid study UID");
    }
    Instant start = Instant.now();
    Optional<Study> result = Optional.of(collectStudy(getStudyStructure(studyUid)));
    LOG.debug("Collect study structure. Duration: {} ms", ChronoUnit.MILLIS.between(start, Instant.now()));
    return result;
  }

  /**
   * Wraps checked I/O and URI errors and any validation failure alike. The duration is logged only
   * when the call succeeds.
   */
  private StudyStructureResponse getStudyStructure(String studyUid) {
    Instant start = Instant.now();
    try {
      StudyStructureResponse studyStructure = studyStructureClient.getStudyStructure(studyUid);
      ValidationUtil.validate(studyStructure);
      LOG.debug("Get study structure. Duration: {} ms", ChronoUnit.MILLIS.between(start, Instant.now()));
      return studyStructure;
    } catch (Exception e) {
      throw new AmazonS3PluginException("Failed to get study structure.", e);
    }
  }

  private Study collectStudy(StudyStructureResponse studyStructure) {
    Study study = new Study(studyStructure.getStudyInstanceUid());
    study.setAttribute(STUDY_DATE, convertDate(studyStructure.getStudyDate()));
    study.setAttribute(STUDY_TIME, studyStructure.getStudyTime());
    study.setAttribute(STUDY_DESCRIPTION, studyStructure.getStudyDescription());
    study.setAttribute(ACCESSION_NUMBER, studyStructure.getAccessionNumber());
    study.setAttribute(STUDY_RECEIVED_DATE, studyStructure.getStudyReceivedDate());
    study.setAttribute(MODALITY, studyStructure.getModalitiesInStudy());
    study.setAttribute(STUDY_ID, studyStructure.getStudyId());

    study.setAttribute(PATIENT_ID, studyStructure.getPatientId());
    study.setAttribute(PATIENT_NAME, studyStructure.getPatientName());
    study.setAttribute(PATIENT_BIRTH_DATE, convertDate(studyStructure.getPatientBirthDate()));
    // Building the series also registers every image URL, so each getStudy call refreshes the
    // mapping table as a side effect.
    collectSeries(study, studyStructure.getSops());

    return study;
  }

  private void collectSeries(Study study, List<StudyStructureResponse.Sops> sops) {
    // LinkedHashMap keeps series in the order they first appear in the sorted stream. For SOPs (A,
    // series 2, instance 1), (B, series 1, instance 5) and (A, series 2, instance 0), the result
    // is series B first, then A with its images in instance order 0, 1.
    Map<String, Series> series = new LinkedHashMap<>();
    sops.stream()
            .sorted(Comparator.comparing(StudyStructureResponse.Sops::getSeriesNumber)
                    .thenComparing(StudyStructureResponse.Sops::getInstanceNumber))
            .forEach(sop -> {
              String key = sop.getSeriesInstanceUid();

              // Grouping uses only the series UID. Modality and description come from the first
              // SOP of each series in sorted order; later SOPs do not change them.
              if (series.containsKey(key)) {
                collectInstances(series.get(key), sop, study.getUid());
              } else {
                Series seriesItem = new Series(sop.getSeriesInstanceUid());
                seriesItem.setAttribute(MODALITY, sop.getModality());
                seriesItem.setAttribute(SERIES_DESCRIPTION, sop.getSeriesDescription());
                collectInstances(seriesItem, sop, study.getUid());
                series.put(key, seriesItem);
              }

            });

    // Series are attached to the study only after all SOPs have been grouped.
    series.values().forEach(study::addSeries);
  }

  private void collectInstances(Series series, StudyStructureResponse.Sops sop, String studyUid) {
    Image image = new Image(sop.getSopInstanceUid());
    image.setAttribute(SOP_CLASS_UID, sop.getSopClassUid());
    image.setAttribute(TRANSFER_SYNTAX_UID, sop.getTransferSyntaxUid());
    image.setAttribute(NUMBER_OF_FRAMES, sop.getNumberOfFrames());

    // The URL is keyed by the study's own UID and the series UID, not by fields re-read from the
    // SOP.
    MappingUtil.add(studyUid, series.getUid(), sop.getSopInstanceUid(), sop.getDicomUrl());

    series.addImage(image);
  }

  /**
   * Maps every SOP's URL without building the model or sorting, since only the table is filled.
   * DicomService calls this while holding its lock.
   */
  public void mapUrlsOfInstances(String studyUid) {
    Instant start = Instant.now();
    getStudyStructure(studyUid).getSops().forEach(
            item -> MappingUtil.add(studyUid, item.getSeriesInstanceUid(), item.getSopInstanceUid(), item.getDicomUrl())
    );
    LOG.debug("Urls of instances mapped for study {}. Duration {} ms", studyUid,
            ChronoUnit.MILLIS.between(start, Instant.now()));
  }

}
