/*
 * Builds study records from filesystem folders for one storage. findStudies reads a folder through
 * FolderService, turns the returned map into a single Study with an encrypted id, and has
 * ContentService cache the folder's contents against the call's extra parameters. findStudy by uid
 * loads folder data through ContentService and lists each content item as a series. Query searches
 * throw SearchApiException on failure, while the uid lookup returns empty.
 */
package com.ellerel.pacs.gateway.plugin.filesystem.non.dicom.impl;

import com.ellerel.gateway.sdk.common.SearchAPI;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.common.model.Series;
import com.ellerel.gateway.sdk.common.model.Study;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.filesystem.non.dicom.PluginConfiguration;
import com.ellerel.pacs.gateway.plugin.filesystem.non.dicom.exception.SearchApiException;
import com.ellerel.pacs.gateway.plugin.filesystem.non.dicom.utils.ContentService;
import com.ellerel.pacs.gateway.plugin.filesystem.non.dicom.utils.FolderService;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SearchApiImplV1 implements SearchAPI {

  private static final Logger log = LoggerFactory.getLogger(SearchApiImplV1.class);

  final PluginConfiguration configuration;
  final ContentService contentService;
  FolderService patientContentSearch;

  public SearchApiImplV1(PluginConfiguration configuration) {
    this.configuration = configuration;
    contentService = new ContentService(configuration);
    patientContentSearch = new FolderService(configuration);
  }

  @Override
  public Collection<Study> findStudies(Query query, ExtraParameters extraParameters) {
    List<Study> ret = new ArrayList<>();
    try {
      // The path-to-study filter value is used as a folder path. A missing value or one that is
      // not a String fails inside the try block and becomes SearchApiException.
      String folder = (String) query.getFilters().get(Tags.PATH_TO_STUDY.getTag());

      Map<String, Object> searchResult = patientContentSearch.getFolders(Paths.get(folder));
      // The study uid is the folder's uid passed through makeEncryptedId, so callers see the
      // encrypted form, not the raw uid.
      Study study = new Study(contentService.makeEncryptedId((String) searchResult.get("uid")));
      study.setAttribute(Tags.PATIENT_ID, searchResult.get("patientId"));
      study.setAttribute(Tags.PATIENT_NAME, searchResult.get("patientName"));
      // Modality is always nonDicom for these records, and the source AE title is set to null.
      study.setAttribute(Tags.MODALITY, "nonDicom");
      study.setAttribute(Tags.STUDY_DESCRIPTION, searchResult.get("description"));
      study.setAttribute(Tags.STUDY_DATE, searchResult.get("date"));
      study.setAttribute(Tags.STUDY_TIME, searchResult.get("time"));
      study.setAttribute(Tags.SENSITIVE, searchResult.get("sensitive"));
      study.setAttribute(Tags.RESTRICTED, searchResult.get("restricted"));
      study.setAttribute(Tags.SOURCE_AE_TITLE, null);
      study.setAttribute(Tags.PATIENT_BIRTH_DATE, searchResult.get("dob"));
      study.setAttribute(Tags.PATIENT_SEX, searchResult.get("gender"));
      // Contents are cached only after every attribute is set, and the study is added only if
      // caching succeeds. The result therefore holds exactly one study, or the call throws.
      contentService.cacheContent(study, (List) searchResult.get("contents"), extraParameters);

      ret.add(study);
    } catch (Exception e) {
      throw new SearchApiException(e.getMessage(), e);
    }
    return ret;
  }

  @Override
  public Optional<Study> findStudy(Query query, ExtraParameters extraParameters) {
    // Reuses findStudies, so failures here also throw SearchApiException. Because that list holds
    // exactly one study, the result is that study.
    return findStudies(query, extraParameters)
        .stream()
        .findFirst();

  }

  @Override
  public Optional<Study> findStudy(String uid, Collection<Integer> fields, ExtraParameters extraParameters) {
    try {
      // Folder data comes from ContentService.loadFolder using the uid and extra parameters; the
      // filesystem is not scanned again with FolderService.
      ContentService.Folder folder = contentService.loadFolder(uid, extraParameters);

      Study study = new Study(uid);
      study.setAttribute(Tags.PATIENT_ID, folder.getPatientId());
      study.setAttribute(Tags.PATIENT_NAME, folder.getPatientName());
      study.setAttribute(Tags.MODALITY, "nonDicom");
      study.setAttribute(Tags.STUDY_DESCRIPTION, folder.getDescription());
      study.setAttribute(Tags.STUDY_DATE, folder.getDate());
      study.setAttribute(Tags.STUDY_TIME, folder.getTime());
      study.setAttribute(Tags.SENSITIVE, folder.isSensitive());
      study.setAttribute(Tags.RESTRICTED, folder.isRestricted());
      study.setAttribute(Tags.PATIENT_BIRTH_DATE, folder.getDob());
      study.setAttribute(Tags.PATIENT_SEX, folder.getGender());

      // Each content item becomes one series whose uid is the content uid, tagged with its content
      // type. A folder with no contents gives a study with no series.
      for (ContentService.Content content : folder.getContents()) {
        Series series = new Series(content.getContentUid());
        series.setAttribute(Tags.CONTENT_TYPE, content.getContentType());
        study.addSeries(series);
      }

      return Optional.of(study);

    } catch (Exception e) {
      // Any failure is logged at error level and returned as an empty Optional, unlike
      // findStudies, which throws.
      log.error(e.getMessage(), e);
      return Optional.empty();
    }
  }

}
