package com.ellerel.pacs.gateway.plugin.conquest.builder;

import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.conquest.Config;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.query.Query;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds HQL strings for study, series and instance searches. Filter and field state lives in the
 * two builders until the next query method calls clear(), so one instance serves one query at a
 * time.
 */
public class QueryBuilder {

	private final static Logger LOG = LoggerFactory.getLogger(QueryBuilder.class);

	private final static String WHERE = "WHERE ";

	public final static String SELECT = "SELECT ";

	private final FilterBuilder builder = new FilterBuilder();
	private final FieldBuilder fieldBuilder = new FieldBuilder();

	public boolean isNeedSeries() {
		return builder.isNeedSeries() || fieldBuilder.isNeedSeries();
	}

	public boolean isNeedPatient() {
		return builder.isNeedPatient() || fieldBuilder.isNeedPatient();
	}

	public Map<Tags, Integer> getFieldIndex() {
		return fieldBuilder.getFieldIndex();
	}

	/**
	 * Binds the named parameters collected while building the last query string. Call it on the
	 * query made from that string before building another, because each query method clears them.
	 * A null query or an empty parameter map does nothing.
	 */
	public void setParameters(Query<?> requestQuery) {
		var parameters = builder.getParameters();
		if (parameters.isEmpty() || requestQuery == null) {
			return;
		}
		for (Map.Entry<String, Object> item : parameters.entrySet()) {
			requestQuery.setParameter(item.getKey(), item.getValue());
		}
	}

	public void clear() {
		builder.clear();
		fieldBuilder.clear();
	}

	public String searchQuery(Map<Tags, Object> filters, Set<Tags> fields, Config cfg) {
		clear();
		builder.setFilterTags(filters); // Filter tags
		builder.setEncodeFrom(cfg.getEncodingTo()); // Filter from
		builder.setEncodeTo(cfg.getEncoding()); // Filter to
		builder.setStrict(cfg.getStrictSearchIsEnabled()); // is strict search
		builder.setStudyUID() // filter by StudyInstanceUID
				.setStudyId() // filter by StudyID
				.setSeriesUID() // filter by SeriesInstanceUID
				.setDate() // filter by StudyDate
				.setModality() // filter by modality
				.setPatientName() // filter by PatientName
				.setPatientId() // filter by PatientID
				.setStudyDescription() // filter by StudyDescription
				.setSeriesDescription() // filter by SeriesDescription
				.setAccessionNumber() // filter by AccessionNumber
				.setReferringPhysician(); // filter by ReferringPhysician

		boolean modalityAggregate = cfg.getUseModalityAggregation();
		fieldBuilder.setFieldTags(fields); // return fields
		var url = cfg.getUrl();
		// SQL Server and DBF connections get no modality aggregation
		if (url.contains("jdbc:sqlserver") || url.contains("jdbc:dbf")) {
			modalityAggregate = false;
		}
		fieldBuilder.setModalityAggregate(modalityAggregate); // set modality aggregate
		fieldBuilder.addStudyUID() // return StudyInstanceUID field
				.addStudyDate() // return StudyDate field
				.addStudyTime() // return StudyTime field
				.addStudyDescription() // return StudyDescription field
				.addPatientName() // return PatientName field
				.addPatientID() // return PatientID field
				.addAccessionNumber() // return AccessionNumber field
				.addReceived() // return ReceivedDate field
				.addSourceAE() // return RetrieveAETitle field
				.addStudyID() // return StudyID field
				.addModality() // return Modality field
				.addReferringPhysician() // return ReferringPhysician field
				.noticeNotImplemented();

		// addJoins runs after both builders are filled, because isNeedPatient and isNeedSeries
		// depend on which filters and fields were set above.
		var sql = SELECT + "DISTINCT " + String.join(", ", fieldBuilder.getSelectFields()) +
				" FROM StudyEntity AS study " + addJoins();

		var where = builder.build();
		// WHERE is added only when some filter produced a condition, so empty filters return every
		// study.
		if (!where.isEmpty()) {
			sql += WHERE + where;
		}

		// DBF connections are queried without grouping
		if (!url.contains("jdbc:dbf")) {
			sql = sql + " GROUP BY " + String.join(", ", fieldBuilder.getGroupFields());
		}
		// Newest studies come first.
		sql +=  " ORDER BY study.studyDate DESC, study.studyTime DESC";

		LOG.debug("Search studies sql {} parameters {}", sql, builder.getParameters());
		return sql;
	}

	/**
	 * Each join ends with a space so WHERE, GROUP BY or ORDER BY can follow directly.
	 */
	private String addJoins() {
		var sql = "";
		if (isNeedPatient()) {
			sql = sql + "INNER JOIN PatientEntity AS patient on patient.patientID=study.patientID ";
		}
		if (isNeedSeries()) {
			sql = sql + "INNER JOIN SeriesEntity AS series on series.studyUID=study.studyUID ";
		}
		return sql;
	}

	public String studyQuery(String studyUID, Set<Tags> fields, Config cfg) {
		clear();
		builder.setEncodeFrom(cfg.getEncodingTo()); // Filter from
		builder.setEncodeTo(cfg.getEncoding()); // Filter to
		builder.setStudyUID(studyUID); // filter by StudyUID

		fieldBuilder.setFieldTags(fields); // return fields
		fieldBuilder.addStudyUID() // return StudyInstanceUID field
				.addStudyDate() // return StudyDate field
				.addStudyTime() // return StudyTime field
				.addStudyDescription() // return StudyDescription field
				.addPatientName() // return PatientName field
				.addPatientID() // return PatientID field
				.addAccessionNumber() // return AccessionNumber field
				.addReceived() // return ReceivedDate field
				.addSourceAE() // return RetrieveAETitle field
				.addStudyID() // return StudyID field
				.addReferringPhysician(); // return ReferringPhysician field

		var selectFields = fieldBuilder.getSelectFields();
		var sql = SELECT + String.join(", ", selectFields) +
				" FROM StudyEntity AS study " + addJoins();
		// WHERE is appended unconditionally, so the study UID filter must yield a condition here.
		sql += WHERE + builder.build();

		LOG.debug("Search study sql {} parameters {}", sql, builder.getParameters());
		return sql;
	}

	public String seriesQuery(String studyUID, Set<Tags> fields, Config cfg) {
		clear();
		builder.setEncodeFrom(cfg.getEncodingTo()); // Filter from
		builder.setEncodeTo(cfg.getEncoding()); // Filter to
		builder.setSeriesStudyUID(studyUID); // filter by StudyUID

		fieldBuilder.setFieldTags(fields); // return fields
		// Aggregation is off for series rows, so modality is selected as a plain column.
		fieldBuilder.setModalityAggregate(false); // set modality aggregate
		fieldBuilder.addSeriesUID() // return SeriesInstanceUID field
				.addSeriesDescription() // return SeriesDescription field
				.addSeriesNumber() // return SeriesNumber field
				.addModality() // return Modality field
				.addSourceAE(); // return RetrieveAETitle field

		var selectedFields = String.join(", ", fieldBuilder.getSelectFields());
		var sql = SELECT + String.join(", ", selectedFields) +
				" FROM SeriesEntity AS series ";
		sql += WHERE + builder.build();

		LOG.debug("Search series sql {} parameters {}", sql, builder.getParameters());
		return sql;
	}

	/**
	 * No Config is taken here, so the series UID gets no encoding conversion.
	 */
	public String instancesQuery(String seriesUID, Set<Tags> fields) {
		clear();
		builder.setInstanceSeriesUID(seriesUID);

		fieldBuilder.setFieldTags(fields); // return fields
		fieldBuilder.addSOPClassUID() // return SOPClassUID field
				.addInstanceUID() // return SOPInstanceUID field
				.addNumberOfFrames() // return NumberOfFrames field
				.addInstanceNumber() // return InstanceNumber field
				.addBitsStored() // return BitsStored field
				.addTransferSyntaxUID();  // return TransferSyntaxUID field

		var selectedFields = String.join(", ", fieldBuilder.getSelectFields());
		var sql = SELECT + selectedFields +
				" FROM ImageEntity as instance WHERE " + builder.build();
		LOG.debug("Search instances sql {} parameters {}", sql, builder.getParameters());
		return sql;
    }
}
