/*
 * Runs a QIDO-RS study search against one configured PACS and turns the returned attribute rows
 * into Study objects. findStudies first validates the filter tags with checkNotImplemented. It
 * then maps filters and fields to TagsSpec entries, with updateFilterItems adjusting modality,
 * strictness and multi-value rules. Next it requests pages by offset and limit until a short or
 * empty page arrives or the overall result cap is used up, building each query string with
 * getQueryParamsForRequest. The collected rows are thinned by
 * FilterForSingleObjectsWithCertainModality, converted by formatStudy and sorted by descending
 * study date and time strings.
 */
package com.ellerel.pacs.gateway.plugin.dicomweb;

import com.ellerel.gateway.sdk.common.SearchAPI;
import com.ellerel.gateway.sdk.common.model.Study;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.dicomweb.attribute.AttributeResolver;
import com.ellerel.pacs.gateway.plugin.dicomweb.attribute.TagsSpec;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.QueryParamsBuilder;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.Request;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.RequestBuilder;
import com.ellerel.pacs.gateway.plugin.dicomweb.utils.CommonUtils;
import com.ellerel.trustedmessages.MessageCodes;
import com.ellerel.trustedmessages.MessageParameters;
import com.ellerel.trustedmessages.UserFriendlyException;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class Qido  {
	public static final String ACTION = "/studies";
	private static final Logger LOG = LoggerFactory.getLogger(Qido.class);
	private final RequestBuilder requestBuilder;
	private static final String QIDO_PARAM_INCLUDEFIELD = "includefield";
	/**
	 * When true, backslash-separated multi-values in filter strings are sent with commas instead.
	 */
	private final boolean separateValuesWithCommas;
	private final int pageSize;
	/**
	 * Stays null unless the configuration explicitly sets multiple-modality support to false; a
	 * null setting counts as supported, so multi-value modality filters then pass.
	 */
	private UserFriendlyException multipleModalityException = null;
	private final PluginConfiguration configuration;

	Qido(RequestBuilder requestBuilder, PluginConfiguration configuration) {
		this.requestBuilder = requestBuilder;
		this.configuration = configuration;
		separateValuesWithCommas = configuration.getMultivalueSeparatorIsComma();
		this.pageSize = configuration.getSearchPageSize();
		if (Boolean.FALSE.equals(configuration.getMultipleModalitySupport()))
			multipleModalityException =
					new UserFriendlyException(MessageCodes.MULTI_MOD_SEARCH_NOT_SUPPORTED)
					.withMessageParameter(MessageParameters.STORAGE, configuration.getId());
	}
	
	/**
	 * Called by AttributeResolver for each filter spec. Modality filters are sent under the
	 * Modalities In Study tag and carry the multi-value rejection message; study UID and study
	 * date filters are sent as strict matches.
	 */
	private void updateFilterItems(TagsSpec item) {
		if (item.getResultTag() == Tags.MODALITY) {
			item.setValueTag(Tags.MODALITIES_IN_STUDY.getTag());
			item.setMessageMultipleValues(multipleModalityException);
		}
		if (item.getResultTag() == Tags.STUDY_INSTANCE_UID
				|| item.getResultTag() == Tags.STUDY_DATE)
			item.setStrict(true);
	}

	public Collection<Study> findStudies(SearchAPI.Query query) {
		final Instant startTime = Instant.now();

		Map<Tags, Object> filters = query.getTagsFilters();
		Set<Tags> fields = query.getTagsFields();

		if (LOG.isDebugEnabled())
			LOG.debug("findStudies started for storageId={}, filters={} and fields={}",
					CommonUtils.getDump(configuration.getId()), filters, fields);

		checkNotImplemented(query.getFilters());
		final Map<Tags, TagsSpec> filterMapping
			= AttributeResolver.filterTagsToSpec(filters, configuration, this::updateFilterItems);
		final Map<Tags, TagsSpec> fieldMapping
			= AttributeResolver.fieldTagsToSpec(fields, configuration);
		// The study UID is always requested, even if the caller did not ask for it, because
		// formatStudy reads it to build each Study.
		fieldMapping.computeIfAbsent(Tags.STUDY_INSTANCE_UID,
				k -> AttributeResolver.DEFINED_TAGS.get(Tags.STUDY_INSTANCE_UID));
		// the modality field is requested as Modalities In Study
		TagsSpec modSpec = fieldMapping.get(Tags.MODALITY);
		if (modSpec != null) modSpec.setValueTag(Tags.MODALITIES_IN_STUDY.getTag());

		int remaining = PluginConfiguration.MAX_SEARCH_RESULTS;
		int offset = 0;
		LinkedList<LinkedHashMap<String, AttributeElement>> allStudies = new LinkedList<>();
		// Example with pageSize 100 and a cap of 250: limits 100, 100, 50 at offsets 0, 100, 200.
		// A page shorter than its limit or a null response ends the loop early.
		for (int iteration = 1; remaining > 0; ++iteration) {
			int limit = Math.min(this.pageSize, remaining);
			if (iteration > 1) {
				LOG.debug("Attempting search page #{} with offset={} and limit={}",
						iteration, offset, limit);
			}
			try (Request request = requestBuilder.buildRequest("", "", "",
						getQueryParamsForRequest(fieldMapping, filterMapping,
												 offset, limit))) {
				var studies = request.<LinkedList<LinkedHashMap<String, AttributeElement>>>
					getSuccessResponse(Request.DICOM_ATTRIBUTES_LIST);
				if (studies == null) { // pacs returns no data
					remaining = 0;
				} else {
					allStudies.addAll(studies);
					// A full page means more rows may exist, so the next page is requested at the
					// advanced offset.
					if (studies.size() < limit) { // pacs returned all data
						remaining = 0;
					} else {
						remaining -= limit;
						offset += limit;
					}
				}
			}
		}

		FilterForSingleObjectsWithCertainModality filter =
				new FilterForSingleObjectsWithCertainModality(configuration.getSearchSkipsSingleObjOfMods());
		// Sorting compares the joined date and time strings, reversed so the largest value comes
		// first; toList returns an unmodifiable list.
		Collection<Study> result = allStudies.stream()
				.filter(filter::mustKeep)
				.map(s -> formatStudy(fieldMapping, s))
				.sorted(Comparator.comparing(Qido::getStudyDateAndTime).reversed())
				.toList();

		if (LOG.isDebugEnabled()) {
			String removedObjects = "";
			if (filter.getNumRemoved() > 0)
				removedObjects = " (" + filter.getNumRemoved()
					+ " removed due to searchSkipsSingleObjOfMods)";
			LOG.debug("findStudies finished for storageId={}, {} result(s){}, done in {} ms",
					CommonUtils.getDump(configuration.getId()), result.size(), removedObjects,
					Duration.between(startTime, Instant.now()).toMillis());
		}
		return result;
	}

	/**
	 * Every filter tag must be in one of the supported lists or the ignored set, otherwise the
	 * search fails before any request. Ignored tags are collected rather than rejected, but if
	 * they are the only filters that carry a value, the search is refused too.
	 */
	public static void checkNotImplemented(Map<Integer, Object> filters) {
		List<String> foundIgnorable = new ArrayList<>();
		int foundSupported = 0;

		for (var item : filters.entrySet()) {
			int tag = item.getKey();
			boolean strict = supportedStrictFilterTags.contains(tag);
			if (!(supportedFilterTags.contains(tag) || strict)) {
				if (ignoredFilterTags.contains(tag)) {
					foundIgnorable.add(Tags.getTagHexString(tag));
					continue;
				}
				String tagString = Tags.getTagHexString(tag);
				LOG.error("Search filter {} is not implemented.", tagString);
				throw new DicomWebPluginFilterNotExistsException(
							"Search filter " + tagString + " is not implemented.");
			}
			// Only non-strict supported filters with a non-empty value count. Example: an ignored
			// folder UID plus an empty patient ID gives one ignorable and zero supported, so the
			// exception below is thrown.
			foundSupported += (strict || AttributeResolver.isEmptyValue(item.getValue())) ? 0 : 1;
		}

		if (!foundIgnorable.isEmpty() && foundSupported == 0) {
			// With only ignored filter items present the PACS
			// would likely return too many results, so it is not queried.
			throw new DicomWebPluginFilterNotExistsException(
						"After ignoring known unsupported filter(s) "
						+ foundIgnorable + ", no filters remain."
						+ " Will not query the PACS to prevent too many results.");
		}
	}

	/**
	 * Used only as the sort key in findStudies, so the exact string format decides the order.
	 */
	private static String getStudyDateAndTime(Study s) {
		return s.getAttribute(Tags.STUDY_DATE) + " " + s.getAttribute(Tags.STUDY_TIME);
	}
	
	/**
	 * A message makes a backslash-separated value with two or more parts an error. "CT\MR" splits
	 * into two and throws; "CT\" splits into one because split drops trailing empty parts. A
	 * non-exception message must be a String.
	 */
	public static void checkIfMultipleValuesAllowed(String value, Object message) {
		if ((message != null) && (value.split("\\\\").length > 1)) {
			if (message instanceof UserFriendlyException) {
				throw (UserFriendlyException)message;
			}
			throw new DicomWebPluginException((String)message);
		}
	}
	
	/**
	 * Example: "CT\MR" becomes "CT,MR" when commas are configured.
	 */
	private String adjustMultipleValuesSeparator(String str) {
		if (separateValuesWithCommas) {
			return str.replace('\\', ',');
		}
		return str;
	}
	
	/**
	 * The offset is left out on the first page and limit is always sent. Fields that are not valid
	 * are not sent as includefield.
	 */
	private String getQueryParamsForRequest(Map<Tags, TagsSpec> fields, Map<Tags, TagsSpec> filters, int offset, int limit) {
		QueryParamsBuilder builder = new QueryParamsBuilder(configuration);
		if (offset > 0) builder.addParamField("offset", Integer.toString(offset));
		builder.addParamField("limit", Integer.toString(limit));
		for (TagsSpec item : fields.values()) {
			if (item.isValid()) {
				builder.addParamField(QIDO_PARAM_INCLUDEFIELD, item.getValueTagHexString());
			}
		}
		for (TagsSpec item : filters.values()) {
			String value = item.getValueString();
			// The multi-value check must run before the separator swap, because after it the value
			// no longer contains backslashes.
			checkIfMultipleValuesAllowed(value, item.getMessageMultipleValues());
			value = adjustMultipleValuesSeparator(value);
			if (item.isStrict()) {
				builder.addParamFieldStrict(item.getValueTagHexString(), value);
			} else {
				builder.addParamFieldWithNotStrictValue(item.getValueTagHexString(), value);				
			}
		}
		return builder.build();
	}
	
	/**
	 * The UID is looked up under whatever hex key its spec maps to, so it follows any value-tag
	 * change. A missing UID is logged and yields a Study with a null UID rather than an error.
	 */
	private Study formatStudy(Map<Tags, TagsSpec> fieldMapping, Map<String, AttributeElement> result) {
		AttributeElement uidAttribute =
				result.get(AttributeResolver.getTagHexString(fieldMapping, Tags.STUDY_INSTANCE_UID));
		String studyInstanceUid;
		if (uidAttribute == null) {
			studyInstanceUid = null;
			LOG.error("Search response without a Study Instance UID, study can't be opened in Viewer: {}", result);
		} else {
			studyInstanceUid = uidAttribute.getValuesAsString();
		}
		final Study study = new Study(studyInstanceUid);
		AttributeResolver.resolveValues(study, result, fieldMapping, configuration);
		// Set after resolveValues so the Study always carries the same UID it was built with,
		// overriding any value resolveValues wrote.
		study.setAttribute(Tags.STUDY_INSTANCE_UID, studyInstanceUid);
		return study;
	}

	public static class DicomWebPluginFilterNotExistsException extends DicomWebPluginException {
		DicomWebPluginFilterNotExistsException(String message) {
			super(message);
		}
	}

	private static final List<Integer> supportedStrictFilterTags = Arrays.asList(
		   Tags.STRICT_ACCESSION_NUMBER.getTag(),
		   Tags.STRICT_PATIENT_ID.getTag(),
		   Tags.STRICT_PATIENT_NAME.getTag()
	);

	private static final List<Integer> supportedFilterTags = Arrays.asList(
		   Tags.STUDY_INSTANCE_UID.getTag(),
		   Tags.STUDY_DATE.getTag(),
		   Tags.PATIENT_NAME.getTag(),
		   Tags.PATIENT_ID.getTag(),
		   Tags.ACCESSION_NUMBER.getTag(),
		   Tags.MODALITY.getTag(),
		   Tags.STUDY_DESCRIPTION.getTag(),
		   Tags.SOURCE_AE_TITLE.getTag()
	);

	// unsupported filter items that are skipped instead of rejected
	private static final Set<Integer> ignoredFilterTags = Collections.singleton(
		   Tags.NON_DICOM_FOLDER_STUDY_UID.getTag()
	);

	/**
	 * Holds a removal count, so one instance serves a single search.
	 */
	static class FilterForSingleObjectsWithCertainModality {
		private int numRemoved = 0;
		private final Set<String> disallowedModalities;

		FilterForSingleObjectsWithCertainModality(Set<String> modalities) {
			this.disallowedModalities = modalities;
		}

		int getNumRemoved() { return numRemoved; }

		/**
		 * Drops a row only when the set is non-empty, the value under "00201208" equals "1", and
		 * the whole string under "00080061" is in the set. A missing count reads as "0", so that
		 * row is kept.
		 */
		boolean mustKeep(Map<String, AttributeElement> result) {
			if (!disallowedModalities.isEmpty()) {
				String numInstances = "0";
				AttributeElement attr = result.get("00201208");
				if (attr != null) numInstances = attr.getValuesAsString();

				if ("1".equals(numInstances)) {
					String modalities = "";
					attr = result.get("00080061");
					if (attr != null) modalities = attr.getValuesAsString();

					if (disallowedModalities.contains(modalities)) {
						++numRemoved;
						return false;
					}
				}
			}

			return true;
		}
	}
}
