/*
 * Describes one requested tag: the result tag it is reported under, the numeric value tag used to
 * read the dataset, the value type, the query levels it applies to, and, for filters, the match
 * value and strict flag. Every constructor goes through the setters, so the value-tag rule and the
 * type fallback hold from the start. A spec is valid only when it has a result tag and a value tag
 * other than INVALID_TAG.
 */
package com.ellerel.pacs.gateway.plugin.dicomweb.attribute;

import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.dicomweb.utils.CommonUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TagsSpec {

    private static final Logger LOG = LoggerFactory.getLogger(TagsSpec.class);

    /**
     * Zero marks a spec with nothing to read, and because setValueTag stores zero for group 0x444D
     * tags, those specs are invalid too.
     */
    public static final int INVALID_TAG = 0;

    private Tags resultTag;
    private int valueTag = 0;
    private TagType valueType = TagType.OBJECT;
    /**
     * Constructors that take no level leave the spec at STUDY only.
     */
    private Level[] level = {Level.STUDY};
    private boolean strict = false;
    private Object value = null;
    /**
     * Only stored, copied and printed in this class.
     */
    private Object messageMultipleValues;

    public TagsSpec(Tags resultTag) {
        setResultTag(resultTag);
        setValueTag(resultTag.getTag());
    }

    public TagsSpec(Tags resultTag, TagType valueType) {
        setResultTag(resultTag);
        setValueTag(resultTag.getTag());
        setValueType(valueType);
    }

    public TagsSpec(Tags resultTag, int valueTag) {
        setResultTag(resultTag);
        setValueTag(valueTag);
    }

    public TagsSpec(Tags resultTag, TagType valueType, Level... level) {
        setResultTag(resultTag);
        setValueTag(resultTag.getTag());
        setValueType(valueType);
        setLevel(level);
    }

    public TagsSpec(Tags resultTag, TagType valueType, int valueTag) {
        setResultTag(resultTag);
        setValueTag(valueTag);
        setValueType(valueType);
    }

    /**
     * Unknown or empty names fall back to OBJECT, so "personName" gives PERSON_NAME while "text"
     * gives OBJECT.
     */
    public void setValueType(String valueType) {
        this.valueType = TagType.getTypeByName(valueType);
        if (this.valueType == null) {
            this.valueType = TagType.OBJECT;
        }
    }

    public void setValueType(TagType valueType) {
        this.valueType = valueType;
        if (this.valueType == null) {
            this.valueType = TagType.OBJECT;
        }
    }

    /**
     * The shift keeps the group half of the tag number: 0x444D0010 >> 16 is 0x444D, so zero is
     * stored, which equals INVALID_TAG and makes isValid false.
     */
    public void setValueTag(int valueTag) {
        // tags of group 0x444D have no value tag of their own
        if ((valueTag >> 16) == 0x444D) {
            this.valueTag = 0;
        } else {
            this.valueTag = valueTag;
        }
    }

    public void setResultTag(Tags resultTag) {
        this.resultTag = resultTag;
    }

    /**
     * Parses a comma-separated list, trimming names and dropping blanks. Unknown names map to
     * STUDY and duplicates collapse, so "a,,b" with both names unknown gives just STUDY, and an
     * empty or "," input also ends at STUDY. The result follows HashSet order, which need not
     * match the input order.
     */
    public void setLevel(String name) {
        Set<String> values = new HashSet<>();
        if (!CommonUtils.isEmpty(name)) {
            if (name.contains(",")) {
                values.addAll(Arrays.asList(name.split(",")));
            } else {
                values.add(name);
            }
            values.removeIf(CommonUtils::isEmpty);
        }
        level = values.stream()
                .map(item -> {
                    Level found = Level.getLevelByName(item.trim());
                    if (found == null) {
                        return Level.STUDY;
                    }
                    return found;
                })
                .distinct()
                .toArray(Level[]::new);
        if (level.length == 0) {
            level = new Level[]{Level.STUDY};
        }
    }

    public void setLevel(Level level) {
        this.level = new Level[]{level};
    }

    /**
     * Stores the given array itself, and copy passes its own array here, so a copy shares its
     * level array with its source.
     */
    public void setLevel(Level... level) {
        this.level = level;
    }

    public void setStrict(boolean strict) {
        this.strict = strict;
    }

    public void setMessageMultipleValues(Object messageMultipleValues) {
        this.messageMultipleValues = messageMultipleValues;
    }

    public TagType getValueType() {
        return valueType;
    }

    public int getValueTag() {
        return valueTag;
    }

    public String getValueTagHexString() {
        return Tags.getTagHexString(valueTag);
    }

    public Tags getResultTag() {
        return resultTag;
    }

    public Level[] getLevel() {
        return level;
    }

    public boolean hasLevel(Level level) {
        return Arrays.stream(this.level).anyMatch(l -> level == l);
    }

    public boolean isStrict() {
        return strict;
    }

    public boolean isValid() {
        return resultTag != null && valueTag != INVALID_TAG;
    }

    public Object getValue() {
        return value;
    }

    /**
     * Null gives the empty string, so isEmptyValue below treats whitespace-only values as
     * non-empty, unlike AttributeResolver.isEmptyValue.
     */
    public String getValueString() {
        if (value != null) {
            return String.valueOf(value);
        }
        return "";
    }

    public boolean isEmptyValue() {
        return getValueString().isEmpty();
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public Object getMessageMultipleValues() {
        return messageMultipleValues;
    }

    /**
     * Rebuilds the spec through the constructor that takes valueTag, so the value-tag rule is
     * applied again; the value object and the level array are shared, not duplicated.
     */
    public TagsSpec copy() {
        TagsSpec item = new TagsSpec(resultTag, valueType, valueTag);
        item.setLevel(level);
        item.setStrict(strict);
        item.setValue(value);
        item.setMessageMultipleValues(messageMultipleValues);
        return item;
    }

    /**
     * With trace logging on, prints every field. Otherwise it prints a short form: the value, the
     * value tag's hex only when that tag is nonzero and differs from the result tag number, and
     * strict only when true; for example, value 123 with matching tags and strict set gives "123,
     * strict=true".
     */
    @Override
    public String toString() {
        if (LOG.isTraceEnabled()) {
            String levels = "null";
            if (level != null) {
                levels = Arrays.toString(level);
            }
            return "{" +
                    "resultTag=" + resultTag +
                    ", valueTag=" + valueTag + "(" + Tags.getTagHexString(valueTag) + ")" +
                    ", valueType='" + valueType + '\'' +
                    ", value=" + value +
                    ", level=" + levels +
                    ", strict='" + strict + '\'' +
                    ", messageMultipleValues=" + messageMultipleValues +
                    '}';
        } else {
            String val = "";
            if (!isEmptyValue()) {
                val += value;
            }
            if (resultTag.getTag() != valueTag && valueTag != 0) {
                val += "(" + Tags.getTagHexString(valueTag) + ")";
            }
            if (strict) {
                if (!val.isEmpty()) {
                    val += ", ";
                }
                val += "strict=" + strict;
            }
            return val;
        }
    }
}
