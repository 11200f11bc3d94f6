/*
 * Turns a map of study search filters into a JPQL query, with its bound parameters, over studies
 * joined to their patient and series. build first checks the filter keys against a supported set
 * and an ignorable set. A key that is in neither set, or a map whose only keys are ignorable ones,
 * produces a query that matches nothing. Otherwise the known values go through
 * FindStudiesFilterBuilder, and its where clause fills the %s slot of the JPQL template.
 */
package com.ellerel.pacs.gateway.plugin.dcm4chee2.dao.query;

import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.dcm4chee2.PluginConfiguration;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Based on a {@link Map} of search filters creates a JPA query
 * {@link FindStudiesQuery} that after execution returns all matched studies
 */
public class FindStudiesQueryBuilder {

	/**
	 * Keeps a reference to the caller's map rather than a copy, so entries added before build are
	 * seen by it.
	 */
	public FindStudiesQueryBuilder(PluginConfiguration config, Map<Tags, Object> filters) {
		this.filters = filters;
		this.config = config;
	}

	public FindStudiesQuery build() {
		Set<Tags> unsupportedFilters = getUnsupportedFilters();
		if (!unsupportedFilters.isEmpty()) {
			if (LOG.isWarnEnabled()) {
				LOG.warn("Found unsupported filter(s) [{}]. Empty studies list will be returned.",
						unsupportedFilters.stream().map(Tags::toString).collect(Collectors.joining(", ")));
			}
			// The condition 1=0 is false for every row, so the result is empty and no parameters
			// are bound.
			return new FindStudiesQuery(String.format(JPQL, "where 1=0"), Collections.emptyMap());
		}

		// Each value is cast to String, so a non-String value under one of these keys throws
		// ClassCastException, and absent keys pass null. For patient name, only the presence of
		// STRICT_PATIENT_NAME counts, not its value.
		FindStudiesFilter findStudiesFilter = new FindStudiesFilterBuilder()
				.withStudyUid((String) filters.get(Tags.STUDY_INSTANCE_UID))
				.withPatientId((String) filters.get(Tags.STRICT_PATIENT_ID), (String) filters.get(Tags.PATIENT_ID))
				.withPatientName(filters.containsKey(Tags.STRICT_PATIENT_NAME), config.getDicomPersonName(),
						(String) filters.get(Tags.PATIENT_NAME))
				.withAccessionNumber((String) filters.get(Tags.STRICT_ACCESSION_NUMBER), (String) filters.get(Tags.ACCESSION_NUMBER))
				.withStudyDescription((String) filters.get(Tags.STUDY_DESCRIPTION))
				.withStudyDate((String) filters.get(Tags.STUDY_DATE)).withSourceAET((String) filters.get(Tags.SOURCE_AE_TITLE))
				.withModality((String) filters.get(Tags.MODALITY))
				.withPatientBirthDate((String) filters.get(Tags.PATIENT_BIRTH_DATE))
				.withPatientSex((String) filters.get(Tags.PATIENT_SEX)).build();

		return new FindStudiesQuery(String.format(JPQL, findStudiesFilter.getWhereClause()), findStudiesFilter.getParameters());
	}

	/**
	 * The two fixed sets share no keys, so given minus supported minus ignorable counts the keys
	 * found in neither. Example: PATIENT_ID, NON_DICOM_FOLDER_STUDY_UID and one unknown key give 3
	 * - 1 - 1 = 1, and the result is every given key except PATIENT_ID, including the ignorable
	 * one. NON_DICOM_FOLDER_STUDY_UID alone gives 0 with nothing supported, so the whole ignorable
	 * set is returned. An empty map returns an empty set.
	 */
	private Set<Tags> getUnsupportedFilters() {
		Set<Tags> given = filters.keySet();

		Set<Tags> supported = new HashSet<>(given);
		supported.retainAll(supportedFilters);

		Set<Tags> ignorable = new HashSet<>(given);
		ignorable.retainAll(ignorableFilters);

		if (given.size() - supported.size() - ignorable.size() > 0) {
			Set<Tags> unsupported = new HashSet<>(given);
			unsupported.removeAll(supported);
			return unsupported;
		} else if (!ignorable.isEmpty() && supported.isEmpty()) {
			return ignorableFilters;
		}

		return Collections.emptySet();
	}

	private static final Logger LOG = LoggerFactory.getLogger(FindStudiesQueryBuilder.class);

	private final Map<Tags, Object> filters;
	private final PluginConfiguration config;

	/**
	 * The inner joins leave out studies that lack a patient or series. Grouping by every selected
	 * column folds the per-series rows into one row per study, patient and source AET, so a study
	 * whose series came from two source AETs appears twice. Field names in this string are checked
	 * only when the query is parsed at run time.
	 */
	@SuppressWarnings("squid:S1192")
	private static final String JPQL = new StringBuilder().append("select ")//
			.append("s").append(".uid, ")//
			.append("s").append(".dateTime, ")//
			.append("s").append(".description, ")//
			.append("s").append(".accessionNumber, ")//
			.append("s").append(".createdTime, ")//
			.append("s").append(".modalities, ")//
			.append("s").append(".referringPhysician, ")//
			.append("s").append(".ideographicReferringPhysician, ")//
			.append("s").append(".phoneticReferringPhysician, ")//
			.append("s").append(".studyId, ")//
			.append("p").append(".id, ")//
			.append("p").append(".name, ")//
			.append("p").append(".ideographicName, ")//
			.append("p").append(".phoneticName, ")//
			.append("p").append(".birthdate, ")//
			.append("p").append(".sex, ")//
			.append("sr").append(".sourceAET")//
			.append(" from StudyEntity ").append("s")//
			.append(" join ").append("s").append(".patient ").append("p")//
			.append(" join ").append("s").append(".series ").append("sr")//
			.append(" %s ")//
			.append("group by ").append("s").append(".uid, ")//
			.append("s").append(".dateTime, ")//
			.append("s").append(".description, ")//
			.append("s").append(".accessionNumber, ")//
			.append("s").append(".createdTime, ")//
			.append("s").append(".modalities, ")//
			.append("s").append(".referringPhysician, ")//
			.append("s").append(".ideographicReferringPhysician, ")//
			.append("s").append(".phoneticReferringPhysician, ")//
			.append("s").append(".studyId, ")//
			.append("p").append(".id, ")//
			.append("p").append(".name, ")//
			.append("p").append(".ideographicName, ")//
			.append("p").append(".phoneticName, ")//
			.append("p").append(".birthdate, ")//
			.append("p").append(".sex, ")//
			.append("sr").append(".sourceAET")//
			.append(" order by ").append("s").append(".dateTime desc")//
			.toString();

	private final Set<Tags> supportedFilters = new HashSet<>(Arrays.asList(Tags.STUDY_INSTANCE_UID,
			Tags.STRICT_PATIENT_ID, Tags.PATIENT_ID,
			Tags.STRICT_PATIENT_NAME, Tags.PATIENT_NAME, Tags.PATIENT_BIRTH_DATE, Tags.PATIENT_SEX,
			Tags.STRICT_ACCESSION_NUMBER, Tags.ACCESSION_NUMBER, Tags.STUDY_DESCRIPTION, Tags.STUDY_DATE,
			Tags.SOURCE_AE_TITLE, Tags.MODALITY));

	/**
	 * Filters that are accepted but not supported by DB queries. They are not
	 * included in the search criteria of the JPQL query.
	 */
	private final Set<Tags> ignorableFilters = new HashSet<>(Collections.singletonList(Tags.NON_DICOM_FOLDER_STUDY_UID));
}
