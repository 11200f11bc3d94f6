/*
 * Builds the query for one study's details and the query for the series of a study. Each method
 * clears the shared filter builder, and studySearch also clears the field builder, before filling
 * it, since those instances are reused across calls. The returned text holds named parameters that
 * the inherited setParameters binds from the filter builder.
 */
package com.ellerel.pacs.gateway.plugin.pacsone.builder.search.study;

import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.pacsone.PluginConfiguration;
import com.ellerel.pacs.gateway.plugin.pacsone.builder.fields.FieldBuilder;
import com.ellerel.pacs.gateway.plugin.pacsone.builder.filter.FilterBuilder;
import com.ellerel.pacs.gateway.plugin.pacsone.builder.search.SearchBuilder;
import com.ellerel.pacs.gateway.plugin.pacsone.utilities.HibernateUtil;

import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SearchStudyBuilder extends SearchBuilder implements SearchStudyBuilderInterface {
    private static final Logger LOG = LoggerFactory.getLogger(SearchStudyBuilder.class);

    public SearchStudyBuilder(PluginConfiguration cfg) {
        super(cfg);
    }

    @Override
    public String studySearch(String studyUid, Collection<Tags> fields) {
        FilterBuilder filterBuilder = getFilterBuilder();
        // Drops conditions and parameters left from any earlier call on this builder.
        filterBuilder.clear();
        filterBuilder.setStudyInstanceUid(studyUid);

        FieldBuilder fieldBuilder = getFieldBuilder();
        // The field builder is reused as well, so fields from an earlier study lookup are cleared
        // first.
        fieldBuilder.clear();
        fieldBuilder.setFieldTags(fields);
        // A fixed chain of field steps runs, narrowed by the requested tags set just above.
        fieldBuilder.addStudyUID().addStudyDate().addStudyTime().addStudyDescription()
                .addPatientName().addPatientId().addPatientBirthDate().addAccessionNumber()
                .addReceived().addSourceAE().addStudyId()
                .addMustReferringPhysician()
                .addReadingPhysician()
                .addPrivate();
        List<String> selectFields = fieldBuilder.getSelectFields();
        String sql = "SELECT " + String.join(", ", selectFields)
                + " FROM " + HibernateUtil.getStudyEntity(getConfig().getUrl()) + " AS study "
                + addJoins();
        // WHERE is added unconditionally because the study UID filter was set at the start of this
        // method.
        sql += WHERE + filterBuilder.build();
        LOG.debug("Search study sql {} parameters {}", sql, filterBuilder.getParameters());
        return sql;
    }

    @Override
    public String seriesSearch(String studyUid) {
        FilterBuilder filterBuilder = getFilterBuilder();
        filterBuilder.clear();
        filterBuilder.setSeriesStudyUid(studyUid);
        // Without a SELECT clause the query returns whole series entities for the study, lowest
        // series number first.
        String sql = "FROM SeriesEntity AS series " + WHERE + filterBuilder.build() + " ORDER BY seriesNumber ASC";
        // Values are logged apart from the text because they are bound by name, not inlined.
        LOG.debug("Search series sql {} parameters {}", sql, filterBuilder.getParameters());
        return sql;
    }
}
