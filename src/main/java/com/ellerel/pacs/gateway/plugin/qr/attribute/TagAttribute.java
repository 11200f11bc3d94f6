/*
 * Pairs a result tag with the numeric tag its value is read from, plus a value type, the levels it
 * applies to, a strict flag and the value itself. The setters normalise input: an unknown type
 * name falls back to OBJECT, a tag in one reserved group becomes INVALID_TAG, and a level string
 * is parsed into a de-duplicated array that is never empty. isValid tells whether the attribute
 * can be used, and copy duplicates every field into a new instance.
 */
package com.ellerel.pacs.gateway.plugin.qr.attribute;

import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.qr.CommonUtil;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TagAttribute {
    private static final Logger LOG = LoggerFactory.getLogger(TagAttribute.class);

    /**
     * Zero marks an unusable source tag: isValid returns false while valueTag holds it, and the
     * compact toString then prints no hex form.
     */
    public static final int INVALID_TAG = 0;

    private Tags resultTag;
    private int valueTag = INVALID_TAG;
    private TagType valueType = TagType.OBJECT;
    /**
     * Starts as STUDY alone, which is the same fallback setLevel(String) uses when it parses
     * nothing usable.
     */
    private Level[] level = new Level[] {Level.STUDY};
    private boolean strict = false;
    private Object value = null;

    public TagAttribute(Tags resultTag) {
        this.setResultTag(resultTag);
        // The source tag defaults to the result tag's own number, so the compact toString prints
        // no separate hex form for such attributes.
        this.setValueTag(resultTag.getTag());
    }

    public TagAttribute(Tags resultTag, int valueTag) {
        this.setResultTag(resultTag);
        this.setValueTag(valueTag);
    }

    public TagAttribute(Tags resultTag, TagType valueType, int valueTag) {
        this.setResultTag(resultTag);
        this.setValueType(valueType);
        this.setValueTag(valueTag);
    }

    public TagAttribute(Tags resultTag, TagType valueType, int valueTag, Level... level) {
        this.setResultTag(resultTag);
        this.setValueType(valueType);
        this.setValueTag(valueTag);
        this.setLevel(level);
    }

    /**
     * An empty name, or one that matches no TagType alias ignoring case, leaves the type as OBJECT
     * rather than null.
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

    public void setValueTag(int valueTag) {
        // The first four hex digits of the tag string are read as its group number; substring
        // throws if getTagHexString returns fewer than four characters.
        if (Integer.parseInt(Tags.getTagHexString(valueTag).substring(0, 4), 16) == 0x444D) { // tags in group 0x444D are treated as invalid
            this.valueTag = INVALID_TAG;
        } else {
            this.valueTag = valueTag;
        }
    }

    public void setResultTag(Tags resultTag) {
        this.resultTag = resultTag;
    }

    /**
     * Example: for "SERIES,bogus", assuming "SERIES" resolves to SERIES, "bogus" maps to STUDY and
     * the result holds SERIES and STUDY; input with no parts gives just STUDY. The parts pass
     * through a HashSet, so the order of the array is not fixed.
     */
    public void setLevel(String name) {
        Set<String> values = new HashSet<>();
        if (!CommonUtil.isEmpty(name)) {
            if (name.contains(",")) {
                values.addAll(Arrays.asList(name.split(",")));
            } else {
                values.add(name);
            }
            // Parts that CommonUtil.isEmpty reports as empty, such as the one between two adjacent
            // commas, are dropped before lookup, so they never become extra STUDY entries.
            values.removeIf(CommonUtil::isEmpty);
        }
        this.level = values.stream().map(item -> {
            Level level = Level.getLevelByName(item.trim());
            if (level == null) {
                return Level.STUDY;
            }
            return level;
        }).distinct().toArray(Level[]::new);

        if (this.level.length == 0) {
            this.level = new Level[]{Level.STUDY};
        }
    }

    public void setLevel(Level level) {
        this.level = new Level[] {level};
    }

    /**
     * The given array is stored as it is, so later changes to it show through getLevel and
     * hasLevel.
     */
    public void setLevel(Level... level) {
        this.level = level;
    }

    public void setStrict(boolean strict) {
        this.strict = strict;
    }

    public TagType getValueType() {
        return valueType;
    }

    public int getValueTag() {
        return valueTag;
    }

    public Tags getResultTag() {
        return resultTag;
    }

    public Level[] getLevel() {
        return level;
    }

    public boolean hasLevel(Level level) {
        return Arrays.stream(this.level).anyMatch((l) -> (level == l));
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

    public String getValueString() {
        return CommonUtil.getString(this.value);
    }

    public boolean isEmptyValue() {
        return CommonUtil.getString(this.value).isEmpty();
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public TagAttribute copy() {
        // The level array and the value object are passed by reference, so the copy shares them
        // with this instance; strict and value are set afterwards because no constructor takes
        // them.
        TagAttribute item = new TagAttribute(this.resultTag, this.valueType, this.valueTag, this.level);
        item.setStrict(this.strict);
        item.setValue(this.value);

        return item;
    }

    @Override
    public String toString() {
        // With trace logging on, every field is dumped; otherwise the compact form below is built.
        if (LOG.isTraceEnabled()) {
            String levels = "null";
            if (this.level != null) {
                levels = Arrays.toString(this.level);
            }
            return "{resultTag=" + this.resultTag + ", valueTag=" + valueTag + "(" + Tags.getTagHexString(valueTag) + "), valueType='" + valueType + "', value=" + value + ", level=" + levels + ", strict='" + strict +  "'}";
        }

        // Compact example: value "ABC", a valueTag that differs from the result tag's number, and
        // strict true give "ABC(<hex of valueTag>), strict=true"; an empty value with matching
        // tags and strict false gives "".
        String val = "";
        if (!this.isEmptyValue()) {
            val += value;
        }

        if (this.resultTag.getTag() != this.valueTag && this.valueTag != TagAttribute.INVALID_TAG) {
            val += "(" + Tags.getTagHexString(valueTag) + ")";
        }

        if (this.strict) {
            if (!val.isEmpty()) {
                val += ", ";
            }
            val += "strict=" + this.strict;
        }

        return val;
    }
}
