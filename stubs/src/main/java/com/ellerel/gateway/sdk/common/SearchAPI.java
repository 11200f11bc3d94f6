/*
 * Stand-in for the PACS gateway host's plugin SDK (not served anywhere), written from its callers in the plugins.
 */
package com.ellerel.gateway.sdk.common;

import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.common.model.Study;
import com.ellerel.gateway.sdk.common.model.Tags;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public interface SearchAPI {

    Collection<Study> findStudies(Query query, ExtraParameters extraParameters);

    Optional<Study> findStudy(Query query, ExtraParameters extraParameters);

    Optional<Study> findStudy(String studyUid, Collection<Integer> fields, ExtraParameters extraParameters);

    /**
     * A search built by the host: filters and wanted fields keyed by tag number.
     */
    class Query {
        private static final Map<Integer, Tags> OTHER_TAGS = new ConcurrentHashMap<>();

        private final Map<Integer, Object> filters;
        private final Collection<Integer> fields;

        public Query(Map<Integer, Object> filters, Collection<Integer> fields) {
            this.filters = filters;
            this.fields = fields;
        }

        public Map<Integer, Object> getFilters() {
            return filters;
        }

        public Collection<Integer> getFields() {
            return fields;
        }

        public Map<Tags, Object> getTagsFilters() {
            Map<Tags, Object> ret = new LinkedHashMap<>();
            filters.forEach((tag, value) -> ret.put(findOrNewTag(tag), value));
            return ret;
        }

        public Set<Tags> getTagsFields() {
            return mapTagsFields(fields);
        }

        public static Set<Tags> mapTagsFields(Collection<Integer> fields) {
            Set<Tags> ret = new LinkedHashSet<>();
            if (fields != null) {
                fields.forEach(tag -> ret.add(findOrNewTag(tag)));
            }
            return ret;
        }

        /** The predefined constant for a tag number, or one shared instance per other number. */
        public static Tags findOrNewTag(int tag) {
            Tags defined = Tags.getTagsByTag(tag);
            return defined != null ? defined : OTHER_TAGS.computeIfAbsent(tag, t -> new Tags(t));
        }
    }
}
