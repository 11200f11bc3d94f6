/*
 * Contract for study-list searches: it exposes the two builders, produces the query text and binds
 * its parameters.
 */
package com.ellerel.pacs.gateway.plugin.pacsone.builder.search.studies;

import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.pacsone.PluginExtraParameters;
import com.ellerel.pacs.gateway.plugin.pacsone.builder.fields.FieldBuilder;
import com.ellerel.pacs.gateway.plugin.pacsone.builder.filter.FilterBuilder;

import java.util.Map;
import java.util.Set;

import org.hibernate.query.Query;

public interface SearchStudiesBuilderInterface {
    FilterBuilder getFilterBuilder();

    FieldBuilder getFieldBuilder();

    /**
     * Both implementations shown return an empty string when the filter builder reports a filter
     * tag it cannot handle.
     */
    String studiesSearch(Map<Tags, Object> filters, Set<Tags> fields, PluginExtraParameters extraParameters);

    /**
     * Binds the parameters collected while the query text was built.
     */
    void setParameters(Query<?> requestQuery);
}
