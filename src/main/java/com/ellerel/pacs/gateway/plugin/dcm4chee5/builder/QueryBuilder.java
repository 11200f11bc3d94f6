package com.ellerel.pacs.gateway.plugin.dcm4chee5.builder;

import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.PluginConfiguration;

import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.hibernate.query.Query;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds query strings for the dcm4chee database from request filters and fields. The filter and
 * field builders keep state between calls, so one instance serves one build at a time, and
 * getParameters and getFieldIndex describe only the most recent build.
 */
public class QueryBuilder {
    private static final Logger LOG = LoggerFactory.getLogger(QueryBuilder.class);
    private final PluginConfiguration cfg;
    private final FilterBuilder filterBuilder;
    private final FieldBuilder fieldBuilder;

    private static final String SELECT = "select ";

    public QueryBuilder(PluginConfiguration cfg) {
        this.cfg = cfg;
        this.filterBuilder = new FilterBuilder(cfg);
        this.fieldBuilder = new FieldBuilder(cfg);
    }

    /**
     * These are the values collected by the last build call, so read them only after building the
     * query they belong to.
     */
    public Map<String, Object> getParameters() {
        return filterBuilder.getParameters();
    }

    /**
     * Does nothing when there are no collected values or no query, so it can be called after any
     * build.
     */
    public void setParameters(Query<?> query) {
        Map<String, Object> parameters = this.getParameters();
        if (parameters.isEmpty() || query == null) {
            return;
        }
        for (Map.Entry<String, Object> param : parameters.entrySet()) {
            query.setParameter(param.getKey(), param.getValue());
        }
    }

    /**
     * Maps each selected tag to its tuple position for the last build; ResultBuilder reads the
     * result rows through this map.
     */
    public Map<Tags, Index> getFieldIndex() {
        return fieldBuilder.getFieldIndex();
    }

    /**
     * Reset the builder states
     */
    private void clear() {
        filterBuilder.clear();
        fieldBuilder.clear();
    }
    /**
     * Return true if any of filter or field requires to join with series table
     * @return true if any of filter or field requires to join with series table
     */
    private boolean isNeedSeries() {
        return filterBuilder.isNeedSeries() || fieldBuilder.isNeedSeries();
    }
    /**
     * Return true if any of filter or field requires to join with instance table
     * @return true if any of filter or field requires to join with instance table
     */
    private boolean isNeedInstance() {
        return filterBuilder.isNeedInstance() || fieldBuilder.isNeedInstance();
    }
    /**
     * Return true if any of filter or field requires to join with location table
     * @return true if any of filter or field requires to join with location table
     */
    private boolean isNeedLocation(){
        return filterBuilder.isNeedLocation() || fieldBuilder.isNeedLocation();
    }
    /**
     * Return true if any of filter or field requires to join with patient table
     * @return true if any of filter or field requires to join with patient table
     */
    private boolean isNeedPatient() {
        return filterBuilder.isNeedPatient() || fieldBuilder.isNeedPatient();
    }

    private boolean isNeedPatientName() {
        return filterBuilder.isNeedPatientName() || fieldBuilder.isNeedPatientName();
    }
    private boolean isNeedPatientID() {
        return filterBuilder.isNeedPatientID() || fieldBuilder.isNeedPatientID();
    }
    private boolean isNeedReferringPhysician() {
        return filterBuilder.isNeedReferringPhysician() || fieldBuilder.isNeedReferringPhysician();
    }
    /**
     * Generate sql query by Filter and fields
     * @param filters Filter values collected from request
     * @param fields  DICOM tags collected from request
     * @return sql string
     */
    public String buildSearchQuery(Map<Tags, Object> filters, Set<Tags> fields) {
        // Both builders accumulate fields, parameters and join flags, so they are reset before
        // every build or the previous request would leak into this one.
        this.clear();
        // parse the filter first
        String filterData = parseSearchFilter(filters);
        fieldBuilder.setFields(fields);
        fieldBuilder.addStudyInstanceUID()
                .addStudyDate()
                .addAccessionNumber()
                .addStudyTime()
                .addStudyDescription()
                .addStudyID()
                .addReceivedDate()
                .addPatientName()
                .addPatientID()
                .addPatientBirthDate()
                .addPatientSex()
                .addReferringPhysician()
                .addModalityCombined()
                .addModalityInStudy()
                .addSourceAETCombine()
                .addStudyPk();

        // combine sql string
        StringBuilder sql = new StringBuilder();
        sql.append(SELECT);
        sql.append(String.join(", ", fieldBuilder.getSelectFields()));
        // The joins and conditions below all refer to the alias "study", so FROM has to come
        // before them; every fragment ends with a space so the next can follow directly.
        this.addFromStudyEntry(sql);
        this.addJoin(sql);

        // add series to sql
        if (isNeedSeries() || isNeedInstance() || isNeedLocation()) {
            sql.append("LEFT JOIN study.series as series ");
        }
        // add instance to sql
        if (isNeedInstance() || isNeedLocation()) {
            sql.append("LEFT JOIN series.instance as instance ");
            if (isNeedLocation()) {
                sql.append("LEFT JOIN instance.location as location ");
            }
        }

        if (!filterData.isEmpty()) {
            sql.append(" WHERE ");
            sql.append(filterData);
        }
        // A missing setting counts as false, so grouping is added only when it is explicitly
        // enabled.
        if (Boolean.TRUE.equals(cfg.getAggregateDataByDatabase())) {
            // avoid returning duplicate data
            sql.append(this.getGroup());
        }
        // sorting
        sql.append(" ORDER BY study.studyDate DESC, study.studyTime DESC, study.pk DESC");

        String collectedSql = sql.toString();
        LOG.debug("Search sql:{}", collectedSql);
        return collectedSql;
    }
    /**
     * add 'join' to sql if needed
     * @param sql the string need to append with join string
     */
    private void addJoin(StringBuilder sql) {
        // These aliases have to match the names the filter and field builders use in their select
        // and where fragments.
        if (this.isNeedReferringPhysician()) {
            sql.append("LEFT JOIN study.referringPhysician AS refPhysician ");
        }
        // The patient id, name and attribute joins go through the patients alias, so the patient
        // join is added whenever any of them is needed. The attribute join is only added inside
        // this block, when one of the patient flags holds.
        if (this.isNeedPatient() || this.isNeedPatientID() || this.isNeedPatientName()) {
            sql.append("LEFT JOIN study.patient AS patients ");
            if (this.isNeedPatientID()) {
                sql.append("LEFT JOIN patients.patientId as patientIds ");
            }

            if (this.isNeedPatientName()) {
                sql.append("LEFT JOIN patients.personName as patientName ");
            }
            if (fieldBuilder.isNeedDicomAttribute()) {
                sql.append("LEFT JOIN patients.patientAttribute as attribute ");
            }
        }
    }
    /**
     * Get the sql string for the group by field
     * @return Sql string
     */
    private String getGroup() {
        // for study table
        String result = " GROUP BY study.pk";
        // postgresql also needs the joined tables' keys in the group by list
        if (cfg.getUrl().toLowerCase(Locale.getDefault()).contains("postgresql")) {
            if (isNeedPatient()) {
                result += ", patients.pk";
            }
            if (isNeedPatientID()) {
                result += ", patientIds.pk";
            }
            if (isNeedPatientName()) {
                result += ", patientName.pk";
            }
            if (isNeedReferringPhysician()) {
                result += ", refPhysician.pk";
            }
        } else {
            if (filterBuilder.isPacsVersion31() && isNeedPatientID()) {
                result += ", patientIds.pk";
            }
        }
        return result;
    }

    /**
     * Registers the filters and writes their conditions and parameters. The add calls are made in
     * this order for every request.
     */
    private String parseSearchFilter(Map<Tags, Object> filters) {
        filterBuilder.setFilters(filters);
        filterBuilder.addSOPClassUID()
                .addSOPInstanceUID()
                .addTransferSyntaxUID()
                .addStudyUID()
                .addSeriesUID()
                .addPatientID()
                .addAccessionNumber()
                .addStudyID()
                .addStudyReceivedDate()
                .addStudyDate()
                .addStudyTime()
                .addSourceAE()
                .addModality()
                .addPatientName()
                .addPatientBirthDate()
                .addPatientSex()
                .addReferringPhysicianName()
                .addStudyDescription()
                .addSeriesDescription();
        // These two tags are accepted but only logged, so no condition is added for them and the
        // search ignores them.
        if (filters.containsKey(Tags.BITS_STORED)) {
            LOG.info("BITS_STORED is not supported as a search parameter");
        }
        if (filters.containsKey(Tags.NUMBER_OF_FRAMES)) {
            LOG.info("NUMBER_OF_FRAMES is not supported as a search parameter");
        }
        // The caller treats an empty string as "no WHERE clause".
        String sql = filterBuilder.build();
        LOG.debug("Collected filters:{}, parameters:{}", sql, filterBuilder.getParameters());
        return sql;
    }
    /**
     * Generate sql query by study instance uid
     * @param fields collected from request
     * @return sql string
     */
    public String buildStudyQuery(Set<Tags> fields, boolean includePatientAttribute) {
        this.clear();
        fieldBuilder.setFields(fields);
        fieldBuilder.addStudyInstanceUID()
                .addStudyDate()
                .addAccessionNumber()
                .addStudyTime()
                .addStudyDescription()
                .addStudyID()
                .addReceivedDate()
                .addPatientName()
                .addPatientID()
                .addPatientBirthDate()
                .addPatientSex()
                .addReferringPhysician()
                .addModalityInStudy()
                .addStudyPk();
        if (includePatientAttribute) {
            //if patient attributes were selected, add them to the tuple
            fieldBuilder.addPatientPk().addDicomAttribute();
        }
        StringBuilder sql = new StringBuilder();
        sql.append(SELECT);
        sql.append(String.join(", ", fieldBuilder.getSelectFields()));
        this.addFromStudyEntry(sql);
        this.addJoin(sql);
        // ?1 is a positional parameter for the study UID that the caller binds. setParameters does
        // not bind it.
        sql.append("WHERE study.studyUID = ?1");
        String collectedSql = sql.toString();
        LOG.debug("Study sql:{}", collectedSql);
        return collectedSql;
    }

    private void addFromStudyEntry(StringBuilder sql) {
        sql.append(" FROM ")
                .append(this.getStudyEntry())
                .append(" AS study ");
    }
    /**
     * Return the study entry by the PACS version,
     * @return study entry
     */
    private String getStudyEntry() {
        // The 5.31 check comes before the 5.23 check, so when both hold, Study531Entity is used.
        if (fieldBuilder.isPacsVersion31()) {
            return "Study531Entity";
        } else if (fieldBuilder.isPacsVersion23()) {
            return "Study523Entity";
        } else {
            return "StudyEntity";
        }
    }
    /**
     * Return the series entry by the PACS version,
     * @return series entry
     */
    private String getSeriesEntry() {
        // There is no 5.31 variant for series; only the 5.23 check picks the alternative entity.
        if (fieldBuilder.isPacsVersion23()) {
            return "Series523Entity";
        } else {
            return "SeriesEntity";
        }
    }
    /**
     * Generate sql query for the series of a study
     * @param fields collected from request
     * @return sql string
     */
    public String buildSeriesByStudyQuery(Set<Tags> fields) {
        this.clear();
        fieldBuilder.setFields(fields);
        fieldBuilder.addModality()
                .addModalityInStudy()
                .addSeriesDescription()
                .addSourceAET()
                .addSeriesInstanceUID()
                .addSeriesPk();

        // No joins are added here, so every selected field must come from the series entity. ?1 is
        // the study foreign key, bound by the caller.
        String collectedSql = SELECT +
                String.join(", ", fieldBuilder.getSelectFields()) +
                " FROM " +
                this.getSeriesEntry() +
                " AS series WHERE series.studyFk = ?1 ORDER BY series.seriesNumber";
        LOG.debug("Series sql:{}", collectedSql);
        return collectedSql;
    }
    /**
     * Generate sql query for the instances of a series
     * @param fields collected from request
     * @return sql string
     */
    public String buildInstancesBySeriesQuery(Set<Tags> fields) {
        this.clear();
        // The object type condition is added even though no request filters are set. So filterData
        // can be non-empty here, and its parameters have to be bound as well.
        filterBuilder.addObjectType();
        fieldBuilder.setFields(fields);
        fieldBuilder.addTransferSyntax()
                .addSOPClassUID()
                .addSOPInstanceUID()
                .addNumberOfFrames();

        StringBuilder sql = new StringBuilder();
        sql.append(SELECT);
        sql.append(String.join(", ", fieldBuilder.getSelectFields()));
        sql.append(" FROM InstanceEntity AS instance ");

        if (isNeedLocation()) {
            sql.append("LEFT JOIN instance.location as location ");
        }

        // WHERE is always written because the series condition follows. Any filter conditions come
        // first, joined to it with AND.
        String filterData = filterBuilder.build();
        sql.append("WHERE ");
        if (!filterData.isEmpty()) {
            sql.append(filterData);
            sql.append(" AND ");
        }

        // :seriesFk is a named parameter the caller binds. InstanceEntity is used for every PACS
        // version.
        sql.append("instance.seriesFk = :seriesFk ORDER BY instance.instanceNumber");
        String collectedSql = sql.toString();
        LOG.debug("Instances sql:{}", collectedSql);
        return collectedSql;
    }
}
