/*
 * Fetches a study's instance metadata from the server and assembles it into a Study holding Series
 * holding Image objects. findStudy validates the UID, maps the requested fields to tag specs and
 * sends one request. It then sorts the returned instances by series and instance number and passes
 * them to formatStudyFromImages. Study and series attributes come from the first instance seen for
 * each, and repeated image UIDs are handled per the configured AllowDuplicatesMode. The request
 * builder and configuration are shared across calls, while each call builds its own maps.
 */
package com.ellerel.pacs.gateway.plugin.dicomweb;

import com.ellerel.gateway.sdk.common.SearchAPI;
import com.ellerel.gateway.sdk.common.model.Image;
import com.ellerel.gateway.sdk.common.model.PacsGatewayException;
import com.ellerel.gateway.sdk.common.model.Series;
import com.ellerel.gateway.sdk.common.model.Study;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.dicomweb.attribute.AttributeResolver;
import com.ellerel.pacs.gateway.plugin.dicomweb.attribute.Level;
import com.ellerel.pacs.gateway.plugin.dicomweb.attribute.TagsSpec;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.Request;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.RequestBuilder;
import com.ellerel.pacs.gateway.plugin.dicomweb.utils.AttributesUtils;
import com.ellerel.pacs.gateway.plugin.dicomweb.utils.CommonUtils;

import java.time.Duration;
import java.time.Instant;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class Wado {
    public static final String ACTION = "/studies/{study}/metadata";

    private static final Logger LOG = LoggerFactory.getLogger(Wado.class);
    private final RequestBuilder requestBuilder;
    /**
     * When true, instances whose SOP class matches in moveSecondaryCaptureToEnd are sorted after
     * the other series.
     */
    private final boolean sCSeriesLowerPriority;
    private final PluginConfiguration.AllowDuplicatesMode allowDuplicates;
    private final PluginConfiguration configuration;

    Wado(
        RequestBuilder requestBuilder,
        PluginConfiguration configuration) {
        this.requestBuilder = requestBuilder;
        this.configuration = configuration;
        this.sCSeriesLowerPriority = configuration.getSCSeriesLowerPriority();
        this.allowDuplicates = configuration.getAllowDuplicateObject();
    }

    Optional<Study> findStudy(String uid, Collection<Integer> fields) {
        final Set<Tags> fieldTags = SearchAPI.Query.mapTagsFields(fields);
        final Instant startTime = Instant.now();
        if (LOG.isDebugEnabled()) {
            LOG.debug("findStudy started for storageId={}, studyUid={}, fields={}",
                CommonUtils.getDump(configuration.getId()), uid, fieldTags);
        }
        // An invalid UID is logged and rejected before any request is built.
        if (CommonUtils.isBadUid(uid)) {
            if (LOG.isErrorEnabled()) {
                LOG.error("Invalid studyUid {} for storageId={}, fields={}", CommonUtils.getDump(uid),
                    CommonUtils.getDump(configuration.getId()), fieldTags);
            }
            throw new DicomWebPluginException("Invalid study UID");
        }
        final Map<Tags, TagsSpec> fieldMapping = AttributeResolver.fieldTagsToSpec(fieldTags, configuration);
        // include the basic tags to know which object has what UIDs
        fieldMapping.computeIfAbsent(Tags.STUDY_INSTANCE_UID, k -> AttributeResolver.DEFINED_TAGS.get(k));
        // Entries already produced from the requested fields win; the default definitions are
        // added only where the key is missing.
        fieldMapping.computeIfAbsent(Tags.SERIES_INSTANCE_UID, k -> AttributeResolver.DEFINED_TAGS.get(k));
        fieldMapping.computeIfAbsent(Tags.SOP_INSTANCE_UID, k -> AttributeResolver.DEFINED_TAGS.get(k));
        try (final Request request = requestBuilder.buildRequest(uid, "", "", "")) {
            final List<LinkedHashMap<String, AttributeElement>> instances = request.getSuccessResponse(
                Request.DICOM_ATTRIBUTES_LIST);
            // A null response and a list that yields no study both end in Optional.empty. An empty
            // list makes formatStudyFromImages return null, because its loop never creates a
            // study. The finish debug log is written only when a response list arrived.
            if (instances != null) {
                final Study study = formatStudyFromImages(uid, sortInstances(instances, fieldMapping),
                    fieldMapping);
                if (LOG.isDebugEnabled()) {
                    LOG.debug("findStudy finished for storageId={}, studyUid={}, done in {} ms",
                        CommonUtils.getDump(configuration.getId()), uid,
                        Duration.between(startTime, Instant.now()).toMillis());
                }
                if (study != null) {
                    return Optional.of(study);
                }
            }
        }
        return Optional.empty();
    }

    private List<LinkedHashMap<String, AttributeElement>> sortInstances(
        List<LinkedHashMap<String, AttributeElement>> instances, Map<Tags, TagsSpec> fieldMapping) {
        // Sorting compares the raw attribute maps by their tag hex keys, first by series number
        // and then by instance number.
        final String seriesNumberTag = AttributeResolver.getTagHexString(fieldMapping, Tags.SERIES_NUMBER);
        final String instanceNumberTag = AttributeResolver.getTagHexString(fieldMapping, Tags.INSTANCE_NUMBER);
        final String sopClassTag = AttributeResolver.getTagHexString(fieldMapping, Tags.SOP_CLASS_UID);

        // With the flag set, the series-number key of matching instances is raised by 10000.
        // Series 3 of that class then sorts as 10003, after any unraised series numbered below
        // that, and ties still break on instance number.
        if (sCSeriesLowerPriority) {
            return instances.stream()
                .sorted(Comparator.comparing(
                    (LinkedHashMap<String, AttributeElement> image) -> AttributesUtils.getElementValueAsInteger(
                        moveSecondaryCaptureToEnd(new LinkedHashMap<>(image), seriesNumberTag, sopClassTag),
                        seriesNumberTag)).thenComparing(
                    image -> AttributesUtils.getElementValueAsInteger(image, instanceNumberTag)))
                .toList();
        } else {
            return instances.stream().sorted(Comparator.comparing(
                (LinkedHashMap<String, AttributeElement> image) -> AttributesUtils.getElementValueAsInteger(image,
                    seriesNumberTag)).thenComparing(
                image -> AttributesUtils.getElementValueAsInteger(image, instanceNumberTag))).toList();
        }
    }

    /**
     * Works on the shallow copy the comparator makes, so the raised series number only affects the
     * sort key and never reaches the instance maps used to build the study. It matches the exact
     * SOP class UID or any UID that extends it with a further dotted component.
     */
    private LinkedHashMap<String, AttributeElement> moveSecondaryCaptureToEnd(
        LinkedHashMap<String, AttributeElement> image, String seriesNumberTag, String sopClassTag) {

        String sopClass = AttributesUtils.getElementValueAsString(image, sopClassTag);
        if (sopClass.equals("1.2.840.10008.5.1.4.1.1.7") || sopClass.startsWith(
            "1.2.840.10008.5.1.4.1.1.7.")) {
            Integer seriesNo = AttributesUtils.getElementValueAsInteger(image, seriesNumberTag);
            // Written back in the same single-value list form that the integer getter is then
            // given by the comparator.
            String newValue = String.format("%d", seriesNo + 10_000);
            image.put(seriesNumberTag, new AttributeElement(Collections.singletonList(newValue)));
        }
        return image;
    }

    /**
     * On a repeated image UID, KEEP ignores the newcomer. REPLACE clears the stored image's
     * attributes and copies the new ones in, keeping the original Image object. Any other mode
     * falls through to addImage, whose PacsGatewayException is logged with the study UID and
     * rethrown.
     */
    private void addImageToSeries(Image image, Series series, String studyUidForLogs) {
        if (series.hasImage(image.getUid())) {
            if (this.allowDuplicates == PluginConfiguration.AllowDuplicatesMode.KEEP) {
                LOG.debug("Duplicate image {} found in series {}, study {}, keeping attributes",
                    image.getUid(), series.getUid(), studyUidForLogs);
                return;
            } else if (this.allowDuplicates == PluginConfiguration.AllowDuplicatesMode.REPLACE) {
                LOG.debug("Duplicate image {} found in series {}, study {}, replacing attributes",
                    image.getUid(), series.getUid(), studyUidForLogs);
                final Image existingImage = series.getImage(image.getUid());
                existingImage.getAttributes().clear();
                image.getAttributes().forEach(existingImage::setAttribute);
                return;
            }
        }
        try {
            series.addImage(image);
        } catch (PacsGatewayException e) {
            String message = e.getMessage();
            LOG.error("Can't add object {} to series {}, study {} ({})", image.getUid(), series.getUid(),
                studyUidForLogs, message);
            throw e;
        }
    }

    private Study formatStudyFromImages(String uid, List<LinkedHashMap<String, AttributeElement>> dataset,
        Map<Tags, TagsSpec> fieldMapping) {
        Study study = null;

        // The mapping is split by level so each object receives only attributes of its own level.
        Map<Tags, TagsSpec> studyMappings = AttributeResolver.getTagsByLevel(Level.STUDY, fieldMapping);
        Map<Tags, TagsSpec> seriesMappings = AttributeResolver.getTagsByLevel(Level.SERIES,
            fieldMapping);
        Map<Tags, TagsSpec> imageMappings = AttributeResolver.getTagsByLevel(Level.IMAGE, fieldMapping);

        // UID keys are looked up in the level maps; findStudy added the basic UID tags to the
        // mapping beforehand.
        String seriesInstanceHex = AttributeResolver.getTagHexString(seriesMappings,
            Tags.SERIES_INSTANCE_UID);
        String imageInstanceHex = AttributeResolver.getTagHexString(imageMappings, Tags.SOP_INSTANCE_UID);

        for (Map<String, AttributeElement> attributes : dataset) {
            /* create study object if required */
            if (study == null) {
                // The study is built from the first sorted instance only; study-level values in
                // later instances are ignored.
                study = new Study(uid);
                AttributeResolver.resolveValues(study, attributes, studyMappings, configuration);

                // always keep the requested Study UID, whatever the resolved metadata says
                study.setAttribute(Tags.STUDY_INSTANCE_UID, uid);
            }

            /* create image object */
            Image image = new Image(AttributesUtils.getElementValueAsString(attributes, imageInstanceHex));
            AttributeResolver.resolveValues(image, attributes, imageMappings, configuration);

            /* put the image into series */
            String seriesUid = AttributesUtils.getElementValueAsString(attributes, seriesInstanceHex);
            // Series attributes likewise come from the first instance of that series in sorted
            // order; later instances only add images.
            if (study.hasSeries(seriesUid)) {
                addImageToSeries(image, study.getSeries(seriesUid), uid);
            } else {
                /* create series object */
                Series series = new Series(seriesUid);
                AttributeResolver.resolveValues(series, attributes, seriesMappings, configuration);

                addImageToSeries(image, series, uid);
                study.addSeries(series);
            }
        }

        // When modality was requested, the study value is replaced by the distinct non-empty
        // series modalities in sorted order; for example, series MR, CT, MR give "CT, MR".
        if (study != null && fieldMapping.containsKey(Tags.MODALITY)) {
            Set<String> uniqueModalities = new TreeSet<>();
            study.getSeries().forEach((series) -> {
                String mod = series.getAttribute(Tags.MODALITY, String.class);
                if (!CommonUtils.isEmpty(mod)) {
                    uniqueModalities.add(mod);
                }
            });

            study.setAttribute(Tags.MODALITY, String.join(", ", uniqueModalities));
        }

        return study;
    }
}
