/*
 * Maps requested field and filter tags to TagsSpec entries and reads result values from a dataset
 * keyed by tag hex strings. Lookups prefer the plugin configuration's tag map and fall back to the
 * built-in DEFINED_TAGS table, and each spec found is copied, so setting its value, type or strict
 * flag leaves the shared entries unchanged. fieldTagsToSpec and filterTagsToSpec build
 * insertion-ordered maps, getTagsByLevel narrows such a map to one query level, and resolveValues
 * writes one attribute per spec into an Element, converting by the spec's TagType. The STRICT_*
 * tags never become specs of their own; as filters they only switch on strict matching for the tag
 * they map to.
 */
package com.ellerel.pacs.gateway.plugin.dicomweb.attribute;

import com.ellerel.gateway.sdk.common.model.Element;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.dicomweb.AttributeElement;
import com.ellerel.pacs.gateway.plugin.dicomweb.PluginConfiguration;
import com.ellerel.pacs.gateway.plugin.dicomweb.utils.AttributesUtils;
import com.ellerel.pacs.gateway.plugin.dicomweb.utils.CommonUtils;
import com.ellerel.pacs.gateway.plugin.dicomweb.utils.DicomDateAndTime;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AttributeResolver {

    private static final Logger LOG = LoggerFactory.getLogger(AttributeResolver.class);

    /**
     * Filled once by the static block below and then read only through the unmodifiable
     * DEFINED_TAGS view. Entries built without a level argument keep the TagsSpec default level of
     * STUDY.
     */
    private static final Map<Tags, TagsSpec> definedTags = new HashMap<>();
    /**
     * Maps each STRICT_* pseudo-tag to the real tag whose strict flag it controls; the pseudo-tags
     * are never resolved as fields or filters.
     */
    private static final Map<Tags, Tags> strictTags = new HashMap<>();
    public static final Map<Tags, TagsSpec> DEFINED_TAGS;

    static {
        definedTags.put(Tags.STUDY_DATE, new TagsSpec(Tags.STUDY_DATE, TagType.DATE));
        definedTags.put(Tags.STUDY_TIME, new TagsSpec(Tags.STUDY_TIME, TagType.TIME));
        definedTags.put(Tags.ACCESSION_NUMBER, new TagsSpec(Tags.ACCESSION_NUMBER, TagType.STRING));
        definedTags.put(Tags.STUDY_DESCRIPTION, new TagsSpec(Tags.STUDY_DESCRIPTION, TagType.STRING));
        definedTags.put(Tags.REFERRING_PHYSICIAN_NAME, new TagsSpec(Tags.REFERRING_PHYSICIAN_NAME, TagType.PERSON_NAME));
        definedTags.put(Tags.PATIENT_NAME, new TagsSpec(Tags.PATIENT_NAME, TagType.PERSON_NAME));
        definedTags.put(Tags.PATIENT_ID, new TagsSpec(Tags.PATIENT_ID, TagType.STRING));
        definedTags.put(Tags.PATIENT_BIRTH_DATE, new TagsSpec(Tags.PATIENT_BIRTH_DATE, TagType.DATE));
        definedTags.put(Tags.PATIENT_SEX, new TagsSpec(Tags.PATIENT_SEX, TagType.STRING));
        definedTags.put(Tags.ADDITIONAL_PATIENT_HISTORY, new TagsSpec(Tags.ADDITIONAL_PATIENT_HISTORY, TagType.STRING));
        definedTags.put(Tags.STUDY_INSTANCE_UID, new TagsSpec(Tags.STUDY_INSTANCE_UID, TagType.STRING));
        definedTags.put(Tags.STUDY_ID, new TagsSpec(Tags.STUDY_ID, TagType.STRING));
        definedTags.put(Tags.MODALITIES_IN_STUDY, new TagsSpec(Tags.MODALITIES_IN_STUDY, TagType.STRING));
        // Listed at both SERIES and STUDY, so getTagsByLevel returns it for either level, unlike
        // the other entries, which belong to one level.
        definedTags.put(Tags.MODALITY, new TagsSpec(Tags.MODALITY, TagType.STRING, Level.SERIES, Level.STUDY));

        definedTags.put(Tags.SERIES_DESCRIPTION, new TagsSpec(Tags.SERIES_DESCRIPTION, TagType.STRING, Level.SERIES));
        definedTags.put(Tags.SERIES_NUMBER, new TagsSpec(Tags.SERIES_NUMBER, TagType.NUMBER, Level.SERIES));
        definedTags.put(Tags.SERIES_INSTANCE_UID, new TagsSpec(Tags.SERIES_INSTANCE_UID, TagType.STRING, Level.SERIES));

        definedTags.put(Tags.TRANSFER_SYNTAX_UID, new TagsSpec(Tags.TRANSFER_SYNTAX_UID, TagType.STRING, Level.IMAGE));
        definedTags.put(Tags.SOP_CLASS_UID, new TagsSpec(Tags.SOP_CLASS_UID, TagType.STRING, Level.IMAGE));
        definedTags.put(Tags.SOP_INSTANCE_UID, new TagsSpec(Tags.SOP_INSTANCE_UID, TagType.STRING, Level.IMAGE));
        definedTags.put(Tags.BITS_STORED, new TagsSpec(Tags.BITS_STORED, TagType.NUMBER, Level.IMAGE));
        definedTags.put(Tags.NUMBER_OF_FRAMES, new TagsSpec(Tags.NUMBER_OF_FRAMES, TagType.NUMBER, Level.IMAGE));
        definedTags.put(Tags.INSTANCE_NUMBER, new TagsSpec(Tags.INSTANCE_NUMBER, TagType.NUMBER, Level.IMAGE));

        // Built with value tag INVALID_TAG, so isValid is false: as fields these are resolved
        // against an empty dataset, and as filters setFilterData drops them after the callback has
        // run.
        definedTags.put(Tags.SOURCE_AE_TITLE, new TagsSpec(Tags.SOURCE_AE_TITLE, TagType.STRING, TagsSpec.INVALID_TAG));
        definedTags.put(Tags.STUDY_RECEIVED_DATE, new TagsSpec(Tags.STUDY_RECEIVED_DATE, TagType.DATETIME, TagsSpec.INVALID_TAG));

        strictTags.put(Tags.STRICT_PATIENT_ID, Tags.PATIENT_ID);
        strictTags.put(Tags.STRICT_ACCESSION_NUMBER, Tags.ACCESSION_NUMBER);
        strictTags.put(Tags.STRICT_PATIENT_NAME, Tags.PATIENT_NAME);

        DEFINED_TAGS = Collections.unmodifiableMap(definedTags);
    }

    private AttributeResolver() {
    }

    /**
     * Returns a new HashMap of the specs whose level list contains the given level, so the order
     * of a LinkedHashMap input is not kept; for example SERIES keeps MODALITY and SERIES_NUMBER
     * but not STUDY_DATE.
     */
    public static Map<Tags, TagsSpec> getTagsByLevel(Level level, Map<Tags, TagsSpec> fields) {
        Map<Tags, TagsSpec> items = new HashMap<>();
        fields.forEach((tag, tagsSpec) -> {
            if (tagsSpec.hasLevel(level)) {
                items.put(tag, tagsSpec);
            }
        });
        return items;
    }

    public static void resolveValues(Element resultData, Map<String, AttributeElement> dataset, Map<Tags, TagsSpec> fields, PluginConfiguration config) {
        // Invalid specs are resolved against this empty map rather than the real dataset, so each
        // requested field still gets an attribute set on the result.
        Map<String, AttributeElement> datasetEmpty = new HashMap<>(0);
        for (Map.Entry<Tags, TagsSpec> item : fields.entrySet()) {
            TagsSpec tagsSpec = item.getValue();
            Tags tag = item.getKey();
            if (!tagsSpec.isValid()) {
                resultData.setAttribute(tag, resolveValueByType(tagsSpec, datasetEmpty, config));
            } else {
                resultData.setAttribute(tag, resolveValueByType(tagsSpec, dataset, config));
            }
            if (LOG.isTraceEnabled()) {
                LOG.trace("Resolve tag:{}={}, level={}", tag, resultData.getAttribute(tag), tagsSpec.getLevel());
            }
        }
    }

    /**
     * Reads the value stored under the spec's value-tag hex string and converts it by value type;
     * OBJECT, and any type not handled here, yields null. Dates, times and date-times go through
     * DicomDateAndTime, and person names use the configured person-name setting.
     */
    public static Object resolveValueByType(TagsSpec tagsSpec, Map<String, AttributeElement> dataset, PluginConfiguration config) {
        TagType valueType = tagsSpec.getValueType();
        String valueTag = tagsSpec.getValueTagHexString();
        if (valueType == TagType.STRING) {
            return AttributesUtils.getElementValueAsString(dataset, valueTag);
        } else if (valueType == TagType.DATE) {
            return DicomDateAndTime.formatDicomDate(AttributesUtils.getElementValueAsString(dataset, valueTag));
        } else if (valueType == TagType.TIME) {
            return DicomDateAndTime.formatDicomTime(AttributesUtils.getElementValueAsString(dataset, valueTag));
        } else if (valueType == TagType.DATETIME) {
            return DicomDateAndTime.formatDicomDatetime(AttributesUtils.getElementValueAsString(dataset, valueTag));
        } else if (valueType == TagType.PERSON_NAME) {
            return AttributesUtils.getNameElement(dataset, valueTag, config.getDicomPersonName());
        } else if (valueType == TagType.NUMBER) {
            String value = AttributesUtils.getElementValueAsString(dataset, valueTag);
            if (!CommonUtils.isEmpty(value)) {
                try {
                    // A dot picks Double, otherwise Integer: "1.5" gives 1.5 and "12" gives 12,
                    // while "abc", "1e3" or "3000000000" (beyond int range) throw, the exception
                    // is swallowed and 0 is returned, the same as for an empty value.
                    if (value.contains(".")) {
                        return Double.parseDouble(value);
                    } else {
                        return Integer.parseInt(value);
                    }
                } catch (Exception ignore) {
                }
            }
            return 0;
        }
        return null;
    }

    /**
     * Builds an insertion-ordered map from requested field tags to copied specs. Each field is
     * re-resolved to its Tags constant by number; numbers with no constant are logged and skipped,
     * STRICT_* pseudo-tags are skipped, and a repeated tag replaces the earlier spec while keeping
     * its first position.
     */
    public static Map<Tags, TagsSpec> fieldTagsToSpec(Collection<Tags> fields, PluginConfiguration config) {
        Map<Tags, TagsSpec> mappedTags = new LinkedHashMap<>();
        if (CommonUtils.isEmpty(fields)) {
            return mappedTags;
        }
        Map<Tags, TagsSpec> tagsConfig = config.getTagConfiguration();
        for (Tags item : fields) {
            Tags tag = Tags.getTagsByTag(item.getTag());
            if (tag != null) {
                if (strictTags.containsKey(tag)) {
                    continue;
                }
                TagsSpec attribute = getAttributeByTag(tag, tagsConfig);
                if (attribute != null) {
                    TagsSpec copied = attribute.copy();
                    // Run on the copy so that a config entry typed OBJECT takes the built-in type
                    // for the same result tag.
                    updateTagType(copied);
                    mappedTags.put(tag, copied);
                } else {
                    LOG.warn("Field tag {} not found in config or predefined list - mark as invalid and result will be empty/null/0", tag);
                    // The placeholder keeps type OBJECT and level STUDY, so the field still
                    // appears in the output but resolveValueByType gives null for it, and
                    // getTagsByLevel drops it for any other level.
                    mappedTags.put(tag, new TagsSpec(tag, TagsSpec.INVALID_TAG));
                }
            } else {
                LOG.warn("Field tag {} not found in API", item);
            }
        }
        LOG.trace("Mapped field tags:{}", mappedTags);
        return mappedTags;
    }

    /**
     * A config entry takes precedence over the built-in entry for the same tag.
     */
    private static TagsSpec getAttributeByTag(Tags tag, Map<Tags, TagsSpec> tagsConfig) {
        TagsSpec attribute = tagsConfig.get(tag);
        if (attribute == null) {
            attribute = DEFINED_TAGS.get(tag);
        }
        return attribute;
    }

    /**
     * Works like fieldTagsToSpec but for filters keyed by tag with their match values. The local
     * set shadows the static strictTags field, hence the qualified name below; it collects the
     * real tags named by STRICT_* filters, whose own values are never read. Strict flags are
     * applied only after all filters are mapped, because a pseudo-tag may come before its target
     * in iteration order.
     */
    public static Map<Tags, TagsSpec> filterTagsToSpec(Map<Tags, Object> filters, PluginConfiguration config, Consumer<TagsSpec> updateItem) {
        Map<Tags, TagsSpec> mappedTags = new LinkedHashMap<>();
        if (CommonUtils.isEmpty(filters)) {
            return mappedTags;
        }
        Map<Tags, TagsSpec> tagsConfig = config.getTagConfiguration();
        Set<Tags> strictTags = new HashSet<>();
        for (Map.Entry<Tags, Object> item : filters.entrySet()) {
            Tags tag = Tags.getTagsByTag(item.getKey().getTag());
            if (tag != null) {
                if (AttributeResolver.strictTags.containsKey(tag)) {
                    strictTags.add(AttributeResolver.strictTags.get(tag));
                } else {
                    setFilterData(item, mappedTags, getAttributeByTag(tag, tagsConfig), tag, updateItem);
                }
            } else {
                LOG.warn("Filter tag {}={} not found in API", item.getKey(), item.getValue());
            }
        }
        updateStrictSpec(mappedTags, strictTags, config);
        LOG.trace("Mapped filters tags:{}", mappedTags);
        return mappedTags;
    }

    /**
     * Order matters: missing specs and blank values are skipped, the copy receives the filter
     * value, then its type is settled, then the callback may change it, and only afterwards is
     * validity checked, so whatever the callback changes decides whether the filter is kept.
     */
    private static void setFilterData(Map.Entry<Tags, Object> item, Map<Tags, TagsSpec> mappedTags, TagsSpec attribute, Tags tag, Consumer<TagsSpec> updateItem) {
        if (attribute == null) {
            LOG.warn("Filter tag {} not found in config or predefined list - skip", tag);
            return;
        }

        if (isEmptyValue(item.getValue())) {
            LOG.warn("Filter {}={} value is empty - skip", tag, item.getValue());
            return;
        }

        TagsSpec copied = attribute.copy();
        copied.setValue(item.getValue());
        updateTagType(copied);
        if (updateItem != null) {
            updateItem.accept(copied);
        }
        if (copied.isValid()) {
            mappedTags.put(tag, copied);
        } else {
            LOG.warn("Filter {}={} perhaps not configured - skip", tag, item.getValue());
        }
    }

    /**
     * Runs three passes in order: STRICT_* pseudo-tags mark their targets, configured other strict
     * tags mark specs matching by result-tag or value-tag number, and a non-null global strict
     * switch then sets the strict flag of the patient ID, accession number and patient name specs
     * to its own value. The last pass wins, so with STRICT_PATIENT_ID present but the switch
     * false, the PATIENT_ID filter ends up not strict.
     */
    private static void updateStrictSpec(Map<Tags, TagsSpec> mappedTags, Set<Tags> strictTags, PluginConfiguration config) {
        strictTags.forEach(tag -> {
            TagsSpec attribute = mappedTags.get(tag);
            if (attribute != null) {
                attribute.setStrict(true);
            }
        });

        mappedTags.forEach((tag, attribute) -> {
            if (config.getOtherStrictSearchTags().contains(attribute.getResultTag().getTag()) || config.getOtherStrictSearchTags().contains(attribute.getValueTag())) {
                attribute.setStrict(true);
            }
        });
        Boolean strict = config.getStrictSearchIsEnabled();
        if (strict != null) {
            AttributeResolver.strictTags.values().forEach(tag -> {
                TagsSpec attribute = mappedTags.get(tag);
                if (attribute != null) {
                    attribute.setStrict(Boolean.TRUE.equals(strict));
                }
            });
        }
    }

    /**
     * Replaces only OBJECT, taking the built-in type for the result tag; when there is no built-in
     * entry the type stays OBJECT and resolves to null.
     */
    private static void updateTagType(TagsSpec tagsSpec) {
        if (tagsSpec.getValueType() == TagType.OBJECT) {
            TagsSpec attribute = DEFINED_TAGS.get(tagsSpec.getResultTag());
            if (attribute != null) {
                tagsSpec.setValueType(attribute.getValueType());
            }
        }
    }

    /**
     * Gives the dataset key for a tag: the value tag of its spec in fieldsTags, else of its
     * built-in spec, else the tag's own hex string. A configured spec whose value tag differs from
     * its result tag therefore yields the value tag's hex.
     */
    public static String getTagHexString(Map<Tags, TagsSpec> fieldsTags, Tags tag) {
        TagsSpec spec = fieldsTags.get(tag);
        if (spec == null) {
            spec = DEFINED_TAGS.get(tag);
        }
        if (spec == null) {
            return tag.getTagHexString();
        }
        return spec.getValueTagHexString();
    }

    /**
     * A null value or one whose string form is only whitespace counts as empty, so "  " is empty
     * while 0 is not.
     */
    public static boolean isEmptyValue(Object value) {
        return value == null || value.toString().trim().isEmpty();
    }

}
