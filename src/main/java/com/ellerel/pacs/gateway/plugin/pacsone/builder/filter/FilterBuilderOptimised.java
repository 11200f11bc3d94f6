/*
 * Implements the text-matching setters as prefix LIKE searches. A value matches from its start
 * unless it begins with *, which is dropped and becomes a leading %. On PostgreSQL both the column
 * and the bound value are lowercased, so the match ignores case there. Modality is matched against
 * the study's modality list and patient ID against the study row, and among the text setters only
 * setSeriesDescription flags the series need.
 */
package com.ellerel.pacs.gateway.plugin.pacsone.builder.filter;

import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.pacsone.PluginConfiguration;
import com.ellerel.pacs.gateway.plugin.pacsone.utilities.CommonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.UnaryOperator;

public class FilterBuilderOptimised extends FilterBuilder {
    /**
     * Placed between a column and a parameter name to form column LIKE :name.
     */
    public static final String LIKE = " LIKE :";

    public FilterBuilderOptimised(PluginConfiguration config, boolean postgreSql) {
        super(config, postgreSql);
    }

    /**
     * Splits on backslashes and ORs one contains-match per modality against study.modalityList:
     * CT\MR binds modalities0=%CT% and modalities1=%MR% inside ((… LIKE :modalities0) OR (… LIKE
     * :modalities1)). These values are neither encoded nor lowercased.
     */
    @Override
    public FilterBuilderOptimised setModality() {
        String value = getTagString(Tags.MODALITY);
        if (value.isEmpty()) {
            return this;
        }
        String[] parts = value.split("\\\\");
        List<String> searchParts = new ArrayList<>();
        for (int i = 0; i < parts.length; i++) {
            String key = "modalities" + i;
            searchParts.add("(study.modalityList" + LIKE + key + ")");
            getParameters().put(key, "%" + parts[i] + "%");
        }
        if (searchParts.size() == 1) {
            getFilters().add(searchParts.get(0));
        } else {
            getFilters().add("((" + String.join(") OR (", searchParts) + "))");
        }
        return this;
    }

    /**
     * Adds lower() only on PostgreSQL; setLowerValue covers the same cases, so column and value
     * are always lowercased together.
     */
    private String setLowerColumn(String column) {
        if (isPostgreSql()) {
            return "lower(" + column + ")";
        }
        return column;
    }

    /**
     * Uses the default locale, so the lowercased result depends on the JVM's locale settings.
     */
    private String setLowerValue(String value) {
        if (isPostgreSql()) {
            return value.toLowerCase(Locale.getDefault());
        }
        return value;
    }

    /**
     * Each whitespace-separated word must match the first, last or middle name, and all words must
     * match. A leading * applies to every word: apart from encoding, *smi jo binds patName0=%smi%
     * and patName1=%jo%, while smi jo binds smi% and jo%.
     */
    @Override
    public FilterBuilderOptimised setPatientName() {
        String value = getTagString(Tags.PATIENT_NAME);
        if (value.isEmpty()) {
            return this;
        }
        String startSymbol = "";
        if (value.startsWith("*")) {
            value = value.substring(1);
            startSymbol = "%";
        }
        String[] parts = SPLIT_BY_SPACE.split(value.trim());
        List<String> searchParts = new ArrayList<>();
        for (int i = 0; i < parts.length; i++) {
            String key = "patName" + i;
            searchParts.add("(" + setLowerColumn("patient.firstName") + LIKE + key + " OR "
                + setLowerColumn("patient.lastName") + LIKE + key + " OR "
                + setLowerColumn("patient.middleName") + LIKE + key + ")");
            getParameters().put(key, startSymbol + setLowerValue(
                CommonUtil.getEncoded(parts[i], getEncodeFrom(), getEncodeTo())) + "%");
        }
        if (searchParts.size() == 1) {
            getFilters().add(searchParts.get(0));
        } else {
            getFilters().add("(" + String.join(" AND ", searchParts) + ")");
        }
        setNeedPatient(true);
        return this;
    }

    @Override
    public FilterBuilderOptimised setSeriesDescription() {
        String value = getTagString(Tags.SERIES_DESCRIPTION);
        if (value.isEmpty()) {
            return this;
        }
        getFilters().add("(" + setLowerColumn("series.seriesDescription") + LIKE + "seriesDescription)");
        getParameters().put("seriesDescription", getValue(value,
            v -> CommonUtil.getEncoded(v, getEncodeFrom(), getEncodeTo())) + "%");
        setNeedSeries(true);
        return this;
    }

    @Override
    public FilterBuilderOptimised setStudyDescription() {
        String value = getTagString(Tags.STUDY_DESCRIPTION);
        if (value.isEmpty()) {
            return this;
        }
        getFilters().add("(" + setLowerColumn("study.studyDescription") + LIKE + "studyDescription)");
        getParameters().put("studyDescription", getValue(value,
            v -> CommonUtil.getEncoded(v, getEncodeFrom(), getEncodeTo())) + "%");
        return this;
    }

    @Override
    public FilterBuilderOptimised setSourceAETitle() {
        String value = getTagString(Tags.SOURCE_AE_TITLE);
        if (value.isEmpty()) {
            return this;
        }
        getFilters().add("(" + setLowerColumn("study.sourceAE") + LIKE + "sourceAE)");
        getParameters().put("sourceAE", getValue(value,
            v -> CommonUtil.getEncoded(v, getEncodeFrom(), getEncodeTo())) + "%");
        return this;
    }

    /**
     * Exact match when strict search is configured on, or when it is unset and the request carries
     * a non-null STRICT_ACCESSION_NUMBER tag; a configured false always takes the prefix match,
     * whose value is not passed through getEncoded.
     */
    @Override
    public FilterBuilderOptimised setAccessionNumber() {
        String value = getTagString(Tags.ACCESSION_NUMBER);
        if (value.isEmpty()) {
            return this;
        }
        Boolean strict = getConfig().getStrictSearchIsEnabled();
        if (Boolean.TRUE.equals(strict) || (strict == null && getFilterTag(Tags.STRICT_ACCESSION_NUMBER) != null)) {
            getFilters().add("(study.accessionNumber = :accessionNumber)");
            getParameters().put("accessionNumber", value);
        } else {
            getFilters().add("(" + setLowerColumn("study.accessionNumber") + LIKE + "accessionNumber)");
            getParameters().put("accessionNumber", getValue(value) + "%");
        }
        return this;
    }

    /**
     * Strict search configured on gives equality; strict unset with a STRICT_PATIENT_ID tag gives
     * equality or a LIKE on the value followed by [%; anything else gives the prefix match. The
     * patient need is flagged in every case.
     */
    @Override
    public FilterBuilderOptimised setPatientId() {
        String value = getTagString(Tags.PATIENT_ID);
        if (value.isEmpty()) {
            return this;
        }
        Boolean strict = getConfig().getStrictSearchIsEnabled();
        if (Boolean.TRUE.equals(strict)) {
            getFilters().add("(study.patientId = :" + PATIENT_ID_KEY + ")");
            getParameters().put(PATIENT_ID_KEY, value);
        } else if (getFilterTag(Tags.STRICT_PATIENT_ID) != null && strict == null) {
            getFilters().add("(study.patientId = :" + PATIENT_ID_KEY + " OR study.patientId LIKE :patientId1)");
            getParameters().put(PATIENT_ID_KEY, value);
            getParameters().put("patientId1", value + "[%");
        } else {
            getFilters().add("(" + setLowerColumn("study.patientId") + LIKE + PATIENT_ID_KEY + ")");
            getParameters().put(PATIENT_ID_KEY, getValue(value) + "%");
        }
        setNeedPatient(true);
        return this;
    }

    /**
     * Prefix match built like the other text setters, but without encoding.
     */
    @Override
    public FilterBuilderOptimised setStudyId() {
        String value = getTagString(Tags.STUDY_ID);
        if (value.isEmpty()) {
            return this;
        }
        getFilters().add("(" + setLowerColumn("study.studyID") + LIKE + "studyID)");
        getParameters().put("studyID", getValue(value) + "%");
        return this;
    }

    /**
     * Strips one leading * and puts % in its place, then lowercases on PostgreSQL; callers append
     * the trailing %, so *abc ends as %abc%.
     */
    private String getValue(String value) {
        String startSymbol = "";
        if (value.startsWith("*")) {
            value = value.substring(1);
            startSymbol = "%";
        }
        return startSymbol + setLowerValue(value);
    }

    /**
     * Same as the one-argument form, but the operator, here the encoding, runs after the * is
     * stripped and before lowercasing.
     */
    private String getValue(String value, UnaryOperator<String> operator) {
        String startSymbol = "";
        if (value.startsWith("*")) {
            value = value.substring(1);
            startSymbol = "%";
        }
        return startSymbol + setLowerValue(operator.apply(value));
    }
}
