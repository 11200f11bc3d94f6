/*
 * Shared base for the search query builders. It holds the plugin configuration and one filter
 * builder and one field builder, both chosen in the constructor as optimised or regular and told
 * whether the database URL is PostgreSQL. Subclasses fill both builders, then call addJoins and
 * addAeAssignedByUser, which read the builders' need flags to assemble the FROM part. Because of
 * this, those two calls belong after the builders have been filled. setParameters then binds the
 * filter builder's collected named parameters onto the Hibernate query made from the finished
 * string.
 */
package com.ellerel.pacs.gateway.plugin.pacsone.builder.search;

import com.ellerel.pacs.gateway.plugin.pacsone.PluginConfiguration;
import com.ellerel.pacs.gateway.plugin.pacsone.builder.fields.FieldBuilder;
import com.ellerel.pacs.gateway.plugin.pacsone.builder.fields.FieldBuilderOptimised;
import com.ellerel.pacs.gateway.plugin.pacsone.builder.fields.FieldBuilderRegular;
import com.ellerel.pacs.gateway.plugin.pacsone.builder.filter.FilterBuilder;
import com.ellerel.pacs.gateway.plugin.pacsone.builder.filter.FilterBuilderOptimised;
import com.ellerel.pacs.gateway.plugin.pacsone.builder.filter.FilterBuilderRegular;
import com.ellerel.pacs.gateway.plugin.pacsone.utilities.HibernateUtil;

import java.util.Map;

import org.hibernate.query.Query;

public class SearchBuilder {
    /**
     * Ends in a space, so the condition text can be appended straight after it.
     */
    public static final String WHERE = "WHERE ";
    private final PluginConfiguration config;
    private final FilterBuilder filterBuilder;
    private final FieldBuilder fieldBuilder;

    public SearchBuilder(PluginConfiguration cfg) {
        config = cfg;
        // The same two builder instances serve every later call on this object, so any state they
        // keep carries over between calls unless a caller clears it.
        filterBuilder = getFilter(cfg);
        fieldBuilder = getField(cfg);
    }

    private FilterBuilder getFilter(PluginConfiguration cfg) {
        // The PostgreSQL check is derived from the connection URL and is computed separately here
        // and in getField.
        boolean isPostgreSql = HibernateUtil.isPostgreSql(cfg.getUrl());
        if (cfg.isOptimized())
            return new FilterBuilderOptimised(cfg, isPostgreSql);
        else
            return new FilterBuilderRegular(cfg, isPostgreSql);
    }

    private FieldBuilder getField(PluginConfiguration cfg) {
        boolean isPostgreSql = HibernateUtil.isPostgreSql(cfg.getUrl());
        if (cfg.isOptimized())
            return new FieldBuilderOptimised(cfg, isPostgreSql);
        else
            return new FieldBuilderRegular(cfg, isPostgreSql);
    }

    public String addJoins() {
        String sql = "";
        // A join is added when either builder asked for it. The patient entity name depends on the
        // URL. Each fragment ends in a space so further text can follow directly.
        if (filterBuilder.isNeedPatient() || fieldBuilder.isNeedPatient())
            sql += "LEFT JOIN " + HibernateUtil.getPatientEntity(filterBuilder.getConfig().getUrl()) + " AS patient on study.patientId=patient.patientId ";

        if (filterBuilder.isNeedSeries() || fieldBuilder.isNeedSeries())
            sql += "LEFT JOIN SeriesEntity AS series on series.studyUID=study.studyUID ";

        // This join's ON clause refers to the series alias, so it is appended after the series
        // join.
        if (filterBuilder.isNeedInstance() || fieldBuilder.isNeedInstance())
            sql += "LEFT JOIN InstanceEntity AS instance on instance.seriesUID=series.seriesInstanceUID ";
        return sql;
    }

    /**
     * The trailing comma leaves the study entity to follow directly in the FROM list. An empty
     * string adds nothing when the filter does not need it.
     */
    public String addAeAssignedByUser() {
        if (filterBuilder.isNeedAeAssignedUser())
            return "AeAssignedUserEntity AS aeAssignedUser,";
        return "";
    }

    /**
     * The filter builder fills its parameter map while building the WHERE text, so call this after
     * the search string has been built. Each entry is bound by its name.
     */
    public void setParameters(Query<?> requestQuery) {
        Map<String, Object> parameters = getFilterBuilder().getParameters();
        // No parameters, or no query, means nothing to bind.
        if (parameters.isEmpty() || null == requestQuery) return;

        for (Map.Entry<String, Object> item : parameters.entrySet()) {
            requestQuery.setParameter(item.getKey(), item.getValue());
        }
    }

    public PluginConfiguration getConfig() {
        return config;
    }

    public FilterBuilder getFilterBuilder() {
        return filterBuilder;
    }

    public FieldBuilder getFieldBuilder() {
        return fieldBuilder;
    }
}
