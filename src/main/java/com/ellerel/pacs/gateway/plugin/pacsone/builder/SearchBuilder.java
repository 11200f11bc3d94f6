/*
 * Builds HQL query strings for three lookups: a filtered study list, a single study by UID, and
 * the series of a study. A FilterBuilder supplies the WHERE clause and its named parameters, and a
 * FieldBuilder supplies the SELECT and GROUP BY columns. Both helpers are reused, and every search
 * method clears them first, so the object only ever describes the last query it built. Run
 * setParameters on the Query created from a returned string before starting another search,
 * because the parameter map belongs to that last build.
 */
package com.ellerel.pacs.gateway.plugin.pacsone.builder;

import com.ellerel.pacs.gateway.plugin.pacsone.PluginConfiguration;
import com.ellerel.pacs.gateway.plugin.pacsone.PluginExtraParameters;
import com.ellerel.pacs.gateway.plugin.pacsone.utilities.HibernateUtil;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.hibernate.query.Query;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SearchBuilder {

    private static final Logger LOG = LoggerFactory.getLogger(SearchBuilder.class);
    private static final String WHERE = "WHERE ";

    private final FilterBuilder builder = new FilterBuilder();
    private final FieldBuilder fieldBuilder = new FieldBuilder();

    /**
     * A join is needed when either the filters or the requested fields use that table.
     */
    public boolean isNeedSeries() {
        return builder.isNeedSeries() || fieldBuilder.isNeedSeries();
    }

    public boolean isNeedPatient() {
        return builder.isNeedPatient() || fieldBuilder.isNeedPatient();
    }

    public boolean isNeedInstance() {
        return builder.isNeedInstance() || fieldBuilder.isNeedInstance();
    }

    /**
     * Delegates to the field builder, so it reflects only the fields of the most recent search
     * call.
     */
    public Map<Integer, Integer> getFieldIndex() {
        return fieldBuilder.getFieldIndex();
    }

    public void setParameters(Query<?> requestQuery) {
        Map<String, Object> parameters = builder.getParameters();

        // Passing a null query or having no parameters does nothing.
        if (parameters.isEmpty() || requestQuery == null) {
            return;
        }

        for (Map.Entry<String, Object> item : parameters.entrySet()) {
            requestQuery.setParameter(item.getKey(), item.getValue());
        }
    }


    public String studiesSearch(Map<Integer, Object> filters,
                                List<Integer> fields,
                                PluginExtraParameters extraParameters,
                                PluginConfiguration cfg) {

        // Both helpers are reset so that filters, parameters and fields from an earlier call do
        // not leak into this query.
        clear();

        builder.setFilterTags(filters);

        // A filter that cannot be translated yields no query at all
        if (builder.hasNotImplemented()) {
            return "";
        }

        builder.addExtraParameters(extraParameters);
        // The form of the date filter depends on the study entity chosen for the configured
        // database URL.
        builder.setEntityDateIsDate(HibernateUtil.entityDateIsDate(cfg.getUrl()));
        builder.setDefaultStartDate(cfg.getDefaultStartDate());
        builder.setDefaultEndDate(cfg.getDefaultEndDate());
        // Filter values are converted back from the output encoding to the database encoding
        builder.setEncodeFrom(cfg.getEncodingTo());
        builder.setEncodeTo(cfg.getEncoding());
        builder.setStrict(cfg.getStrictSearchIsEnabled());
        // Each step is chained on the same filter builder and runs after the encoding, date
        // default and strict settings above are in place.
        builder
                .setTransferSyntax()
                .setStudyInstanceUid()
                .setStudyId()
                .setSOPInstanceUid()
                .setSeriesInstanceUid()
                .setDate()
                .setModality()
                .setPatientName()
                .setPatientId()
                .setStudyDescription()
                .setSeriesDescription()
                .setSourceAETitle()
                .setAccessionNumber();

        boolean modalityAggregate = cfg.getUseModalityAggregation();
        fieldBuilder.setFieldTags(fields);
        // The aggregation flag is set before the add calls so they can take it into account.
        fieldBuilder.setModalityAggregate(modalityAggregate);

        fieldBuilder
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

        // addJoins reads the need flags from both builders, so it is called only after the filter
        // setters and field adds have run. Called earlier, it would omit joins that later steps
        // need.
        String sql = "SELECT " +
                String.join(", ", fieldBuilder.getSelectFields()) +
                " FROM " +
                HibernateUtil.getStudyEntity(cfg.getUrl()) +
                " AS study " +
                addJoins(cfg);

        String where = builder.build();

        // With no usable filter conditions the query has no WHERE, for example SELECT ... FROM ...
        // AS study GROUP BY ... ORDER BY ....
        if (!where.isEmpty()) {
            sql += WHERE + where;
        }

        // The GROUP BY list comes from the field builder separately from the select list.
        sql += " GROUP BY " + String.join(", ", fieldBuilder.getGroupFields());
        sql += " ORDER BY study.studyDate DESC, study.studyTime DESC";

        LOG.debug("Search studies sql {} parameters {}", sql, builder.getParameters());

        return sql;
    }

    /**
     * Joins are added in the order patient, series, instance. The instance join refers to the
     * series alias, so it is valid only when the series join is also present.
     */
    private String addJoins(PluginConfiguration cfg) {
        String sql = "";

        if (isNeedPatient()) {
            sql += "LEFT JOIN " + HibernateUtil.getPatientEntity(cfg.getUrl()) + " AS patient on study.patientId=patient.patientId ";
        }

        if (isNeedSeries()) {
            sql += "LEFT JOIN SeriesEntity AS series on series.studyUID=study.studyUID ";
        }

        if (isNeedInstance()) {
            sql += "LEFT JOIN InstanceEntity AS instance on instance.seriesUID=series.seriesInstanceUID ";
        }

        return sql;
    }

    /**
     * No date defaults, strict mode, extra parameters, grouping or ordering are applied here. The
     * query targets one study.
     */
    public String studySearch(String studyUID,
                              Collection<Integer> fields,
                              PluginConfiguration cfg) {

        clear();

        builder.setEncodeFrom(cfg.getEncodingTo());
        builder.setEncodeTo(cfg.getEncoding());
        builder.setStudyInstanceUid(studyUID);

        fieldBuilder.setFieldTags(fields);
        fieldBuilder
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
                .addMustReferringPhysician()
                .addReadingPhysician()
                .addPrivate();

        List<String> selectFields = fieldBuilder.getSelectFields();

        String sql = "SELECT " +
                String.join(", ", selectFields) +
                " FROM " +
                HibernateUtil.getStudyEntity(cfg.getUrl()) +
                " AS study " +
                addJoins(cfg);

        // WHERE is appended without a check because the study UID condition set above is the only
        // filter.
        sql += WHERE + builder.build();

        LOG.debug("Search study sql {} parameters {}", sql, builder.getParameters());

        return sql;
    }

    /**
     * Leaves out SELECT, so whole SeriesEntity rows are returned, ordered by series number. No
     * encodings are set for this filter.
     */
    public String seriesSearch(String studyUID) {
        clear();

        builder.setSeriesStudyUid(studyUID);

        String sql = "FROM SeriesEntity AS series WHERE " + builder.build() + " ORDER BY seriesNumber ASC";

        LOG.debug("Search series sql {} parameters {}", sql, builder.getParameters());

        return sql;
    }

    private void clear() {
        builder.clear();
        fieldBuilder.clear();
    }
}
