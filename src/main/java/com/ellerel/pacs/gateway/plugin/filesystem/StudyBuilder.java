/*
 * Copies a parsed Study into a new Study that holds only the requested tags, walking the study,
 * series and image levels. The constructor sorts the requested tags into the three levels using
 * fixed lists of supported tags, and it drops any other tag with a debug log. buildFrom then
 * copies the UID of each object and the attributes of its level. Series are included only when
 * SERIES_INSTANCE_UID is requested, and images only when SOP_INSTANCE_UID is also requested.
 */
package com.ellerel.pacs.gateway.plugin.filesystem;

import com.ellerel.gateway.sdk.common.SearchAPI;
import com.ellerel.gateway.sdk.common.model.Image;
import com.ellerel.gateway.sdk.common.model.Series;
import com.ellerel.gateway.sdk.common.model.Study;
import com.ellerel.gateway.sdk.common.model.Tags;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StudyBuilder {
    private static final Logger log = LoggerFactory.getLogger(StudyBuilder.class);

    /**
     * Listed among the image-level tags. Its number matches the acquisition number that the series
     * comparator sorts by.
     */
    public static final Tags ACQUISITION_NUMBER = SearchAPI.Query.findOrNewTag(0x200012);

    /**
     * MODALITY appears in both the study list and the series list, so requesting it fills it at
     * both levels.
     */
    private static final Set<Tags> knownStudyLevelTags = new HashSet<>(Arrays.asList(
            Tags.STUDY_INSTANCE_UID, Tags.STUDY_DATE, Tags.STUDY_TIME, Tags.STUDY_DESCRIPTION, Tags.STUDY_ID,
            Tags.ACCESSION_NUMBER, Tags.SOURCE_AE_TITLE, Tags.STUDY_RECEIVED_DATE, Tags.PATIENT_NAME,
            Tags.PATIENT_ID, Tags.PATIENT_BIRTH_DATE, Tags.PATIENT_SEX, Tags.MODALITY
    ));
    private static final Set<Tags> knownSeriesLevelTags = new HashSet<>(Arrays.asList(
            Tags.SERIES_INSTANCE_UID, Tags.SERIES_DESCRIPTION, Tags.MODALITY, Tags.SERIES_NUMBER));
    private static final Set<Tags> knownImageLevelTags = new HashSet<>(Arrays.asList(
            Tags.SOP_INSTANCE_UID, Tags.SOP_CLASS_UID, Tags.NUMBER_OF_FRAMES, Tags.BITS_STORED,
            Tags.TRANSFER_SYNTAX_UID, Tags.INSTANCE_NUMBER, ACQUISITION_NUMBER
    ));

    private final Set<Tags> studyLevelTags;
    private final Set<Tags> seriesLevelTags;
    private final Set<Tags> imageLevelTags;

    StudyBuilder(Collection<Tags> allTags) {
        this.studyLevelTags = allTags.stream().filter(knownStudyLevelTags::contains).collect(Collectors.toSet());
        this.seriesLevelTags = allTags.stream().filter(knownSeriesLevelTags::contains).collect(Collectors.toSet());
        this.imageLevelTags = allTags.stream().filter(knownImageLevelTags::contains).collect(Collectors.toSet());

        // Tags outside all three lists are only logged and never reach the result.
        Set<Tags> unknownTags = allTags.stream()
            .filter(item -> !knownStudyLevelTags.contains(item)
                && !knownSeriesLevelTags.contains(item)
                && !knownImageLevelTags.contains(item))
            .collect(Collectors.toSet());

        if (!unknownTags.isEmpty()) {
            log.debug("Unsupported field(s): {}", unknownTags);
        }
    }

    Study buildFrom(Study entity) {
        Study result = getMappedStudy(entity);

        // Example: fields {STUDY_DATE, SOP_INSTANCE_UID} give a study with its UID and date but no
        // series, because the image level is reached only through series.
        if (seriesLevelTags.contains(Tags.SERIES_INSTANCE_UID)) {
            entity.getSeries().forEach(seriesEntity -> {
                Series series = getMappedSeries(seriesEntity);

                if (imageLevelTags.contains(Tags.SOP_INSTANCE_UID)) {
                    seriesEntity.getImages().forEach(imageEntity -> series.addImage(getMappedImage(imageEntity)));
                }

                result.addSeries(series);
            });
        }

        return result;
    }

    private Study getMappedStudy(Study entity) {
        // The UID comes from the constructor, so it is present even when no tags were requested.
        Study result = new Study(entity.getUid());

        studyLevelTags.forEach(item -> result.setAttribute(item, entity.getAttribute(item)));

        return result;
    }

    private Series getMappedSeries(Series entity) {
        Series result = new Series(entity.getUid());

        seriesLevelTags.forEach(item -> result.setAttribute(item, entity.getAttribute(item)));

        return result;
    }

    private Image getMappedImage(Image entity) {
        Image result = new Image(entity.getUid());

        imageLevelTags.forEach(item -> result.setAttribute(item, entity.getAttribute(item)));

        return result;
    }
}
