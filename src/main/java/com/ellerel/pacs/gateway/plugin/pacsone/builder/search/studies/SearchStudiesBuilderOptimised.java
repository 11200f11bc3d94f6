/*
 * Builds the study-list query for the optimised configuration. Requested filters go to the filter
 * builder and requested fields to the field builder. The two are then combined into SELECT, a FROM
 * holding the optional AE-assigned-user entity, the study entity and the needed joins, an optional
 * WHERE, and a date/time ORDER BY with no GROUP BY. Parameter values stay in the filter builder,
 * so the inherited setParameters must be called on the query made from the returned string.
 */
package com.ellerel.pacs.gateway.plugin.pacsone.builder.search.studies;

import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.pacsone.PluginConfiguration;
import com.ellerel.pacs.gateway.plugin.pacsone.PluginExtraParameters;
import com.ellerel.pacs.gateway.plugin.pacsone.builder.fields.FieldBuilder;
import com.ellerel.pacs.gateway.plugin.pacsone.builder.filter.FilterBuilder;
import com.ellerel.pacs.gateway.plugin.pacsone.builder.search.SearchBuilder;
import com.ellerel.pacs.gateway.plugin.pacsone.utilities.HibernateUtil;

import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SearchStudiesBuilderOptimised extends SearchBuilder implements SearchStudiesBuilderInterface {
    private static final Logger LOG = LoggerFactory.getLogger(SearchStudiesBuilderOptimised.class);

    public SearchStudiesBuilderOptimised(PluginConfiguration cfg) {
        super(cfg);
    }

    @Override
    public String studiesSearch(Map<Tags, Object> filters, Set<Tags> fields, PluginExtraParameters extraParameters) {
        FilterBuilder filterBuilder = getFilterBuilder().setFilterTags(filters);
        // An empty string tells the caller no query could be formed for these filters.
        if (filterBuilder.hasNotImplemented()) return "";

        // Form filtering part of the query
        filterBuilder.addExtraParameters(extraParameters);

        // Both chains run before the string is assembled, because addJoins and addAeAssignedByUser
        // read the need flags the builders hold.
        filterBuilder
            .setTransferSyntax()
            .setStudyInstanceUid()
            .setStudyId()
            .setSourceAETitle()
            .setSOPInstanceUid()
            .setSeriesInstanceUid()
            .setModality()
            .setAccessionNumber()
            .setPatientId()
            .setDate()
            .setPatientName()
            .setStudyDescription()
            .setSeriesDescription();

        // Form fields part of the query
        FieldBuilder fieldBuilder = getFieldBuilder();
        fieldBuilder
            .setFieldTags(fields)
            .addStudyUID()
            .addStudyDate()
            .addStudyTime()
            .addStudyDescription()
            .addPatientName()
            .addPatientId()
            .addPatientBirthDate()
            .addAccessionNumber()
            .addReceived()
            .addSourceAE()
            .addStudyId()
            .addModality()
            .addReferringPhysician()
            .noticeNotImplemented();
        // For example: "SELECT a, b FROM AeAssignedUserEntity AS aeAssignedUser,<study entity> AS
        // study LEFT JOIN ...", with the optional parts dropped when not needed.
        String sql = "SELECT " + String.join(", ", fieldBuilder.getSelectFields())
                + " FROM " + addAeAssignedByUser()
                + HibernateUtil.getStudyEntity(getConfig().getUrl()) + " AS study "
                + addJoins();
        String where = filterBuilder.build();
        // WHERE is written only when the filter produced a condition. The literal carries its own
        // leading space.
        if (!where.isEmpty()) sql += " WHERE " + where;
        // Newest studies come first, and the time breaks ties within the same date.
        sql += " ORDER BY study.studyDate DESC, study.studyTime DESC";
        // Values are logged apart from the text because they are bound by name, not inlined.
        LOG.debug("Search studies sql {} parameters {}", sql, filterBuilder.getParameters());
        return sql;
    }
}
