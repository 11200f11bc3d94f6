/*
 * Answers study searches for one configuration through a StudyStructureService bound to the
 * configured service URL. findStudies passes the query's filters, keyed by integer DICOM tag,
 * straight to the service. Both findStudy variants reduce their input to a study UID and call
 * getStudy.
 */
package com.ellerel.pacs.gateway.plugin.amazon.s3;

import com.ellerel.gateway.sdk.common.SearchAPI;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.common.model.Study;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.amazon.s3.structure.StudyStructureClient;
import com.ellerel.pacs.gateway.plugin.amazon.s3.structure.StudyStructureService;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Optional;

public class Search implements SearchAPI {

    private final StudyStructureService studyStructureService;

    public Search(PluginConfiguration pluginConfiguration) {
        this.studyStructureService = new StudyStructureService(new StudyStructureClient(pluginConfiguration.getStudyStructureServiceUrl()));
    }

    @Override
    public Collection<Study> findStudies(SearchAPI.Query query, ExtraParameters extraParameters) {
        // A null query becomes an empty filter map instead of failing.
        Map<Integer, Object> filters = query == null ? Collections.emptyMap() : query.getFilters();
        return studyStructureService.getStudyList(filters);
    }

    @Override
    public Optional<Study> findStudy(SearchAPI.Query query, ExtraParameters extraParameters) {
        // Unlike findStudies, a null query throws NullPointerException here. With no Study
        // Instance UID filter, an empty UID is passed on.
        return findStudy(query.getFilters().getOrDefault(Tags.STUDY_INSTANCE_UID.getTag(), "").toString());
    }

    @Override
    public Optional<Study> findStudy(String uid, Collection<Integer> fields, ExtraParameters extraParameters) {
        // The requested fields are ignored; the full study from the service is returned.
        return findStudy(uid);
    }

    public Optional<Study> findStudy(String uid) {
        return studyStructureService.getStudy(uid);
    }

}
