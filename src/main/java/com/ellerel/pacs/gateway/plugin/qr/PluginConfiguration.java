/*
 * Loads one plugin instance's settings from a Properties object in init and exposes them through
 * getters. init applies a default for each absent key, converts numbers and flags, and fills the
 * shared CMoveOptions from the "cmove." keys. It then rejects missing or out-of-range connection
 * settings, and collects per-tag column attributes into tagConfiguration, which it checks against
 * AttributeResolver.DEFINED_TAGS. Call init before any getter: until then most fields hold only
 * their initial values. Two getters build their sets from comma-style strings on first use and
 * cache them in fields.
 */
package com.ellerel.pacs.gateway.plugin.qr;

import com.ellerel.gateway.sdk.common.Configuration;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.qr.attribute.AttributeResolver;
import com.ellerel.pacs.gateway.plugin.qr.attribute.TagAttribute;
import com.ellerel.pacs.gateway.plugin.qr.attribute.TagType;
import com.ellerel.pacs.gateway.plugin.qr.cache.CMoveOptions;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PluginConfiguration implements Configuration {

    private static final Logger LOG = LoggerFactory.getLogger(PluginConfiguration.class);
    public static final String PLUGIN_TYPE = "QR";
    /**
     * Used as getProperty defaults so that Boolean.parseBoolean yields true or false when the key
     * is absent, the same as if the text had been written out.
     */
    private static final String TRUE_VALUE = Boolean.TRUE.toString();
    private static final String FALSE_VALUE = Boolean.FALSE.toString();

    /**
     * Four semicolon-separated tag:pattern entries. CommonUtil.stringToMap turns them into the
     * integer-keyed map that getNonStrictSearchPattern reads.
     */
    public static final String DEFAULT_NON_STRICT_SEARCH_PATTERN = "00100020:*{value}*;00080050:*{value}*;00100010:*{value}*;00081030:*{value}*";
    /**
     * Parsed by CommonUtil.stringToList into the searchSymbols set when the searchSymbols key is
     * absent.
     */
    public static final String DEFAULT_SEARCH_SYMBOLS = "*,?";
    public static final String DEFAULT_SEARCH_ESCAPE_SPACE_SYMBOLS = "*";

    private String id;
    private String localAET;
    private String cFindLocalAET;
    private String remoteAET;
    /**
     * Starts empty and is filled lazily by getLocalAETList from localAET. It is not filled in
     * init.
     */
    private Set<String> localAETList = new LinkedHashSet<>();
    private String remoteHost;
    private int remotePort;
    /**
     * studyLevelRequest is always set by init. strictSearchIsEnabled and multipleModalitySupport
     * stay null when their key is absent, so null means not configured, which is not the same as
     * false.
     */
    private Boolean studyLevelRequest;
    private String defaultStartDate;
    private String defaultEndDate;
    private Boolean strictSearchIsEnabled;
    private Boolean multipleModalitySupport;
    private String searchCharset;
    private String structureResultCharset;
    private String cacheDir;
    private int retryDelay = 1000;
    private int timeout = 10000;
    private int networkTimeout = 0;
    private Boolean useSessionCache;
    /**
     * These two are derived together from the single requestStructureInEveryLevel property. The
     * count is 0 whenever the value is plain true or false.
     */
    private boolean requestStructureInEveryLevel;
    private int requestStructureInEveryLevelEqualInst;
    private int requestStructureInstanceLevelResultLimit;
    private boolean dicomPersonName = true;
    /**
     * Keys are tag numbers produced by CommonUtil.stringToMap. This field is replaced wholesale in
     * init.
     */
    private Map<Integer, String> nonStrictSearchPattern = new HashMap<>();
    private Set<String> searchSymbols = new HashSet<>();
    private AllowDuplicateMode allowDuplicateObject;
    private String reportURL = "";
    /**
     * Final and filled only through parseTagsConfig. getTagConfiguration hands out this same map.
     */
    private final Map<Tags, TagAttribute> tagConfiguration = new HashMap<>();
    /**
     * Final instance whose fields are set through its setters in init, from the "cmove."
     * properties.
     */
    private final CMoveOptions cMoveOptions = new CMoveOptions();
    private int maxConnections = 1000;
    private String blacklistedSopClasses;
    /**
     * Built lazily from the blacklistedSopClasses string by getBlacklistedSopClasses.
     */
    private Set<String> blacklistedSopClassesList = new LinkedHashSet<>();
    private String searchEscapeSpaceSymbol = DEFAULT_SEARCH_ESCAPE_SPACE_SYMBOLS;
    private boolean searchApiEnabled;
    private boolean imageApiEnabled;
    private boolean eventApiEnabled;
    private boolean storageApiEnabled;

    @Override
    public void init(Properties properties) {
        // id is the key under which SearchApi and StorageApi cache their delegates. Configurations
        // without an id all map to the empty key.
        this.id = properties.getProperty("id", "");
        this.localAET = properties.getProperty("localAET", "");
        this.remoteAET = properties.getProperty("remoteAET", "");
        this.remoteHost = properties.getProperty("remoteHost", "");
        // The default of 0 fails the range check further down, so remotePort is effectively
        // required. A non-numeric value throws NumberFormatException here rather than
        // QRPluginException.
        this.remotePort = Integer.parseInt(properties.getProperty("remotePort", "0"));
        this.studyLevelRequest = Boolean.parseBoolean(properties.getProperty("studyLevelRequest", TRUE_VALUE));
        this.defaultStartDate = properties.getProperty("defaultStartDate", "");
        this.defaultEndDate = properties.getProperty("defaultEndDate", "");
        // The field is assigned only when the key exists, so an absent key leaves it null instead
        // of false.
        if (properties.containsKey("strictSearchIsEnabled")) {
            this.strictSearchIsEnabled = Boolean.parseBoolean(properties.getProperty("strictSearchIsEnabled"));
        }
        String tmp = properties.getProperty("multipleModalitySupport", null);
        if (tmp != null) {
            this.multipleModalitySupport = Boolean.parseBoolean(tmp);
        }
        // Both charsets default to null, not "", so callers must tell "absent" apart from an empty
        // value.
        this.searchCharset = properties.getProperty("searchCharset", null);
        this.structureResultCharset = properties.getProperty("structureResultCharset", null);
        this.cacheDir = properties.getProperty("cacheDir", "");
        this.retryDelay = Integer.parseInt(properties.getProperty("retryDelay", "1000"));
        this.timeout = Integer.parseInt(properties.getProperty("timeout", "10000"));
        this.networkTimeout = Integer.parseInt(properties.getProperty("networkTimeout", "0"));
        this.useSessionCache = Boolean.parseBoolean(properties.getProperty("useSessionCache", FALSE_VALUE));
        // Every cmove option is parsed here. A malformed number in any of them aborts init with
        // NumberFormatException before the required-setting checks run.
        this.cMoveOptions.setRequestSeriesFirstInstances(Integer.parseInt(properties.getProperty("cmove.requestSeriesFirstInstances", "0")));
        this.cMoveOptions.setRequestAllSeriesIfInstanceCountLowerThen(Integer.parseInt(properties.getProperty("cmove.requestAllSeriesIfInstanceCountLowerThen", "0")));
        this.cMoveOptions.setRequestAfterStructure(Boolean.parseBoolean(properties.getProperty("cmove.requestAfterStructure", TRUE_VALUE)));
        this.cMoveOptions.setRequestAfterStructureLevel(properties.getProperty("cmove.requestAfterStructureLevel", "SERIES"));
        this.cMoveOptions.setFilterModalities(CommonUtil.stringToList(properties.getProperty("cmove.filterModalities", "")));
        this.cMoveOptions.setFilterModalitiesIfStudyHasMoreInstance(Integer.parseInt(properties.getProperty("cmove.filterModalitiesIfStudyHasMoreInstance", "0")));
        this.cMoveOptions.setReturnErrorMessages(Boolean.parseBoolean(properties.getProperty("cmove.returnErrorMessages", FALSE_VALUE)));
        this.cMoveOptions.setPriorityRequestAllSeriesInsteadInstances(Boolean.parseBoolean(properties.getProperty("cmove.priorityRequestAllSeriesInsteadInstances", TRUE_VALUE)));

        // A numeric value enables structure requests only for that instance count
        String requestStructureInEveryLevelValue = properties.getProperty("requestStructureInEveryLevel", FALSE_VALUE);
        // Both literals are matched case-insensitively, so "TRUE" gives true with a count of 0.
        // Any other text goes through CommonUtil.getInt. For example, "5" gives true with count 5,
        // while "0" or "-2" both give false with count 0.
        if ("false".equalsIgnoreCase(requestStructureInEveryLevelValue) || "true".equalsIgnoreCase(requestStructureInEveryLevelValue)) {
            this.requestStructureInEveryLevelEqualInst = 0;
            this.requestStructureInEveryLevel = Boolean.parseBoolean(requestStructureInEveryLevelValue);
        } else {
            this.requestStructureInEveryLevelEqualInst = CommonUtil.getInt(requestStructureInEveryLevelValue);
            if (this.requestStructureInEveryLevelEqualInst < 1) {
                this.requestStructureInEveryLevelEqualInst = 0;
                this.requestStructureInEveryLevel = false;
            } else {
                this.requestStructureInEveryLevel = true;
            }
        }

        this.requestStructureInstanceLevelResultLimit = Integer.parseInt(properties.getProperty("requestStructureInstanceLevelResultLimit", "0"));
        this.cFindLocalAET = properties.getProperty("cFindLocalAET", "");
        this.dicomPersonName = Boolean.parseBoolean(properties.getProperty("dicomPersonName", TRUE_VALUE));
        this.nonStrictSearchPattern = CommonUtil.stringToMap(properties.getProperty("nonStrictSearchPattern", DEFAULT_NON_STRICT_SEARCH_PATTERN));
        this.searchSymbols = CommonUtil.stringToList(properties.getProperty("searchSymbols", DEFAULT_SEARCH_SYMBOLS));

        // Declared outside the try so that the error message can quote the offending text.
        // getProperty with a default never returns null here.
        String allowDuplicateObjectProp = "";
        try {
            allowDuplicateObjectProp = properties.getProperty("allowDuplicateObject", AllowDuplicateMode.NO.name());
            // Enum valueOf is case-sensitive: "KEEP" is accepted, but "keep" throws and is
            // rethrown as QRPluginException.
            this.allowDuplicateObject = AllowDuplicateMode.valueOf(allowDuplicateObjectProp);
        } catch (IllegalArgumentException e) {
            throw new QRPluginException(String.format("Invalid parameter 'allowDuplicateObject': '%s'", allowDuplicateObjectProp));
        }
        // Accepts values of 1 and above. Zero or a negative value is rejected before the
        // connection settings are checked.
        this.maxConnections = Integer.parseInt(properties.getProperty("maxConnections", "1000"));
        if (this.maxConnections < 1) {
            throw new QRPluginException("Parameter 'maxConnections' must be larger than zero");
        }
        // The raw string is kept as is. It is split into blacklistedSopClassesList only when
        // getBlacklistedSopClasses is first called.
        this.blacklistedSopClasses = properties.getProperty("blacklistedSopClasses", "");
        this.reportURL = properties.getProperty("reportURL", "");

        this.searchEscapeSpaceSymbol = properties.getProperty("searchEscapeSpaceSymbol", DEFAULT_SEARCH_ESCAPE_SPACE_SYMBOLS);

        // The search, image and event APIs default to enabled, and storage defaults to disabled.
        this.searchApiEnabled = Boolean.parseBoolean(properties.getProperty("searchApiEnabled", TRUE_VALUE));
        this.imageApiEnabled = Boolean.parseBoolean(properties.getProperty("imageApiEnabled", TRUE_VALUE));
        this.eventApiEnabled = Boolean.parseBoolean(properties.getProperty("eventApiEnabled", TRUE_VALUE));
        this.storageApiEnabled = Boolean.parseBoolean(properties.getProperty("storageApiEnabled", FALSE_VALUE));

        // These required-setting checks run after all other parsing, so a malformed number earlier
        // surfaces first as NumberFormatException.
        if (CommonUtil.isEmpty(localAET)) {
            throw new QRPluginException("Invalid parameter 'localAET'");
        }
        if (CommonUtil.isEmpty(remoteAET)) {
            throw new QRPluginException("Invalid parameter 'remoteAET'");
        }
        if (CommonUtil.isEmpty(remoteHost)) {
            throw new QRPluginException("Invalid parameter 'remoteHost'");
        }
        // The port must be in 1..65535. This also rejects the default 0 when remotePort is absent.
        if (remotePort <= 0 || remotePort > 65535) {
            throw new QRPluginException("Invalid parameter 'remotePort'");
        }

        // Tag columns are parsed only once the connection settings are valid. Incompatible NUMBER
        // types throw from validateCustomTags.
        parseTagsConfig(properties);

        // toString prints localAETList and blacklistedSopClassesList. Both are still empty at this
        // point unless their getters already ran.
        LOG.debug("Plugin instance configured with {}", this);
    }

    /**
     * The callback creates a TagAttribute for every tag it receives, even when the attribute or
     * value is empty, so any tag mentioned at all appears in tagConfiguration. Attribute names are
     * matched case-insensitively, and names other than tag, type, strict and level are ignored. A
     * "tag" value must be a decimal integer, or Integer.parseInt throws NumberFormatException.
     */
    private void parseTagsConfig(Properties properties) {
        // The callback's parameters arrive as Object, so each one is cast to the expected type
        // before use.
        parseTagsConfig(properties, (tagObject, attributeObject, valueObject) -> {
            Tags tag = (Tags) tagObject;
            String attribute = (String) attributeObject;
            String value = (String) valueObject;
            TagAttribute attributes = tagConfiguration.computeIfAbsent(tag, (k) -> new TagAttribute(tag));
            if (CommonUtil.isEmpty(attribute) || CommonUtil.isEmpty(value)) {
                return;
            }

            if ("tag".equalsIgnoreCase(attribute)) {
                attributes.setValueTag(Integer.parseInt(value));
            }
            if ("type".equalsIgnoreCase(attribute)) {
                attributes.setValueType(value);
            }
            if ("strict".equalsIgnoreCase(attribute)) {
                attributes.setStrict(Boolean.parseBoolean(value));
            }
            if ("level".equalsIgnoreCase(attribute)) {
                attributes.setLevel(value);
            }
        });
        // Runs only after every tag has been collected, so each entry is checked with its final
        // type.
        validateCustomTags();
    }

    /**
     * Compares each configured type with the type recorded for the same tag in
     * AttributeResolver.DEFINED_TAGS. Tags that are not defined there, or that are configured as
     * OBJECT, are skipped. A mismatch throws if the configured type is NUMBER, and only logs a
     * warning if the real type is DATE, TIME or PERSON_NAME; any other mismatch passes silently.
     * For example, a defined DATE tag configured as NUMBER throws.
     */
    private void validateCustomTags() {
        if (CommonUtil.isEmpty(tagConfiguration)) {
            return;
        }

        List<TagType> applyReformat = Arrays.asList(TagType.DATE, TagType.TIME, TagType.PERSON_NAME);
        for (Map.Entry<Tags, TagAttribute> entry : tagConfiguration.entrySet()) {
            TagType tagType = entry.getValue().getValueType();
            TagAttribute foundTag = AttributeResolver.DEFINED_TAGS.get(entry.getKey());
            if (foundTag == null || tagType == TagType.OBJECT) {
                continue;
            }
            TagType foundTagType = foundTag.getValueType();
            if (foundTagType != tagType) {
                if (tagType == TagType.NUMBER) {
                    throw new QRPluginException("Incompatible columns configuration types. " + "Found tag " + entry.getKey().getTagHexString()
                            + entry.getKey().getApiNames() + " with type '" + tagType + "', but the real type should be '" + foundTagType
                            + "'. Please remove '..columns...type' property or define correct type.");
                } else if (applyReformat.contains(foundTagType)) {
                    LOG.warn("Found tag {}{} with type '{}', but the real type is '{}'. Will not apply correct format." +
                                    " Recommended to remove '..columns...type' property or define correct type.",
                            entry.getKey().getTagHexString(), entry.getKey().getApiNames(), tagType, foundTagType);
                }
            }
        }
    }


    public String getId() {
        return id;
    }

    /**
     * localAET may list several titles; this returns the first one, trimmed, so "A, B" gives "A".
     * The empty guard covers calls made before init.
     */
    public String getLocalAET() {
        if (CommonUtil.isEmpty(localAET)) {
            return "";
        }

        return localAET.split(",")[0].trim();
    }

    public String getRemoteAET() {
        return this.remoteAET;
    }

    /**
     * Built on the first call and cached afterwards. If CommonUtil.stringToList returns an empty
     * set, the list is rebuilt on every call.
     */
    public Set<String> getLocalAETList() {
        if (!localAETList.isEmpty()) {
            return localAETList;
        }
        localAETList = CommonUtil.stringToList(localAET);
        return localAETList;
    }

    public String getRemoteHost() {
        return this.remoteHost;
    }

    public int getRemotePort() {
        return this.remotePort;
    }

    public Boolean getStudyLevelRequest() {
        return this.studyLevelRequest;
    }

    public String getDefaultStartDate() {
        return this.defaultStartDate;
    }

    public String getDefaultEndDate() {
        return this.defaultEndDate;
    }

    public Boolean getStrictSearchIsEnabled() {
        return this.strictSearchIsEnabled;
    }

    public Boolean getMultipleModalitySupport() {
        return this.multipleModalitySupport;
    }

    public String getSearchCharset() {
        return this.searchCharset;
    }

    public String getStructureResultCharset() {
        return this.structureResultCharset;
    }

    public String getCacheDir() {
        return this.cacheDir;
    }

    public int getRetryDelay() {
        return this.retryDelay;
    }

    public int getTimeout() {
        return this.timeout;
    }

    public int getNetworkTimeout() {
        return this.networkTimeout;
    }

    public Boolean getUseSessionCache() {
        return this.useSessionCache;
    }

    public CMoveOptions getCMoveOptions() {
        return this.cMoveOptions;
    }

    public boolean isRequestStructureInEveryLevel() {
        return this.requestStructureInEveryLevel;
    }

    public int getRequestStructureInEveryLevelEqualInst() {
        return this.requestStructureInEveryLevelEqualInst;
    }

    public int getRequestStructureInstanceLevelResultLimit() {
        return this.requestStructureInstanceLevelResultLimit;
    }

    public String getCFindLocalAET() {
        return this.cFindLocalAET;
    }

    public boolean getDicomPersonName() {
        return this.dicomPersonName;
    }

    /**
     * Returns "" for a tag that has no pattern, never null.
     */
    public String getNonStrictSearchPattern(int tag) {
        return this.nonStrictSearchPattern.getOrDefault(tag, "");
    }

    public Set<String> getSearchSymbols() {
        return this.searchSymbols;
    }

    public AllowDuplicateMode getAllowDuplicateObject() {
        return allowDuplicateObject;
    }

    public String getReportURL() {
        return reportURL;
    }

    /**
     * Returns the internal map itself, so any change a caller makes alters this configuration.
     */
    public Map<Tags, TagAttribute> getTagConfiguration() {
        return tagConfiguration;
    }

    public int getMaxConnections() {
        return maxConnections;
    }

    /**
     * Lazily builds and caches the set. The set is rebuilt on each call while it is empty, for
     * example when blacklistedSopClasses is "".
     */
    public Set<String> getBlacklistedSopClasses() {
        if (blacklistedSopClassesList.isEmpty()) {
            blacklistedSopClassesList = CommonUtil.stringToList(blacklistedSopClasses);
        }
        return blacklistedSopClassesList;
    }

    public String getSearchEscapeSpaceSymbol() {
        return searchEscapeSpaceSymbol;
    }

    public boolean isSearchApiEnabled() {
        return searchApiEnabled;
    }

    public boolean isImageApiEnabled() {
        return imageApiEnabled;
    }

    public boolean isEventApiEnabled() {
        return eventApiEnabled;
    }

    /**
     * Always false, whatever the properties say; init reads no key for it.
     */
    public boolean isForwardApiEnabled() {
        return false;
    }

    public boolean isStorageApiEnabled() {
        return storageApiEnabled;
    }

    /**
     * Always false as well, with no property controlling it.
     */
    public boolean isDocumentApiEnabled() {
        return false;
    }

    @Override
    public String toString() {
        // Lists the lazily built sets rather than the raw localAET-derived list and
        // blacklistedSopClasses strings, so those appear empty until their getters have run.
        return "PluginConfiguration{" +
                "id='" + id + '\'' +
                ", localAET='" + localAET + '\'' +
                ", cFindLocalAET='" + cFindLocalAET + '\'' +
                ", remoteAET='" + remoteAET + '\'' +
                ", localAETList=" + localAETList +
                ", remoteHost='" + remoteHost + '\'' +
                ", remotePort=" + remotePort +
                ", studyLevelRequest=" + studyLevelRequest +
                ", defaultStartDate='" + defaultStartDate + '\'' +
                ", defaultEndDate='" + defaultEndDate + '\'' +
                ", strictSearchIsEnabled=" + strictSearchIsEnabled +
                ", multipleModalitySupport=" + multipleModalitySupport +
                ", searchCharset='" + searchCharset + '\'' +
                ", structureResultCharset='" + structureResultCharset + '\'' +
                ", cacheDir='" + cacheDir + '\'' +
                ", retryDelay=" + retryDelay +
                ", timeout=" + timeout +
                ", networkTimeout=" + networkTimeout +
                ", useSessionCache=" + useSessionCache +
                ", cMoveOptions=" + cMoveOptions +
                ", requestStructureInEveryLevel=" + requestStructureInEveryLevel +
                ", requestStructureInEveryLevelEqualInst=" + requestStructureInEveryLevelEqualInst +
                ", requestStructureInstanceLevelResultLimit=" + requestStructureInstanceLevelResultLimit +
                ", dicomPersonName=" + dicomPersonName +
                ", nonStrictSearchPattern=" + nonStrictSearchPattern +
                ", searchSymbols=" + searchSymbols +
                ", allowDuplicateObject=" + allowDuplicateObject +
                ", reportURL='" + reportURL + '\'' +
                ", maxConnections=" + maxConnections +
                ", blacklistedSopClasses=" + blacklistedSopClassesList +
                ", tagConfiguration=" + tagConfiguration +
                ", searchEscapeSpaceSymbol=" + searchEscapeSpaceSymbol +
                ", searchApiEnabled=" + searchApiEnabled +
                ", imageApiEnabled=" + imageApiEnabled +
                ", eventApiEnabled=" + eventApiEnabled +
                ", storageApiEnabled=" + storageApiEnabled +
                '}';
    }

    /**
     * Parsed from the allowDuplicateObject property by exact constant name, defaulting to NO.
     */
    public enum AllowDuplicateMode {
        NO, KEEP, REPLACE
    }
}
