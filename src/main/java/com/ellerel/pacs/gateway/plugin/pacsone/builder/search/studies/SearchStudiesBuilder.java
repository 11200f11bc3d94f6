/*
 * Picks the optimised or regular study-list builder once, from the configuration, and forwards
 * every interface call to that one delegate.
 */
package com.ellerel.pacs.gateway.plugin.pacsone.builder.search.studies;

import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.pacsone.PluginConfiguration;
import com.ellerel.pacs.gateway.plugin.pacsone.PluginExtraParameters;
import com.ellerel.pacs.gateway.plugin.pacsone.builder.fields.FieldBuilder;
import com.ellerel.pacs.gateway.plugin.pacsone.builder.filter.FilterBuilder;

import java.util.Map;
import java.util.Set;

import org.hibernate.query.Query;

public class SearchStudiesBuilder implements SearchStudiesBuilderInterface {
    private final SearchStudiesBuilderInterface builder;

    public SearchStudiesBuilder(PluginConfiguration cfg) {
        // The delegate is final, so a later change to isOptimized on the configuration does not
        // switch implementations.
        if (cfg.isOptimized())
            builder = new SearchStudiesBuilderOptimised(cfg);
        else
            builder = new SearchStudiesBuilderRegular(cfg);
    }

    @Override
    public FilterBuilder getFilterBuilder() {
        return builder.getFilterBuilder();
    }

    @Override
    public FieldBuilder getFieldBuilder() {
        return builder.getFieldBuilder();
    }

    @Override
    public String studiesSearch(Map<Tags, Object> filters, Set<Tags> fields, PluginExtraParameters extraParameters) {
        return builder.studiesSearch(filters, fields, extraParameters);
    }

    @Override
    public void setParameters(Query<?> requestQuery) {
        // Forwarded to the same delegate that built the query text, so the bound parameters match
        // that text.
        builder.setParameters(requestQuery);
    }
}
