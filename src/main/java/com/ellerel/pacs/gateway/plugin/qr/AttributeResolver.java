/*
 * Maps gateway field keys to DICOM tags for each query level, and turns dataset values into the
 * strings or numbers stored on Study, Series or Image results. Callers pick a level map and pass
 * it to resolveTags to build the set of tags to request. They pass the same map to resolveValues
 * to read each field back from a dcm4che2 or archimed dataset. Both paths go through resolveTag,
 * so configured received-date and source-AE tags take precedence over the level map.
 */
package com.ellerel.pacs.gateway.plugin.qr;

import com.archimed.dicom.DDate;
import com.archimed.dicom.Person;
import com.ellerel.gateway.sdk.common.model.Image;
import com.ellerel.gateway.sdk.common.model.Series;
import com.ellerel.gateway.sdk.common.model.Study;
import com.ellerel.gateway.sdk.common.model.Tags;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.dcm4che2.data.DicomObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AttributeResolver {

    private static final Logger LOG = LoggerFactory.getLogger(AttributeResolver.class);
    /**
     * Sentinel for a field with no tag: resolveTags drops it, and resolveValues resolves a null
     * value for it.
     */
    public static final int INVALID_TAG = -1;

    /**
     * Keys are Tags field identifiers and values are DICOM tags; these maps are filled only in the
     * static block and reach callers only through the read-only views below.
     */
    private static final Map<Integer, Integer> STUDY_LEVEL = new HashMap<>();
    private static final Map<Integer, Integer> SERIES_LEVEL = new HashMap<>();
    private static final Map<Integer, Integer> IMAGE_LEVEL = new HashMap<>();

    public static final Map<Integer, Integer> STUDY_LEVEL_ATTRIBUTES;
    public static final Map<Integer, Integer> SERIES_LEVEL_ATTRIBUTES;
    public static final Map<Integer, Integer> IMAGE_LEVEL_ATTRIBUTES;

    static {
        // values are DICOM tags (group << 16 | element)
        STUDY_LEVEL.put(Tags.STUDY_DATE, 0x00080020);
        STUDY_LEVEL.put(Tags.STUDY_TIME, 0x00080030);
        STUDY_LEVEL.put(Tags.ACCESSION_NUMBER, 0x00080050);
        STUDY_LEVEL.put(Tags.REFERRING_PHYSICIAN_NAME, 0x00080090);
        STUDY_LEVEL.put(Tags.STUDY_DESCRIPTION, 0x00081030);
        STUDY_LEVEL.put(Tags.PATIENT_NAME, 0x00100010);
        STUDY_LEVEL.put(Tags.PATIENT_ID, 0x00100020);
        STUDY_LEVEL.put(Tags.PATIENT_BIRTH_DATE, 0x00100030);
        STUDY_LEVEL.put(Tags.STUDY_INSTANCE_UID, 0x0020000D);
        STUDY_LEVEL.put(Tags.STUDY_ID, 0x00200010);
        STUDY_LEVEL.put(Tags.MODALITIES_IN_STUDY, 0x00080061);

        SERIES_LEVEL.put(Tags.MODALITY, 0x00080060);
        SERIES_LEVEL.put(Tags.SERIES_DESCRIPTION, 0x0008103E);
        SERIES_LEVEL.put(Tags.SERIES_NUMBER, 0x00200011);
        SERIES_LEVEL.put(Tags.SERIES_INSTANCE_UID, 0x0020000E);

        IMAGE_LEVEL.put(Tags.TRANSFER_SYNTAX_UID, 0x00020010);
        IMAGE_LEVEL.put(Tags.SOP_CLASS_UID, 0x00080016);
        IMAGE_LEVEL.put(Tags.SOP_INSTANCE_UID, 0x00080018);

        IMAGE_LEVEL.put(Tags.BITS_STORED, 0x00280101);

        IMAGE_LEVEL.put(Tags.NUMBER_OF_FRAMES, 0x00280008);
        IMAGE_LEVEL.put(Tags.INSTANCE_NUMBER, 0x00200013);

        // Unmodifiable views, so callers cannot change the level tables; the private maps are not
        // written after this point.
        STUDY_LEVEL_ATTRIBUTES = Collections.unmodifiableMap(STUDY_LEVEL);
        SERIES_LEVEL_ATTRIBUTES = Collections.unmodifiableMap(SERIES_LEVEL);
        IMAGE_LEVEL_ATTRIBUTES = Collections.unmodifiableMap(IMAGE_LEVEL);
    }

    private AttributeResolver() {
    }

    /**
     * Returns a fresh mutable map that the caller may change; if a key appeared in more than one
     * level, the later putAll (image over series over study) would win.
     */
    public static Map<Integer, Integer> getAllLevelAttributes() {
        Map<Integer, Integer> items = new HashMap<>();
        items.putAll(STUDY_LEVEL_ATTRIBUTES);
        items.putAll(SERIES_LEVEL_ATTRIBUTES);
        items.putAll(IMAGE_LEVEL_ATTRIBUTES);
        return items;
    }

    /**
     * A copy of the study level plus Modality (0008,0060), so a study-level request can also carry
     * the series-level modality field.
     */
    public static Map<Integer, Integer> getStudyLevelAttributeWithModality() {
        Map<Integer, Integer> items = new HashMap<>(STUDY_LEVEL_ATTRIBUTES);
        items.put(Tags.MODALITY, 0x00080060);
        return items;
    }

    /**
     * A field missing from levelAttributes becomes INVALID_TAG and is skipped unless resolveTag
     * supplies a configured tag. For example, STUDY_RECEIVED_DATE is in no level map: with a
     * configured tag of 0 it is dropped, with a non-zero tag that tag is added. Duplicate tags
     * collapse in the set.
     */
    public static Set<Integer> resolveTags(Collection<Integer> fields,
                                           Map<Integer, Integer> levelAttributes,
                                           PluginConfiguration cfg) {
        Set<Integer> returnKeys = new HashSet<>();
        for (Integer fieldTag : fields) {
            int tag = resolveTag(fieldTag, levelAttributes.getOrDefault(fieldTag, INVALID_TAG), cfg);
            if (tag != INVALID_TAG) {
                returnKeys.add(tag);
            }
        }
        return  returnKeys;
    }

    /**
     * Every field is set on the result, even an unmapped one, whose value then comes from
     * resolveValue with null: an empty string, or 0 for bits stored. If resultData is none of the
     * three model types, values are computed but not stored.
     */
    public static void resolveValues(Object resultData,
                                     Object dataset,
                                     Collection<Integer> fields,
                                     Map<Integer, Integer> levelAttributes,
                                     PluginConfiguration cfg) {
        for (Integer fieldTag : fields) {
            Object value;
            int tag = resolveTag(fieldTag, levelAttributes.getOrDefault(fieldTag, INVALID_TAG), cfg);
            if (tag != INVALID_TAG) {
                value = resolveValue(fieldTag, getTagValue(dataset, tag), cfg);
            } else {
                value = resolveValue(fieldTag, null, cfg);
            }
            if (resultData instanceof Study) {
                ((Study) resultData).setAttribute(fieldTag, value);
            } else if (resultData instanceof Series) {
                ((Series) resultData).setAttribute(fieldTag, value);
            } else if (resultData instanceof Image) {
                ((Image) resultData).setAttribute(fieldTag, value);
            }
        }
    }

    /**
     * For dcm4che2, getString yields only the first value, which is why Modalities In Study uses
     * getStrings. For archimed, the raw object (Person, DDate, etc.) is returned for resolveValue
     * to format. Any exception is logged and yields null, so one unreadable attribute does not
     * stop the remaining fields.
     */
    public static Object getTagValue(Object dataset, int tag) {
        try {
            if (dataset instanceof DicomObject) {
                // Modalities In Study is multi-valued
                if (tag == 0x00080061) {
                    return ((DicomObject) dataset).getStrings(tag);
                }
                return ((DicomObject) dataset).getString(tag);
            } else if (dataset instanceof com.archimed.dicom.DicomObject) {
                return ((com.archimed.dicom.DicomObject) dataset).get(tag);
            } else {
                return null;
            }
        } catch (Exception e) {
            LOG.error("Failed to get attribute value:{}", CommonUtil.getFormedTag(tag), e);
            return null;
        }
    }

    /**
     * With the DICOM setting on, groups stay raw and are joined by "=": alphabetic "Doe^John" with
     * only a phonetic group gives "Doe^John==" plus the phonetic group. An empty alphabetic group
     * with an ideographic one gives a leading "=". With the setting off, "^" and "=" become spaces
     * and the groups are joined by spaces and trimmed, so "Doe^John" becomes "Doe John".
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
        StringBuilder result  = new StringBuilder();
        if (isNotEmptyPersonNameComponent(alphabeticName)) {
            result.append(CommonUtil.getString(alphabeticName));
        }
        boolean hasIdeographic = false;
        if (isNotEmptyPersonNameComponent(ideographicName)) {
            result.append(separator).append(CommonUtil.getString(ideographicName));
            hasIdeographic = true;
        }
        if (isNotEmptyPersonNameComponent(phoneticName)) {
            // The extra "=" holds the empty ideographic position so that the phonetic group stays
            // third; space-joined output has no positions to keep.
            if (!hasIdeographic && !separator.equals(" ")) {
                result.append(separator);
            }
            result.append(separator).append(CommonUtil.getString(phoneticName));
        }
        if (!dicomPN) {
            return result.toString().trim();
        }
        return result.toString();
    }

    /**
     * Cleans with the DICOM setting off, so a component made only of "^" or "=" separators counts
     * as empty.
     */
    private static boolean isNotEmptyPersonNameComponent(String value) {
        return !getCleanPersonNameComponent(value, false).isEmpty();
    }

    private static String getCleanPersonNameComponent(String value, boolean dicomPN) {
        if (dicomPN) {
            return value;
        } else {
            return CommonUtil.getString(value).replaceAll("[\\^=]", " ").trim();
        }
    }

    /**
     * A null attribute yields an empty string, or 0 for bits stored. Name fields are cleaned again
     * after conversion, so a name read as a plain String from dcm4che2 also loses its "^"
     * separators when the DICOM setting is off. Dates and study time are then passed to CommonUtil
     * for reformatting.
     */
    public static Object resolveValue(int fieldTag, Object attribute, PluginConfiguration cfg) {
        String result = "";
        if (attribute != null) {
            if (attribute instanceof Person) {
                result = resolvePersonName((Person) attribute, cfg);
            } else if (attribute instanceof DDate) {
                result = ((DDate) attribute).toDICOMString().trim();
            } else if (attribute instanceof String[]) {
                // Collecting into a set drops repeated values, such as a modality listed twice,
                // but leaves their order unspecified; the backslash is the DICOM multi-value
                // delimiter.
                result = String.join("\\", Arrays.stream(((String[]) attribute)).collect(Collectors.toSet()));
            } else {
                result = attribute.toString().trim();
            }
            if (fieldTag == Tags.PATIENT_NAME ||
                fieldTag == Tags.REFERRING_PHYSICIAN_NAME) {
                result = getCleanPersonNameComponent(result, cfg.getDicomPersonName());
            }
            if (fieldTag == Tags.STUDY_DATE ||
                fieldTag == Tags.PATIENT_BIRTH_DATE) {
                result = CommonUtil.reformatDate(result);
            }
            if (fieldTag == Tags.STUDY_TIME) {
                result = CommonUtil.reformatTime(result);
            }
        }
        return getWithUpdatedBitStored(result, fieldTag, attribute);
    }

    /**
     * Bits stored is parsed from the raw attribute, not from the formatted result. An empty value
     * gives 0, and a non-numeric one throws NumberFormatException to the caller.
     */
    private static Object getWithUpdatedBitStored(Object result, int fieldTag, Object attribute) {
        if (fieldTag == Tags.BITS_STORED) {
            String data = CommonUtil.getString(attribute);
            if (data.isEmpty()) {
                return 0;
            }
            return  Integer.parseInt(data);
        }
        return result;
    }

    /**
     * A configured tag of 0 means no override; a non-zero tag replaces the level-map tag even when
     * the field is mapped.
     */
    private static int resolveTag(int fieldTag, int tag, PluginConfiguration cfg) {
        if (fieldTag == Tags.STUDY_RECEIVED_DATE && cfg.getStudyReceivedDateTag() != 0) {
            return cfg.getStudyReceivedDateTag();
        } else if (fieldTag == Tags.SOURCE_AE_TITLE && cfg.getSourceAeTitleTag() != 0) {
            return cfg.getSourceAeTitleTag();
        } else {
            return tag;
        }
    }
}
