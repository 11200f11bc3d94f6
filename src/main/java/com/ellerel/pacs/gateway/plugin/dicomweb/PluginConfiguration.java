/*
 * Reads one storage's settings from a Properties object into typed fields, fills in defaults,
 * checks them and exposes them through getters. Call init before any getter; until then the fields
 * hold only their initializer values. init reads fields in a set order: the search page size needs
 * azureAuthUrl, and the authentication check needs the credentials, URLs, SSL flag and timeout, so
 * all of these are read first. Bad input stops init with a DicomWebPluginException,
 * IllegalStateException or NumberFormatException. patchWith copies the endpoint settings into a
 * PatchedConfiguration so that request-specific extra parameters can be layered over them.
 */
package com.ellerel.pacs.gateway.plugin.dicomweb;

import com.ellerel.gateway.sdk.common.Configuration;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.dicomweb.attribute.AttributeResolver;
import com.ellerel.pacs.gateway.plugin.dicomweb.attribute.TagType;
import com.ellerel.pacs.gateway.plugin.dicomweb.attribute.TagsSpec;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.ConnectionWrapper;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.AuthenticationBuilder;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.AuthenticationParamsHolder;
import com.ellerel.pacs.gateway.plugin.dicomweb.utils.CommonUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PluginConfiguration implements Configuration {

    public static final String PLUGIN_TYPE = "Dicomweb";

    /**
     * Property keys used both by init and by patchWith, so the patched copy uses the same names as
     * the properties source.
     */
    public static final String SETTING_QIDO_RS_URL = "qidoRsUrl";
    public static final String SETTING_WADO_RS_URL = "wadoRsUrl";
    public static final String SETTING_WADO_URI_URL = "wadoUriUrl";
    public static final String SETTING_STUDY_META_URL = "studyMetaUrl";
    public static final String SETTING_DICOM_FILE_URL = "dicomFileUrl";
    public static final String SETTING_STOW_RS_URL = "stowRsUrl";

    public static final String SETTING_UPLOAD_URL = "uploadUrl";
    public static final String SETTING_GC_CONFIG_FILE = "googleCloudConfigFile";

    /**
     * Upper bound for searchPageSize, and the page size used when a value is out of range and no
     * azureAuthUrl is set.
     */
    public static final int MAX_SEARCH_RESULTS = 1000;

    /**
     * Hex strings for the patient ID and accession number tags, wrapped as unmodifiable so callers
     * cannot change the shared set.
     */
    public static final Set<String> SUPPORTED_STRICT_TAGS = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(Tags.PATIENT_ID.getTagHexString(), Tags.ACCESSION_NUMBER.getTagHexString())));
    /**
     * Used when no nonStrictSearchPattern property exists. It is parsed by
     * CommonUtils.hexStringToMap and read back per tag string by getNonStrictSearchPattern.
     */
    public static final String DEFAULT_NON_STRICT_SEARCH_PATTERN = "00100020:*{value}*;00080050:*{value}*";
    /**
     * Used when no searchSymbols property exists; split into a set by CommonUtils.stringToList.
     */
    public static final String DEFAULT_SEARCH_SYMBOLS = "*,?";
    private static final Logger LOG = LoggerFactory.getLogger(PluginConfiguration.class);

    /**
     * Parsed from allowDuplicateObject with Enum.valueOf, which is case-sensitive: "KEEP" is
     * accepted, but "keep" makes init throw.
     */
    public enum AllowDuplicatesMode {
        NO, KEEP, REPLACE
    }

    private String id;
    private String qidoRsUrl;
    private String wadoRsUrl;
    private String studyMetaUrl;
    private String wadoUriUrl;
    private String dicomFileUrl;
    private String stowRsUrl;
    private String uploadUrl;
    /**
     * Stays null when no authType property is given or it is empty.
     */
    private AuthenticationParamsHolder.AuthType authType;
    private String loginUrl;
    private Boolean loginWithGET = false;
    private String loginCookie = "suid";
    private String azureAuthUrl;
    private String googleCloudConfigFile;
    private String username = "";
    private String password = "";
    private String clientId = "";
    private String clientSecret = "";
    private Boolean multipleModalitySupport = true;
    /**
     * Has no initializer, so it stays null unless the property is present. Callers can therefore
     * tell "not configured" apart from false.
     */
    private Boolean strictSearchIsEnabled;
    private Boolean acceptInvalidSslCertificates = false;
    private int logResponseAmount = 0;
    private String metaAcceptHeader = "";
    private String fileAcceptHeader = "";
    private String sendAcceptHeader = "";
    private Map<String, String> metaCustomHeader = new HashMap<>();
    private Map<String, String> fileCustomHeader = new HashMap<>();
    private Map<String, String> sendCustomHeader = new HashMap<>();
    private String dicomCacheDirectory;
    private Boolean useSessionCache = false;
    private Boolean dicomPersonName = true;
    private Boolean multivalueSeparatorIsComma = true;
    /**
     * Zero until init runs. After parseSearchPageSize it is always between 1 and
     * MAX_SEARCH_RESULTS.
     */
    private int searchPageSize = 0;
    /**
     * Null unless trackUnexpectedEofByteWise is set, which keeps the same three states as
     * strictSearchIsEnabled.
     */
    private Boolean trackUnexpectedEofByteWise = null;
    private boolean badUtf8Filter = false;
    /**
     * Tag numbers are decimal ints: 524384 is 0x00080060. A configured value replaces the whole
     * set rather than adding to it.
     */
    private Set<Integer> otherStrictSearchTags;
    private boolean sCSeriesLowerPriority = false;
    /**
     * Null until init parses it; init defaults it to NO.
     */
    private AllowDuplicatesMode allowDuplicateObject;
    private Set<String> searchSkipsSingleObjOfMods = new HashSet<>();
    /**
     * Stored as an int, so getTimeout boxes it and never returns null; 0 when the property is
     * absent.
     */
    private int timeout;
    private Map<String, String> nonStrictSearchPattern = new HashMap<>();
    private Set<String> searchSymbols = new HashSet<>();
    private boolean searchApiEnabled;

    private boolean imageApiEnabled;
    private boolean eventApiEnabled;
    private boolean storageApiEnabled;

    /**
     * Per-instance flag, so repeated init calls on the same object log the SSL error at most once.
     */
    private boolean warnedAboutSsl = false;

    /**
     * Filled by parseTagsConfig through computeIfAbsent and never cleared, so a second init call
     * adds to the entries of the first.
     */
    private final Map<Tags, TagsSpec> tagConfiguration = new HashMap<>();

    /**
     * A LinkedHashSet keeps the tags in the order they were added.
     */
    public PluginConfiguration() {
        otherStrictSearchTags = new LinkedHashSet<>();
        // (0008,0060) Modality
        otherStrictSearchTags.add(524384);
    }

    /**
     * Reads each setting, applies its default and checks it. A later step that fails leaves the
     * fields set by earlier steps in place.
     */
    public void init(Properties properties) {
        // Read with an exact key match only, unlike most settings, which also accept an
        // all-lowercase key.
        id = properties.getProperty("id");
        qidoRsUrl = getProperties(properties, SETTING_QIDO_RS_URL, null);
        wadoRsUrl = getProperties(properties, SETTING_WADO_RS_URL, null);
        studyMetaUrl = getProperties(properties, SETTING_STUDY_META_URL, null);
        wadoUriUrl = getProperties(properties, SETTING_WADO_URI_URL, null);
        dicomFileUrl = getProperties(properties, SETTING_DICOM_FILE_URL, null);
        stowRsUrl = getProperties(properties, SETTING_STOW_RS_URL, null);
        uploadUrl = getProperties(properties, SETTING_UPLOAD_URL, null);
        loginUrl = getProperties(properties, "loginUrl", null);
        loginWithGET = Boolean.parseBoolean(getProperties(properties, "loginWithGET", Boolean.FALSE.toString()));
        loginCookie = getProperties(properties, "loginCookie", "suid");
        azureAuthUrl = getProperties(properties, "azureAuthUrl", null);
        googleCloudConfigFile = getProperties(properties, SETTING_GC_CONFIG_FILE, null);
        // Credentials are matched by exact key only and default to empty strings rather than null.
        username = properties.getProperty("username", "");
        password = properties.getProperty("password", "");
        clientId = properties.getProperty("clientId", "");
        clientSecret = properties.getProperty("clientSecret", "");
        // The hasProperties guard keeps the field's initializer when the key is absent. When the
        // key is present, any value other than a case-insensitive "true", including an empty one,
        // gives false.
        if (hasProperties(properties, "multipleModalitySupport")) {
            multipleModalitySupport = Boolean.parseBoolean(getProperties(properties, "multipleModalitySupport", ""));
        }
        if (hasProperties(properties, "strictSearchIsEnabled")) {
            strictSearchIsEnabled = Boolean.parseBoolean(getProperties(properties, "strictSearchIsEnabled", ""));
        }
        // Replaces the Modality default set in the constructor, so a value that leaves out 524384
        // drops Modality.
        if (hasProperties(properties, "otherStrictSearchTags")) {
            otherStrictSearchTags = CommonUtils.decStringToList(getProperties(properties, "otherStrictSearchTags", ""));
        }
        if (hasProperties(properties, "acceptInvalidSslCertificates")) {
            acceptInvalidSslCertificates = Boolean.parseBoolean(getProperties(properties, "acceptInvalidSslCertificates", ""));
            // Logs only when the flag is actually true, and only the first time for this instance.
            if (!warnedAboutSsl && Boolean.TRUE.equals(acceptInvalidSslCertificates)) {
                if (LOG.isErrorEnabled()) {
                    LOG.error("Configuring storage {} to accept self-signed certificates or with invalid hostnames. USE FOR TESTING ONLY", CommonUtils.getDump(id));
                }
                warnedAboutSsl = true;
            }
        }
        // Integer.parseInt is not wrapped here, so a non-numeric value fails init with
        // NumberFormatException.
        logResponseAmount = Integer.parseInt(getProperties(properties, "logResponseAmount", "0"));
        timeout = Integer.parseInt(getProperties(properties, "timeout", "0"));
        metaAcceptHeader = getProperties(properties, "metaAcceptHeader", "");
        fileAcceptHeader = getProperties(properties, "fileAcceptHeader", "");
        sendAcceptHeader = getProperties(properties, "sendAcceptHeader", "");
        // Each header setting becomes its own map; an absent key gives an empty map, not null.
        metaCustomHeader = customHeadersToMap("metaCustomHeader", properties);
        fileCustomHeader = customHeadersToMap("fileCustomHeader", properties);
        sendCustomHeader = customHeadersToMap("sendCustomHeader", properties);
        dicomCacheDirectory = getProperties(properties, "dicomCacheDirectory", null);
        useSessionCache = Boolean.parseBoolean(getProperties(properties, "useSessionCache", Boolean.FALSE.toString()));
        dicomPersonName = Boolean.parseBoolean(getProperties(properties, "dicomPersonName", Boolean.TRUE.toString()));
        multivalueSeparatorIsComma = Boolean.parseBoolean(getProperties(properties, "multivalueSeparatorIsComma", Boolean.TRUE.toString()));

        if (hasProperties(properties, "trackUnexpectedEofByteWise")) {
            trackUnexpectedEofByteWise = Boolean.parseBoolean(getProperties(properties, "trackUnexpectedEofByteWise", ""));
        }
        badUtf8Filter = Boolean.parseBoolean(getProperties(properties, "badUtf8Filter", Boolean.FALSE.toString()));

        sCSeriesLowerPriority = Boolean.parseBoolean(getProperties(properties, "sCSeriesLowerPriority", Boolean.FALSE.toString()));
        // The default "-2" marks an absent setting, so parseSearchPageSize replaces it without a
        // warning. This call must follow the azureAuthUrl read, because the default size depends
        // on that URL.
        parseSearchPageSize(getProperties(properties, "searchPageSize", "-2"));
        nonStrictSearchPattern = CommonUtils.hexStringToMap(getProperties(properties, "nonStrictSearchPattern", DEFAULT_NON_STRICT_SEARCH_PATTERN));
        searchSymbols = CommonUtils.stringToList(getProperties(properties, "searchSymbols", DEFAULT_SEARCH_SYMBOLS));

        // Also read through getProperties, so the lowercase key "allowduplicateobject" is
        // accepted. The enum value itself must be upper case.
        String rawValue = getProperties(properties, "allowDuplicateObject", "NO");
        try {
            allowDuplicateObject = AllowDuplicatesMode.valueOf(rawValue);
        } catch (IllegalArgumentException e) {
            throw new DicomWebPluginException("Unrecognized value of allowDuplicateObject: " + CommonUtils.getDump(rawValue), e);
        }

        searchSkipsSingleObjOfMods = CommonUtils.stringToList(getProperties(properties, "searchSkipsSingleObjOfMods", ""));

        // Tag specs are collected and type-checked before the authentication check. Any exception
        // from either step ends init before the API flags below are read.
        parseTagsConfig(properties);
        // Read with an exact key and passed unchanged, so null reaches validateAuthProperties when
        // the key is absent.
        validateAuthProperties(properties.getProperty("authType", null));

        // Search, image and event APIs default to enabled; storage defaults to disabled.
        searchApiEnabled = Boolean.parseBoolean(getProperties(properties, "searchApiEnabled", Boolean.TRUE.toString()));
        imageApiEnabled = Boolean.parseBoolean(getProperties(properties, "imageApiEnabled", Boolean.TRUE.toString()));
        eventApiEnabled = Boolean.parseBoolean(getProperties(properties, "eventApiEnabled", Boolean.TRUE.toString()));
        storageApiEnabled = Boolean.parseBoolean(getProperties(properties, "storageApiEnabled", Boolean.FALSE.toString()));

        // explicitly not supported
        requireFalse(Boolean.parseBoolean(getProperties(properties, "forwardApiEnabled", Boolean.FALSE.toString())), "forwardApiEnabled=true not supported by storage '" + id + "'");
        // As with forwardApiEnabled, a true value fails init with IllegalStateException,
        // consistent with isDocumentApiEnabled always returning false.
        requireFalse(Boolean.parseBoolean(getProperties(properties, "documentApiEnabled", Boolean.FALSE.toString())), "documentApiEnabled=true not supported by storage '" + id + "'");
    }

    /**
     * Looks up the exact key first, then its Locale.ROOT lowercase form: "qidoRsUrl" also matches
     * "qidorsurl". A key that is present with an empty value returns that empty string, not
     * defaultValue. Because containsKey checks only the table itself, a key found only in a
     * chained defaults Properties also falls back to defaultValue.
     */
    private String getProperties(Properties properties, String key, String defaultValue) {
        if (properties.containsKey(key)) {
            return properties.getProperty(key);
        } else {
            key = key.toLowerCase(Locale.ROOT);
            if (properties.containsKey(key)) {
                return properties.getProperty(key);
            } else {
                return defaultValue;
            }
        }
    }

    /**
     * Uses the same two-form lookup as getProperties, so the guards in init agree with the values
     * read.
     */
    private boolean hasProperties(Properties properties, String key) {
        return properties.containsKey(key) || properties.containsKey(key.toLowerCase(Locale.ROOT));
    }

    /**
     * Only the seven URL settings and the Google Cloud config path are copied. Authentication,
     * header and search settings are not part of the patched object, whose patchWith result is
     * returned.
     */
    public PatchedConfiguration patchWith(ExtraParameters extra) {
        return new PatchedConfiguration(id)
                .putValue(SETTING_QIDO_RS_URL, qidoRsUrl)
                .putValue(SETTING_WADO_RS_URL, wadoRsUrl)
                .putValue(SETTING_STUDY_META_URL, studyMetaUrl)
                .putValue(SETTING_WADO_URI_URL, wadoUriUrl)
                .putValue(SETTING_DICOM_FILE_URL, dicomFileUrl)
                .putValue(SETTING_STOW_RS_URL, stowRsUrl)
                .putValue(SETTING_UPLOAD_URL, uploadUrl)
                .putValue(SETTING_GC_CONFIG_FILE, googleCloudConfigFile)
                .patchWith(extra);
    }

    private void parseTagsConfig(Properties properties) {
        // The callback receives untyped arguments and casts them to Tags and String, so it assumes
        // the caller supplies those types.
        parseTagsConfig(properties, (tagKey, attributeName, attributeValue) -> {
            Tags tag = (Tags) tagKey;
            String attribute = (String) attributeName;
            String value = (String) attributeValue;
            // The spec is created before the empty check, so a tag that appears with an empty
            // attribute or value still gets an entry with default settings.
            TagsSpec attributes = tagConfiguration.computeIfAbsent(tag, k -> new TagsSpec(tag));
            if (!CommonUtils.isEmpty(attribute) && !CommonUtils.isEmpty(value)) {
                // Attribute names are compared case-insensitively, and unknown names are ignored.
                // The "tag" value must be a decimal int, or Integer.parseInt throws.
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
            }
        });

        // Runs only after every property has been applied, so each spec is checked with its final
        // type.
        validateCustomTags();
    }

    /**
     * Validates custom tags for correct type.
     * Types of defined versions of custom tags should be used.
     */
    private void validateCustomTags() {
        if (CommonUtils.isEmpty(tagConfiguration)) {
            return;
        }
        // Real types whose values would be reformatted; a mismatch with one of these is worth a
        // warning.
        List<TagType> applyReformat = Arrays.asList(TagType.DATE, TagType.TIME, TagType.DATETIME, TagType.PERSON_NAME);
        for (Map.Entry<Tags, TagsSpec> entry : tagConfiguration.entrySet()) {
            TagType tagType = entry.getValue().getValueType();
            TagsSpec foundTag = AttributeResolver.DEFINED_TAGS.get(entry.getKey());
            // Tags missing from AttributeResolver.DEFINED_TAGS, and specs configured as OBJECT,
            // are never checked.
            if (foundTag != null && tagType != TagType.OBJECT) {
                TagType foundTagType = foundTag.getValueType();

                if (foundTagType != tagType) {
                    // Declaring NUMBER over any other real type is fatal. Declaring, say, STRING
                    // over a real DATE only warns, and other mismatches pass without notice.
                    if (tagType == TagType.NUMBER) {
                        throw new DicomWebPluginException("Incompatible columns configuration types. Found tag "
                                + entry.getKey().getTagHexString() + entry.getKey().getApiNames()
                                + " with type '" + tagType + "', but the real type should be '"
                                + foundTagType + "'. Please remove '..columns...type' property or define correct type.");
                    } else if (applyReformat.contains(foundTagType)) {
                        LOG.warn("Found tag {}{} with type '{}', but the real type is '{}'. Will not apply correct format. Recommended to remove '..columns...type' property or define correct type.",
                                entry.getKey().getTagHexString(), entry.getKey().getApiNames(), tagType, foundTagType);
                    }
                }
            }
        }
    }

    @Override
    public String getId() {
        return id;
    }

    public String getQidoRsUrl() {
        return qidoRsUrl;
    }

    public String getWadoRsUrl() {
        return wadoRsUrl;
    }

    public String getStowRsUrl() {
        return stowRsUrl;
    }

    public String getStudyMetaUrl() {
        return studyMetaUrl;
    }

    public String getWadoUriUrl() {
        return wadoUriUrl;
    }

    public String getDicomFileUrl() {
        return dicomFileUrl;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }


    public AuthenticationParamsHolder.AuthType getAuthType() {
        return authType;
    }

    public String getLoginUrl() {
        return loginUrl;
    }

    public Boolean getLoginWithGET() {
        return loginWithGET;
    }

    public String getLoginCookie() {
        return loginCookie;
    }

    public String getAzureAuthUrl() {
        return azureAuthUrl;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public String getGoogleCloudConfigFile() {
        return googleCloudConfigFile;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public Boolean getMultipleModalitySupport() {
        return multipleModalitySupport;
    }

    public Boolean getStrictSearchIsEnabled() {
        return strictSearchIsEnabled;
    }

    public Boolean getAcceptInvalidSslCertificates() {
        return acceptInvalidSslCertificates;
    }

    public int getLogResponseAmount() {
        return logResponseAmount;
    }

    public String getMetaAcceptHeader() {
        return metaAcceptHeader;
    }

    public String getFileAcceptHeader() {
        return fileAcceptHeader;
    }

    public String getSendAcceptHeader() {
        return sendAcceptHeader;
    }

    public Map<String, String> getMetaCustomHeader() {
        return metaCustomHeader;
    }

    public Map<String, String> getFileCustomHeader() {
        return fileCustomHeader;
    }

    public Map<String, String> getSendCustomHeader() {
        return sendCustomHeader;
    }

    public String getDicomCacheDirectory() {
        return dicomCacheDirectory;
    }

    public Boolean getUseSessionCache() {
        return useSessionCache;
    }

    public Boolean getDicomPersonName() {
        return dicomPersonName;
    }

    public Boolean getMultivalueSeparatorIsComma() {
        return multivalueSeparatorIsComma;
    }

    public Boolean getTrackUnexpectedEofByteWise() {
        return trackUnexpectedEofByteWise;
    }

    public boolean getBadUtf8Filter() {
        return badUtf8Filter;
    }

    public int getSearchPageSize() {
        return searchPageSize;
    }

    /**
     * Returns an empty string, never null, for a tag with no configured pattern.
     */
    public String getNonStrictSearchPattern(String tag) {
        return nonStrictSearchPattern.getOrDefault(tag, "");
    }

    public Set<String> getSearchSymbols() {
        return searchSymbols;
    }

    public Set<Integer> getOtherStrictSearchTags() {
        return otherStrictSearchTags;
    }

    public boolean getSCSeriesLowerPriority() {
        return sCSeriesLowerPriority;
    }

    public AllowDuplicatesMode getAllowDuplicateObject() {
        return allowDuplicateObject;
    }

    public Set<String> getSearchSkipsSingleObjOfMods() {
        return searchSkipsSingleObjOfMods;
    }

    /**
     * Boxes the primitive field, so the result is never null.
     */
    public Integer getTimeout() {
        return timeout;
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
     * Fixed false; init rejects forwardApiEnabled=true, so no configuration can turn it on.
     */
    public boolean isForwardApiEnabled() {
        return false;
    }

    public boolean isStorageApiEnabled() {
        return storageApiEnabled;
    }

    public boolean isDocumentApiEnabled() {
        return false;
    }

    /**
     * Traces: "50" stays 50. "0" or "1500" logs a warning and becomes the default. "-2" becomes
     * the default silently. The default is 1000 without azureAuthUrl and 200 with it. Text that is
     * not a number throws NumberFormatException.
     */
    private void parseSearchPageSize(String pageSize) {
        searchPageSize = Integer.parseInt(pageSize);
        if (searchPageSize < 1 || searchPageSize > MAX_SEARCH_RESULTS) {
            if (searchPageSize != -2) {
                if (LOG.isWarnEnabled()) {
                    LOG.warn(
                            "searchPageSize={} for storage {} is not in range 1 ... {}, replacing with a default value",
                            pageSize, CommonUtils.getDump(id), MAX_SEARCH_RESULTS);
                }
            }
            searchPageSize = 0;
        }
        if (searchPageSize == 0) {
            // An empty or missing azureAuthUrl selects MAX_SEARCH_RESULTS; any Azure URL selects
            // 200.
            searchPageSize = CommonUtils.isEmpty(azureAuthUrl) ? MAX_SEARCH_RESULTS : 200;
        }
    }

    /**
     * Package-private, and it needs the credential, URL, SSL and timeout fields already set by
     * init. The name is upper-cased before the enum lookup, so "basic" and "BASIC" resolve the
     * same way.
     */
    void validateAuthProperties(String authTypeName) {
        if (CommonUtils.isEmpty(authTypeName)) {
            authType = null;
        } else {
            try {
                authType = AuthenticationParamsHolder.AuthType.valueOf(authTypeName.toUpperCase());
            } catch (IllegalArgumentException e) {
                throw new DicomWebPluginException("Unrecognized value of authType: " + CommonUtils.getDump(authTypeName), e);
            }
        }

        // Boolean.TRUE.equals treats a null SSL flag as false. The builder gets every
        // authentication input and then runs detectAndValidate even when authType is null.
        AuthenticationBuilder authenticationBuilder = new AuthenticationBuilder(id, new ConnectionWrapper(Boolean.TRUE.equals(acceptInvalidSslCertificates), timeout));
        authenticationBuilder.withGoogleCloud(googleCloudConfigFile)
                .withAzure(azureAuthUrl)
                .withForm(loginUrl, loginCookie, loginWithGET)
                .withCredentials(username, password)
                .withOAuth(clientId, clientSecret)
                .withType(authType)
                .detectAndValidate();
    }

    public Map<Tags, TagsSpec> getTagConfiguration() {
        return tagConfiguration;
    }

    /**
     * Expects "Name: value" pairs joined by "|". For example, "X-A: 1|X-B: a: b" gives X-A=1 and
     * X-B="a: b", because only the first ": " splits a pair. A pair without ": " throws with the
     * full raw value. A later duplicate name overwrites an earlier one, and an empty setting gives
     * an empty map.
     */
    public Map<String, String> customHeadersToMap(String parameter, Properties properties) {
        Map<String, String> result = new HashMap<>();
        String value = getProperties(properties, parameter, "");
        if (value.length() > 0) {
            // String.split drops trailing empty pieces, so a trailing "|" is accepted. A leading
            // "|" yields an empty first piece, which fails the pair check.
            for (String line : value.split("\\|")) {
                String[] pair = line.split(": ", 2);
                if (pair.length != 2) {
                    throw new DicomWebPluginException("Incorrect syntax of parameter '" + parameter + "': '" + value + "'");
                }
                result.put(pair[0], pair[1]);
            }
        }
        return result;
    }

    /**
     * Throws IllegalStateException with the given message when the flag is true; init uses it for
     * APIs this storage does not offer.
     */
    private static void requireFalse(boolean b, String message) {
        if (b) {
            throw new IllegalStateException(message);
        }
    }
}
