/*
 * Implements the text-matching setters as contains searches. Each text value is bound as %value%,
 * lowercased in the default locale, and compared against lower(column) on every database. A
 * leading * is given no special meaning. Modality is matched on series rows and patient name and
 * ID on patient rows, so the series and patient needs are flagged.
 */
package com.ellerel.pacs.gateway.plugin.pacsone.builder.filter;

import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.pacsone.PluginConfiguration;
import com.ellerel.pacs.gateway.plugin.pacsone.utilities.CommonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class FilterBuilderRegular extends FilterBuilder {
    public FilterBuilderRegular(PluginConfiguration config, boolean postgetSql) {
        super(config, postgetSql);
    }

    /**
     * Several backslash-separated modalities become an IN list, so CT\MR binds the list [CT, MR],
     * while one modality is an equality; the modalities parameter is therefore a List or a String
     * depending on the input.
     */
    @Override
    public FilterBuilderRegular setModality() {
        String value = getTagString(Tags.MODALITY);
        if (value.isEmpty()) {
            return this;
        }
        if (value.contains("\\")) {
            getFilters().add("(series.modality IN (:modalities))");
            getParameters().put("modalities", Arrays.asList(value.split("\\\\")));
        } else {
            getFilters().add("(series.modality = :modalities)");
            getParameters().put("modalities", value);
        }
        setNeedSeries(true);
        return this;
    }

    /**
     * Each whitespace-separated word must occur, ignoring case, in one of seven name columns, and
     * all words must match. With two words the clause reads ((A)) AND ((B)), where A and B are the
     * per-word groups.
     */
    @Override
    public FilterBuilderRegular setPatientName() {
        String value = getTagString(Tags.PATIENT_NAME);
        if (value.isEmpty()) {
            return this;
        }
        String[] parts = SPLIT_BY_SPACE.split(value.trim());
        List<String> searchParts = new ArrayList<>();
        for (int i = 0; i < parts.length; i++) {
            String key = "patName" + i;
            searchParts.add("(lower(patient.firstName) LIKE :" + key
                + " OR lower(patient.lastName) LIKE :" + key
                + " OR lower(patient.middleName) LIKE :" + key
                + " OR lower(patient.prefix) LIKE :" + key
                + " OR lower(patient.suffix) LIKE :" + key
                + " OR lower(patient.ideographic) LIKE :" + key
                + " OR lower(patient.phonetic) LIKE :" + key
                + ")");
            getParameters().put(key, "%" + CommonUtil.getEncoded(parts[i], getEncodeFrom(), getEncodeTo()).toLowerCase(
                Locale.getDefault()) + "%");
        }
        if (searchParts.size() == 1) {
            getFilters().add(searchParts.get(0));
        } else {
            getFilters().add("(" + String.join(") AND (", searchParts) + ")");
        }
        setNeedPatient(true);
        return this;
    }

    /**
     * Contains-match on the encoded, lowercased description; the clause refers to series, so the
     * series need is flagged.
     */
    @Override
    public FilterBuilderRegular setSeriesDescription() {
        String value = getTagString(Tags.SERIES_DESCRIPTION);
        if (value.isEmpty()) {
            return this;
        }
        getFilters().add("(lower(series.seriesDescription) LIKE :seriesDescription)");
        getParameters().put("seriesDescription", "%" + CommonUtil.getEncoded(value, getEncodeFrom(),
            getEncodeTo()).toLowerCase(Locale.getDefault()) + "%");
        setNeedSeries(true);
        return this;
    }

    @Override
    public FilterBuilderRegular setStudyDescription() {
        String value = getTagString(Tags.STUDY_DESCRIPTION);
        if (value.isEmpty()) {
            return this;
        }
        getFilters().add("(lower(study.studyDescription) LIKE :studyDescription)");
        getParameters().put("studyDescription", "%" + CommonUtil.getEncoded(value, getEncodeFrom(),
            getEncodeTo()).toLowerCase(Locale.getDefault()) + "%");
        return this;
    }

    @Override
    public FilterBuilderRegular setSourceAETitle() {
        String value = getTagString(Tags.SOURCE_AE_TITLE);
        if (value.isEmpty()) {
            return this;
        }
        getFilters().add("(lower(study.sourceAE) LIKE :sourceAE)");
        getParameters().put("sourceAE", "%" + CommonUtil.getEncoded(value, getEncodeFrom(),
            getEncodeTo()).toLowerCase(Locale.getDefault()) + "%");
        return this;
    }

    /**
     * Exact when strict search is configured on, or when it is unset and STRICT_ACCESSION_NUMBER
     * is present; otherwise a contains-match that is lowercased but not encoded.
     */
    @Override
    public FilterBuilderRegular setAccessionNumber() {
        String value = getTagString(Tags.ACCESSION_NUMBER);
        if (value.isEmpty()) {
            return this;
        }
        Boolean strict = getConfig().getStrictSearchIsEnabled();
        if (Boolean.TRUE.equals(strict) || (strict == null && getFilterTag(Tags.STRICT_ACCESSION_NUMBER) != null)) {
            getFilters().add("(study.accessionNumber = :accessionNumber)");
            getParameters().put("accessionNumber", value);
        } else {
            getFilters().add("(lower(study.accessionNumber) LIKE :accessionNumber)");
            getParameters().put("accessionNumber", "%" + value.toLowerCase(Locale.getDefault()) + "%");
        }
        return this;
    }

    /**
     * A STRICT_PATIENT_ID tag matters only while strict search is unset, where it allows the exact
     * ID or a LIKE on the ID followed by [%; a configured false always takes the contains-match.
     */
    @Override
    public FilterBuilderRegular setPatientId() {
        String value = getTagString(Tags.PATIENT_ID);
        if (value.isEmpty()) {
            return this;
        }
        Boolean strict = getConfig().getStrictSearchIsEnabled();
        if (Boolean.TRUE.equals(strict)) {
            getFilters().add("(patient.patientId = :" + PATIENT_ID_KEY + ")");
            getParameters().put(PATIENT_ID_KEY , value);
        } else if (getFilterTag(Tags.STRICT_PATIENT_ID) != null && strict == null) {
            getFilters().add("(patient.patientId = :" + PATIENT_ID_KEY + " OR patient.patientId LIKE :patientId1)");
            getParameters().put(PATIENT_ID_KEY, value);
            getParameters().put("patientId1", value + "[%");
        } else {
            getFilters().add("(lower(patient.patientId) LIKE :" + PATIENT_ID_KEY + ")");
            getParameters().put(PATIENT_ID_KEY, "%" + value.toLowerCase(Locale.getDefault()) + "%");
        }
        setNeedPatient(true);
        return this;
    }

    /**
     * Contains-match on the lowercased study ID, without encoding.
     */
    @Override
    public FilterBuilderRegular setStudyId() {
        String value = getTagString(Tags.STUDY_ID);
        if (value.isEmpty()) {
            return this;
        }
        getFilters().add("(lower(study.studyID) LIKE :studyID)");
        getParameters().put("studyID", "%" + value.toLowerCase(Locale.getDefault()) + "%");
        return this;
    }
}
