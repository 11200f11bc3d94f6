/*
 * Maps API Tags to TagAttribute descriptors and turns DICOM datasets into result values. A static
 * table gives each known Tags its DICOM tag number, value type and levels, and a second table
 * links each strict pseudo-tag to the base tag it marks. Requested fields and filters are mapped
 * to copies of descriptors, taking the configuration's tag settings first and the static table
 * second. For filters, strict pseudo-tags are collected and applied afterwards as a strict flag on
 * their base attributes, which the configuration flag can override. At result time, values are
 * read from either a dcm4che2 or an archimed DicomObject and converted by the descriptor's type
 * before being stored on the result Element.
 */
package com.ellerel.pacs.gateway.plugin.qr.attribute;

import com.archimed.dicom.DDate;
import com.archimed.dicom.Person;
import com.ellerel.gateway.sdk.common.model.Element;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.qr.CommonUtil;
import com.ellerel.pacs.gateway.plugin.qr.PluginConfiguration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.dcm4che2.data.DicomObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AttributeResolver {
    private static final Logger LOG = LoggerFactory.getLogger(AttributeResolver.class);
    /**
     * Mutable backing table, filled once in the static block and published read-only through
     * DEFINED_TAGS.
     */
    private static final Map<Tags, TagAttribute> definedTags = new HashMap<>();
    /**
     * Key is the strict pseudo-tag and value is the base tag it makes strict, e.g.
     * STRICT_PATIENT_ID to PATIENT_ID.
     */
    private static final Map<Tags, Tags> strictTags = new HashMap<>();
    public static final Map<Tags, TagAttribute> DEFINED_TAGS;

    static {
        definedTags.put(Tags.STUDY_DATE,
                new TagAttribute(Tags.STUDY_DATE, TagType.DATE, 0x00080020));
        definedTags.put(Tags.STUDY_TIME,
                new TagAttribute(Tags.STUDY_TIME, TagType.TIME, 0x00080030));
        definedTags.put(Tags.ACCESSION_NUMBER,
                new TagAttribute(Tags.ACCESSION_NUMBER, TagType.STRING, 0x00080050));
        definedTags.put(Tags.STUDY_DESCRIPTION,
                new TagAttribute(Tags.STUDY_DESCRIPTION, TagType.STRING, 0x00081030));
        definedTags.put(Tags.REFERRING_PHYSICIAN_NAME,
                new TagAttribute(Tags.REFERRING_PHYSICIAN_NAME, TagType.PERSON_NAME, 0x00080090));
        definedTags.put(Tags.PATIENT_NAME,
                new TagAttribute(Tags.PATIENT_NAME, TagType.PERSON_NAME, 0x00100010));
        definedTags.put(Tags.PATIENT_ID,
                new TagAttribute(Tags.PATIENT_ID, TagType.STRING, 0x00100020));
        definedTags.put(Tags.PATIENT_BIRTH_DATE,
                new TagAttribute(Tags.PATIENT_BIRTH_DATE,
                        TagType.DATE, 0x00100030));
        definedTags.put(Tags.PATIENT_SEX,
                new TagAttribute(Tags.PATIENT_SEX, TagType.STRING, 0x00100040));
        definedTags.put(Tags.ADDITIONAL_PATIENT_HISTORY,
                new TagAttribute(Tags.ADDITIONAL_PATIENT_HISTORY,
                        TagType.STRING, 0x001021B0));
        definedTags.put(Tags.STUDY_INSTANCE_UID,
                new TagAttribute(Tags.STUDY_INSTANCE_UID,
                        TagType.STRING, 0x0020000D));
        definedTags.put(Tags.STUDY_ID,
                new TagAttribute(Tags.STUDY_ID, TagType.STRING, 0x00200010));
        definedTags.put(Tags.MODALITIES_IN_STUDY,
                new TagAttribute(Tags.MODALITIES_IN_STUDY, TagType.STRING, 0x00080061));

        // Modality is given both STUDY and SERIES levels, so it qualifies for getTagsByLevel at
        // either level.
        definedTags.put(Tags.MODALITY,
                new TagAttribute(Tags.MODALITY, TagType.STRING, 0x00080060, Level.STUDY, Level.SERIES));
        definedTags.put(Tags.SERIES_DESCRIPTION,
                new TagAttribute(Tags.SERIES_DESCRIPTION, TagType.STRING, 0x0008103E, Level.SERIES));
        definedTags.put(Tags.SERIES_NUMBER,
                new TagAttribute(Tags.SERIES_NUMBER, TagType.NUMBER, 0x00200011, Level.SERIES));
        definedTags.put(Tags.SERIES_TIME,
                new TagAttribute(Tags.SERIES_TIME, TagType.TIME, 0x00080031, Level.SERIES));
        definedTags.put(Tags.SERIES_INSTANCE_UID,
                new TagAttribute(Tags.SERIES_INSTANCE_UID, TagType.STRING, 0x0020000E, Level.SERIES));
        definedTags.put(Tags.TRANSFER_SYNTAX_UID,
                new TagAttribute(Tags.TRANSFER_SYNTAX_UID, TagType.STRING, 0x00020010, Level.IMAGE));
        definedTags.put(Tags.SOP_CLASS_UID,
                new TagAttribute(Tags.SOP_CLASS_UID, TagType.STRING, 0x00080016, Level.IMAGE));
        definedTags.put(Tags.SOP_INSTANCE_UID,
                new TagAttribute(Tags.SOP_INSTANCE_UID, TagType.STRING, 0x00080018, Level.IMAGE));
        definedTags.put(Tags.BITS_STORED,
                new TagAttribute(Tags.BITS_STORED, TagType.NUMBER, 0x00280101, Level.IMAGE));
        definedTags.put(Tags.NUMBER_OF_FRAMES,
                new TagAttribute(Tags.NUMBER_OF_FRAMES, TagType.NUMBER, 0x00280008, Level.IMAGE));
        definedTags.put(Tags.INSTANCE_NUMBER,
                new TagAttribute(Tags.INSTANCE_NUMBER, TagType.NUMBER, 0x00200013, Level.IMAGE));
        definedTags.put(Tags.SOURCE_AE_TITLE,
                new TagAttribute(Tags.SOURCE_AE_TITLE, TagType.STRING, 0, Level.STUDY, Level.SERIES));
        definedTags.put(Tags.STUDY_RECEIVED_DATE,
                new TagAttribute(Tags.STUDY_RECEIVED_DATE, TagType.STRING, 0));

        strictTags.put(Tags.STRICT_PATIENT_ID, Tags.PATIENT_ID);
        strictTags.put(Tags.STRICT_ACCESSION_NUMBER, Tags.ACCESSION_NUMBER);
        strictTags.put(Tags.STRICT_PATIENT_NAME, Tags.PATIENT_NAME);

        // Wrapped after all puts so callers see the finished table but cannot change it.
        DEFINED_TAGS = Collections.unmodifiableMap(definedTags);
    }

    private AttributeResolver() {
    }

    /**
     * Returns a new map but shares the same TagAttribute instances, so changing an entry affects
     * the source map as well.
     */
    public static Map<Tags, TagAttribute> getTagsByLevel(Level level, Map<Tags, TagAttribute> fields) {
        Map<Tags, TagAttribute> items = new HashMap<>();
        fields.forEach((tag, tagAttribute) -> {
            if (tagAttribute.hasLevel(level)) {
                items.put(tag, tagAttribute);
            }
        });
        return items;
    }

    /**
     * Every requested field gets an attribute on the result. Invalid descriptors are resolved from
     * null, so they still receive their type's fallback, e.g. 0 for NUMBER.
     */
    public static void resolveValues(Element resultData, Object dataset,
                                     Map<Tags, TagAttribute> fields, PluginConfiguration cfg) {
        for (Map.Entry<Tags, TagAttribute> fieldTag : fields.entrySet()) {
            TagAttribute tagAttribute = fieldTag.getValue();
            if (!tagAttribute.isValid()) {
                resultData.setAttribute(fieldTag.getKey(), resolveValue(tagAttribute, null, cfg));
            } else {
                resultData.setAttribute(fieldTag.getKey(),
                        resolveValue(fieldTag.getValue(), getTagValue(tagAttribute, dataset), cfg));
            }
            // The guard avoids the extra getAttribute lookup when trace logging is off.
            if (LOG.isTraceEnabled()) {
                LOG.trace("Resolve tag:{}={}", tagAttribute.getResultTag(),
                        resultData.getAttribute(fieldTag.getKey()));
            }
        }
    }

    /**
     * For dcm4che2, a single value is returned as a String, and anything else is returned as the
     * array, which may be null. For archimed, a negative int tag (group with its high bit set) is
     * split into two parts for get_ge. Any exception is logged and yields null.
     */
    public static Object getTagValue(TagAttribute tagAttribute, Object dataset) {
        try {
            int tagValue = tagAttribute.getValueTag();
            if (dataset instanceof DicomObject dicomData) {
                String[] items = dicomData.getStrings(tagValue);
                if (items != null && items.length == 1) {
                    return items[0];
                }
                return items;
            } else if (dataset instanceof com.archimed.dicom.DicomObject archimedData) {
                if (tagValue < 0) {
                    int[] tagParts = CommonUtil.getSplitTag(tagValue);
                    return archimedData.get_ge(tagParts[0], tagParts[1]);
                } else {
                    return archimedData.get(tagValue);
                }
            }
        } catch (Exception e) {
            LOG.error("Failed to get attribute value:{}", tagAttribute, e);
        }
        return null;
    }

    /**
     * Picks a string form by runtime type before the type-based conversion. Note that arrays are
     * joined through a Set, so ["CT","MR","CT"] gives "CT\MR" or "MR\CT": duplicates are dropped
     * and order is not fixed.
     */
    public static Object resolveValue(TagAttribute tagAttribute, Object attribute, PluginConfiguration cfg) {
        String value = null;
        if (attribute != null) {
            if (attribute instanceof Person) {
                value = resolvePersonName((Person) attribute, cfg);
            } else if (attribute instanceof DDate) {
                value = ((DDate) attribute).toDICOMString().trim();
            } else if (attribute instanceof String[]) {
                value = String.join("\\", Arrays.stream((String[]) attribute).collect(Collectors.toSet()));
            } else {
                value = attribute.toString().trim();
            }
        }
        return resolveValueByType(tagAttribute, value, cfg);
    }

    /**
     * In DICOM mode the components are kept raw and joined with "=". A phonetic part with no
     * ideographic part gets a doubled separator, so its position survives as in "A==P". Otherwise
     * "^" and "=" become spaces, parts are joined by a space and trimmed, so "DOE^JOHN" gives "DOE
     * JOHN".
     */
    private static String resolvePersonName(Person attribute, PluginConfiguration cfg) {
        boolean dicomPN = cfg.getDicomPersonName();
        String alphabeticName = getCleanPersonNameComponent(attribute.singleByteComponentGroup(), dicomPN);
        String ideographicName = getCleanPersonNameComponent(attribute.ideographicComponentGroup(), dicomPN);
        String phoneticName = getCleanPersonNameComponent(attribute.phoneticComponentGroup(), dicomPN);

        String separator = "=";
        if (!dicomPN) {
            separator = " ";
        }

        StringBuilder result = new StringBuilder();
        if (isNotEmptyPersonNameComponent(alphabeticName)) {
            result.append(CommonUtil.getString(alphabeticName));
        }
        boolean hasIdeographic = false;
        if (isNotEmptyPersonNameComponent(ideographicName)) {
            result.append(separator).append(CommonUtil.getString(ideographicName));
            hasIdeographic = true;
        }
        if (isNotEmptyPersonNameComponent(phoneticName)) {
            // Only in DICOM mode is the empty ideographic slot marked. With a space separator, an
            // extra space would add nothing.
            if (!hasIdeographic && !separator.equals(" ")) {
                result.append(separator);
            }
            result.append(separator).append(CommonUtil.getString(phoneticName));
        }
        if (!dicomPN) {
            return result.toString().trim();
        } else {
            return result.toString();
        }
    }

    /**
     * Emptiness is judged after stripping "^" and "=", so a component like "^^" counts as empty
     * even in DICOM mode.
     */
    private static boolean isNotEmptyPersonNameComponent(String value) {
        return !getCleanPersonNameComponent(value, false).isEmpty();
    }

    private static String getCleanPersonNameComponent(String value, boolean dicomPN) {
        if (dicomPN) {
            return value;
        }
        return CommonUtil.getString(value).replaceAll("[\\^=]", " ").trim();
    }

    /**
     * NUMBER values with "." become Double and the rest become Integer. A parse failure gives 0,
     * so "12.5" gives 12.5, while "abc" or "3000000000" (beyond int range) give 0. Types not
     * listed, such as OBJECT, return the string unchanged.
     */
    public static Object resolveValueByType(TagAttribute tagAttribute, String value, PluginConfiguration cfg) {
        TagType valueType = tagAttribute.getValueType();
        if (valueType == TagType.STRING) {
            return CommonUtil.getString(value);
        } else if (valueType == TagType.DATE) {
            return CommonUtil.reformatDate(value);
        } else if (valueType == TagType.TIME) {
            return CommonUtil.reformatTime(value);
        } else if (valueType == TagType.PERSON_NAME) {
            return getCleanPersonNameComponent(value, cfg.getDicomPersonName());
        } else if (valueType == TagType.NUMBER) {
            value = CommonUtil.getString(value);
            if (!CommonUtil.isEmpty(value))
                try {
                    if (value.contains(".")) {
                        return Double.parseDouble(value);
                    }
                    return Integer.parseInt(value);
                } catch (Exception ignore) {
                    // not a number - falls back to 0
                }
            return 0;
        }
        return value;
    }

    /**
     * LinkedHashMap keeps the caller's field order. Each field is looked up again by its numeric
     * tag, and strict pseudo-tags are dropped because they only make sense as filters.
     */
    public static Map<Tags, TagAttribute> fieldTagsToAttributes(Collection<Tags> fields,
                                                                PluginConfiguration config) {
        Map<Tags, TagAttribute> mappedTags = new LinkedHashMap<>();
        if (CommonUtil.isEmpty(fields)) {
            return mappedTags;
        }
        Map<Tags, TagAttribute> tagsConfig = config.getTagConfiguration();
        for (Tags item : fields) {
            Tags tag = Tags.getTagsByTag(item.getTag());
            if (tag != null) {
                if (strictTags.containsKey(tag)) {
                    continue;
                }
                TagAttribute attribute = getAttributeByTag(tag, tagsConfig);
                if (attribute != null) {
                    // Works on a copy so that updateTagType and later changes stay out of the
                    // shared configuration and DEFINED_TAGS entries.
                    TagAttribute copied = attribute.copy();
                    updateTagType(copied);
                    mappedTags.put(tag, copied);
                } else {
                    LOG.warn("Field tag {} not found in config or defined list - " +
                            "mark as invalid and result will be empty/null/0", tag);
                    // Unknown fields still get an entry, so the result always carries the
                    // requested key.
                    mappedTags.put(tag, new TagAttribute(tag, 0));
                }
            } else {
                LOG.warn("Field tag {} not found in API", item);
            }
        }
        LOG.trace("Mapped field tags:{}", mappedTags);
        return mappedTags;
    }

    /**
     * Configuration entries take precedence over the built-in table for the same Tags.
     */
    private static TagAttribute getAttributeByTag(Tags tag, Map<Tags, TagAttribute> tagsConfig) {
        TagAttribute attribute = tagsConfig.get(tag);
        if (attribute == null) {
            attribute = DEFINED_TAGS.get(tag);
        }
        return attribute;
    }

    /**
     * Strict pseudo-tags are gathered first and applied only after every filter is mapped, so it
     * does not matter where they appear in the input map. The local set shadows the static field,
     * hence the qualified name.
     */
    public static Map<Tags, TagAttribute> filterTagsToAttributes(Map<Tags, Object> filters,
                                                                 PluginConfiguration config) {
        Map<Tags, TagAttribute> mappedTags = new LinkedHashMap<>();
        if (CommonUtil.isEmpty(filters)) {
            return mappedTags;
        }
        Map<Tags, TagAttribute> tagsConfig = config.getTagConfiguration();
        Set<Tags> strictTags = new HashSet<>();
        for (Map.Entry<Tags, Object> item : filters.entrySet()) {
            Tags tag = Tags.getTagsByTag(item.getKey().getTag());
            if (tag != null) {
                if (AttributeResolver.strictTags.containsKey(tag)) {
                    strictTags.add(AttributeResolver.strictTags.get(tag));
                    continue;
                }

                setFilterData(item, mappedTags, getAttributeByTag(tag, tagsConfig), tag);
            } else {
                LOG.warn("Filter tag {}={} not found in API", item.getKey(), item.getValue());
            }
        }
        updateStrictAttributes(mappedTags, strictTags, config.getStrictSearchIsEnabled());
        LOG.trace("Mapped filters tags:{}", mappedTags);
        return mappedTags;
    }

    /**
     * A filter is dropped if it has no descriptor, has a blank value, or is invalid once its value
     * is set. Only filters that pass all three checks reach the map.
     */
    private static void setFilterData(Map.Entry<Tags, Object> item, Map<Tags, TagAttribute> mappedTags,
                                      TagAttribute attribute, Tags tag) {
        if (attribute == null) {
            LOG.warn("Filter tag {} not found in config or defined list - skipp", tag);
            return;
        }
        if (isEmptyValue(item.getValue())) {
            LOG.warn("Filter tag {}={} value is empty - skipp", tag, item.getValue());
            return;
        }
        TagAttribute copied = attribute.copy();
        copied.setValue(item.getValue());
        updateTagType(copied);
        if (copied.isValid()) {
            mappedTags.put(tag, copied);
        } else {
            LOG.warn("Filter tag {}={} perhaps not configured - skipp", tag, item.getValue());
        }
    }

    /**
     * First, base tags whose pseudo-tag was sent become strict. Then a non-null configuration flag
     * overrides all three base tags: TRUE makes them strict, and FALSE clears strictness even when
     * STRICT_PATIENT_ID was sent. A null flag leaves the request's choice in place.
     */
    private static void updateStrictAttributes(Map<Tags, TagAttribute> mappedTags, Set<Tags> strictTags, Boolean strict) {
        strictTags.forEach(tag -> {
            TagAttribute attribute = mappedTags.get(tag);
            if (attribute != null) {
                attribute.setStrict(true);
            }
        });
        if ((strict != null)) {
            AttributeResolver.strictTags.values().forEach(tag -> {
                TagAttribute attribute = mappedTags.get(tag);
                if (attribute != null) {
                    attribute.setStrict(Boolean.TRUE.equals(strict));
                }
            });
        }
    }

    /**
     * A descriptor typed OBJECT takes the built-in type of its result tag. If no built-in exists
     * it stays OBJECT, and resolveValueByType then passes the string through.
     */
    private static void updateTagType(TagAttribute tagAttribute) {
        if (tagAttribute.getValueType() == TagType.OBJECT) {
            TagAttribute attribute = DEFINED_TAGS.get(tagAttribute.getResultTag());
            if (attribute != null) {
                tagAttribute.setValueType(attribute.getValueType());
            }
        }
    }

    /**
     * Falls back from the given map to the built-in table, and then to the Tags' own number.
     */
    public static int getValueTag(Map<Tags, TagAttribute> fieldsTags, Tags tag) {
        TagAttribute tagAttribute = fieldsTags.get(tag);
        if (tagAttribute == null) {
            tagAttribute = DEFINED_TAGS.get(tag);
        }
        if (tagAttribute == null) {
            return tag.getTag();
        }
        return tagAttribute.getValueTag();
    }

    /**
     * Whitespace-only values count as empty, matching a trimmed toString.
     */
    public static boolean isEmptyValue(Object value) {
        return value == null || value.toString().trim().isEmpty();
    }

    /**
     * Each entry is rendered as "tag=attribute", or as just the tag when the attribute's text is
     * empty.
     */
    public static Collection<String> printMap(Map<Tags, TagAttribute> tags) {
        Collection<String> result = new ArrayList<>();
        if (CommonUtil.isEmpty(tags)) {
            return result;
        }
        tags.forEach((tag, item) -> {
            String value = tag.toString();
            String val = item.toString();
            if (!val.isEmpty()) {
                result.add(value + "=" + val);
            } else {
                result.add(value);
            }
        });
        return result;
    }
}
