/*
 * Contract for single-study lookups: the study's detail query, its series query, and binding of
 * their collected parameters.
 */
package com.ellerel.pacs.gateway.plugin.pacsone.builder.search.study;

import com.ellerel.gateway.sdk.common.model.Tags;

import java.util.Collection;

import org.hibernate.query.Query;

public interface SearchStudyBuilderInterface {
    String studySearch(String studyUid, Collection<Tags> fields);

    String seriesSearch(String studyUid);

    void setParameters(Query<?> requestQuery);
}
