/*
 * Holds the plugin's settings and builds them from a Properties object. init reads each key and
 * applies per-key defaults; most keys go through a helper that falls back to the all-lowercase
 * spelling of the key. The event API default is derived from the cache directory. Finally init
 * rejects a missing id, url, username or password with PacsOnePluginException. Field initialisers
 * apply only when init is not called, as with the no-argument constructor; after init the getters
 * expose the parsed values and toString hides the password.
 */
package com.ellerel.pacs.gateway.plugin.pacsone;

import com.ellerel.gateway.sdk.common.Configuration;
import com.ellerel.pacs.gateway.plugin.pacsone.utilities.CommonUtil;

import java.util.Locale;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PluginConfiguration implements Configuration {
    private final static Logger LOG = LoggerFactory.getLogger(PluginConfiguration.class);

    /**
     * Starts empty, but init overwrites it from the exact key "id" with no default, so a missing
     * key leaves null for the id check at the end of init.
     */
    private String id = "";
    private String url = "";
    private String username = "";
    private String password = "";

    private String encoding = ""; // optional
    private String encodingTo = ""; // optional

    /**
     * Boxed, but init always sets it through parseBoolean, so after init it is never null.
     */
    private Boolean useModalityAggregation = true;  // optional, default true
    /**
     * Left null unless a strictSearchIsEnabled key exists in either spelling, letting callers tell
     * "not set" apart from false.
     */
    private Boolean strictSearchIsEnabled; // optional, default is not set
    private String defaultStartDate = ""; // optional
    private String defaultEndDate = ""; // optional
    private String mappedStorageLocation = ""; // optional
    private boolean dicomPersonName = true; // optional

    /**
     * These initialisers are all false, yet init defaults search and image to true and derives the
     * event default, so the values depend on whether init ran.
     */
    private boolean searchApiEnabled = false;
    private boolean imageApiEnabled = false;
    private boolean eventApiEnabled = false;
    private boolean forwardApiEnabled = false;
    private boolean storageApiEnabled = false;

    // == Image API parameters
    private boolean optimized = false; // optional
    private boolean strictUserAetIsEnabled = false;

    /**
     * An empty value switches the event API off by default in init.
     */
    private String dicomCacheDirectory = ""; // optional, default is empty
    private String awsS3Marker = "aws_s3"; // optional, default is "aws_s3"
    private String awsS3Separator = ":"; // optional, default is ":"

    // How long the AWS S3 connection info is cached
    private Integer awsS3ConnectionInfoCacheTimeInSec = 600; // optional, default is 600 seconds

    /**
     * Leaves every field at its initialiser; ImageApi passes such an instance to the base class in
     * configure.
     */
    public PluginConfiguration() {
    }

    @SuppressWarnings({"deprecation", "java:S1874"})
    public PluginConfiguration(Properties properties) {
        init(properties);
    }

    /**
     * Process and validate the configuration properties loaded from the file.
     *
     * @param properties service configuration properties
     */
    @SuppressWarnings({"deprecation", "java:S1874"})
    public void init(Properties properties) {
        this.id = properties.getProperty("id");
        // url, username, password and encoding are read by exact key only, so a lowercase spelling
        // is ignored and the empty default kept, which for the three credentials ends in an
        // exception below.
        this.url = properties.getProperty("url", "");
        this.username = properties.getProperty("username", "");
        this.password = properties.getProperty("password", "");
        this.encoding = properties.getProperty("encoding", "");
        this.encodingTo = getProperty(properties, "encodingTo", "");

        this.useModalityAggregation = Boolean.parseBoolean(getProperty(properties, "useModalityAggregation", Boolean.TRUE.toString()));
        // Both spellings are checked because the helper only falls back to lowercase; with neither
        // key present the field stays null rather than false.
        if (properties.containsKey("strictSearchIsEnabled")
                || properties.containsKey("strictsearchisenabled")) {
            // One of the two keys exists, so a value is found; Boolean.parseBoolean returns true
            // only for a case-insensitive "true", so "yes" or "1" give false.
            this.strictSearchIsEnabled = Boolean.parseBoolean(getProperty(properties, "strictSearchIsEnabled", null));
        }
        this.defaultStartDate = getProperty(properties, "defaultStartDate", "");
        this.defaultEndDate = getProperty(properties, "defaultEndDate", "");
        this.mappedStorageLocation = getProperty(properties, "mappedStorageLocation", "");
        this.dicomPersonName = Boolean.parseBoolean(getProperty(properties, "dicomPersonName", Boolean.TRUE.toString()));
        // Read before the API flags because the eventApiEnabled default below depends on it.
        this.dicomCacheDirectory = properties.getProperty("dicomCacheDirectory", "");

        this.searchApiEnabled = Boolean.parseBoolean(getProperty(properties, "searchApiEnabled", Boolean.TRUE.toString()));
        this.imageApiEnabled = Boolean.parseBoolean(getProperty(properties, "imageApiEnabled", Boolean.TRUE.toString()));
        // With no eventApiEnabled key, a dicomCacheDirectory of "/data/cache" gives true and an
        // empty one gives false; an explicit key always takes precedence.
        this.eventApiEnabled = Boolean.parseBoolean(getProperty(properties, "eventApiEnabled", CommonUtil.isEmpty(this.dicomCacheDirectory) ? Boolean.FALSE.toString() : Boolean.TRUE.toString()));
        this.forwardApiEnabled = Boolean.parseBoolean(getProperty(properties, "forwardApiEnabled", Boolean.FALSE.toString()));
        this.storageApiEnabled = Boolean.parseBoolean(getProperty(properties, "storageApiEnabled", Boolean.FALSE.toString()));
        this.optimized = Boolean.parseBoolean(properties.getProperty("optimized", Boolean.FALSE.toString()));
        this.strictUserAetIsEnabled = Boolean.parseBoolean(getProperty(properties, "strictUserAetIsEnabled", Boolean.FALSE.toString()));
        this.dicomCacheDirectory = properties.getProperty("dicomCacheDirectory", "");
        this.awsS3Marker = properties.getProperty("awsS3Marker", "aws_s3");
        this.awsS3Separator = properties.getProperty("awsS3Separator", ":");
        // A non-numeric value makes Integer.valueOf throw NumberFormatException, aborting init
        // before the required-parameter checks.
        this.awsS3ConnectionInfoCacheTimeInSec = Integer.valueOf(getProperty(properties, "awsS3ConnectionInfoCacheTimeInSec", "600"));
        // Checks run after every field is assigned and stop at the first missing value in the
        // order id, url, username, password, logging it before throwing.
        if (CommonUtil.isEmpty(this.id)) {
            LOG.error("Invalid parameter 'id'");
            throw new PacsOnePluginException("Missing plugin parameter 'id'");
        }
        if (CommonUtil.isEmpty(this.url)) {
            LOG.error("Invalid parameter 'url'");
            throw new PacsOnePluginException("Missing database connection address parameter 'url'");
        }
        if (CommonUtil.isEmpty(this.username)) {
            LOG.error("Invalid parameter 'username'");
            throw new PacsOnePluginException("Missing database connection user name parameter 'username'");
        }
        if (CommonUtil.isEmpty(this.password)) {
            LOG.error("Invalid parameter 'password'");
            throw new PacsOnePluginException("Missing database connection user password parameter 'password'");
        }
    }

    /**
     * Tries the exact name first, then the all-lowercase form: with no "useModalityAggregation"
     * key but "usemodalityaggregation=false" the result is "false"; if neither exists the default
     * is returned.
     */
    private String getProperty(Properties properties, String name, String defaultValue) {
        if (properties.containsKey(name)) {
            return properties.getProperty(name, defaultValue);
        }
        String propertyName = name.toLowerCase(Locale.ROOT);
        return properties.getProperty(propertyName, defaultValue);
    }

    public boolean isSearchApiEnabled() {
        return this.searchApiEnabled;
    }

    public boolean isImageApiEnabled() {
        return this.imageApiEnabled;
    }

    public boolean isEventApiEnabled() {
        return this.eventApiEnabled;
    }

    public boolean isForwardApiEnabled() {
        return this.forwardApiEnabled;
    }

    public boolean isStorageApiEnabled() {
        return this.storageApiEnabled;
    }

    /**
     * Fixed to false; no property switches it on.
     */
    @Override
    public boolean isDocumentApiEnabled() {
        return false;
    }

    @Override
    public String toString() {
        // The password appears only as true or false for whether it is non-empty, and
        // strictSearchIsEnabled prints null when unset.
        return "{"
                + "id='" + this.id + '\''
                + ", url='" + this.url + '\''
                + ", username='" + this.username + '\''
                + ", password=" + !this.password.isEmpty()
                + ", encoding='" + this.encoding + '\''
                + ", encodingTo='" + this.encodingTo + '\''
                + ", useModalityAggregation=" + this.useModalityAggregation
                + ", strictSearchIsEnabled=" + this.strictSearchIsEnabled
                + ", defaultStartDate='" + this.defaultStartDate + '\''
                + ", defaultEndDate='" + this.defaultEndDate + '\''
                + ", mappedStorageLocation='" + this.mappedStorageLocation + '\''
                + ", dicomPersonName=" + this.dicomPersonName
                + ", optimized=" + this.optimized
                + ", strictUserAetIsEnabled=" + this.strictUserAetIsEnabled
                + ", searchApiEnabled=" + this.searchApiEnabled
                + ", imageApiEnabled=" + this.imageApiEnabled
                + ", eventApiEnabled=" + this.eventApiEnabled
                + ", forwardApiEnabled=" + this.forwardApiEnabled
                + ", storageApiEnabled=" + this.storageApiEnabled
                + ", dicomCacheDirectory=" + this.dicomCacheDirectory
                + ", awsS3Marker=" + this.awsS3Marker
                + ", awsS3Separator=" + this.awsS3Separator
                + ", awsS3ConnectionInfoCacheTimeInSec=" + this.awsS3ConnectionInfoCacheTimeInSec
                + '}';
    }

    public String getId() {
        return this.id;
    }

    public String getUrl() {
        return this.url;
    }

    public String getUsername() {
        return this.username;
    }

    public String getPassword() {
        return this.password;
    }

    public String getEncoding() {
        return this.encoding;
    }

    public String getEncodingTo() {
        return this.encodingTo;
    }

    public Boolean getUseModalityAggregation() {
        return this.useModalityAggregation;
    }

    /**
     * May return null when neither key was present, so callers unboxing it must check first.
     */
    public Boolean getStrictSearchIsEnabled() {
        return this.strictSearchIsEnabled;
    }

    public String getDefaultStartDate() {
        return this.defaultStartDate;
    }

    public String getDefaultEndDate() {
        return this.defaultEndDate;
    }

    public String getMappedStorageLocation() {
        return this.mappedStorageLocation;
    }

    public boolean isDicomPersonName() {
        return this.dicomPersonName;
    }

    public boolean isOptimized() {
        return this.optimized;
    }

    public boolean isStrictUserAetIsEnabled() {
        return this.strictUserAetIsEnabled;
    }

    public String getDicomCacheDirectory() {
        return this.dicomCacheDirectory;
    }

    public String getAwsS3Marker() {
        return this.awsS3Marker;
    }

    public String getAwsS3Separator() {
        return this.awsS3Separator;
    }

    public Integer getAwsS3ConnectionInfoCacheTimeInSec() {
        return this.awsS3ConnectionInfoCacheTimeInSec;
    }
}
