/*
 * Holds the settings of one Dcm4chee5 plugin instance, filled once from a Properties object by
 * init and then read through getters. init assigns every field from its property or a fixed
 * default, and derives two of those defaults from values read earlier in the same call. It then
 * rejects the configuration when url, username, password or storage is empty. The feature flags
 * tell callers which APIs this plugin offers, and only search, image and event can be switched on.
 */
package com.ellerel.pacs.gateway.plugin.dcm4chee5;

import com.ellerel.gateway.sdk.common.Configuration;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.qr.CMove;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.utils.CommonUtil;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.utils.PathUtils;

import java.nio.file.Path;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static java.lang.Boolean.FALSE;
import static java.lang.Boolean.TRUE;

public class PluginConfiguration implements Configuration {
    /**
     * Type key returned by SearchApi.getType to identify this plugin to the SDK.
     */
    public static final String PLUGIN_TYPE = "Dcm4chee5";

    private static final Logger LOG = LoggerFactory.getLogger(PluginConfiguration.class);

    private String id;
    private String url;
    private String username;
    /**
     * The empty-string default lets toString call password.isEmpty() even before init has run.
     */
    private String password = "";
    private String storage;
    private String encoding ="";
    private String encodingTo = "";
    private Boolean aggregateDataByDatabase = true;
    private String pacsVersion = "5.7";
    private Boolean dicomPersonName = true;

    private String localAET;
    private String remoteAET;
    private String remoteHost;
    private int remotePort;
    private Path cacheDir;
    private Path patientUpdateCacheDir;
    private int retryDelay = 1000;
    private int timeout = 10000;
    /**
     * These three Boolean fields have no initializer, so they stay null, and their getters return
     * null, until init runs.
     */
    private Boolean useSessionCache;
    private Boolean useSessionPatientUpdateCache;
    private Boolean fetchStudyAfterStructure;
    private boolean searchApiEnabled;
    private boolean imageApiEnabled;
    private boolean eventApiEnabled;

    /**
     * Must run before the getters are relied on. Boolean properties go through
     * Boolean.parseBoolean, so any value other than a case-insensitive "true" becomes false, e.g.
     * "yes" gives false. Numeric properties go through Integer.parseInt, which throws
     * NumberFormatException on text such as "10s".
     */
    public void init(Properties properties) {
        id = properties.getProperty("id", "");
        url = properties.getProperty("url", "");
        username = properties.getProperty("username", "");
        password = properties.getProperty("password", "");
        storage = properties.getProperty("storage", "");
        encoding = properties.getProperty("encoding", "");
        encodingTo = properties.getProperty("encodingTo", "");
        aggregateDataByDatabase = Boolean.parseBoolean(properties.getProperty("aggregateDataByDatabase", TRUE.toString()));
        pacsVersion = properties.getProperty("pacsVersion", "5.7");
        dicomPersonName = Boolean.parseBoolean(properties.getProperty("dicomPersonName", TRUE.toString()));

        localAET = properties.getProperty("localAET", "");
        remoteAET = properties.getProperty("remoteAET", "");
        remoteHost = properties.getProperty("remoteHost", "");
        // A missing remotePort becomes 0.
        remotePort = Integer.parseInt(properties.getProperty("remotePort", "0"));
        cacheDir = PathUtils.getDirectory(properties.getProperty("cacheDir", ""));
        patientUpdateCacheDir = PathUtils.getDirectory(properties.getProperty("patientUpdateCacheDir", ""));
        retryDelay = Integer.parseInt(properties.getProperty("retryDelay", "1000"));
        timeout = Integer.parseInt(properties.getProperty("timeout", "10000"));
        useSessionCache = Boolean.parseBoolean(properties.getProperty("useSessionCache", FALSE.toString()));
        // Defaults to whatever useSessionCache resolved to, so useSessionCache must be read first.
        // With useSessionCache=true and no useSessionPatientUpdateCache key, both come out true.
        useSessionPatientUpdateCache = Boolean.parseBoolean(properties.getProperty("useSessionPatientUpdateCache", useSessionCache.toString()));
        fetchStudyAfterStructure = Boolean.parseBoolean(properties.getProperty("fetchStudyAfterStructure", TRUE.toString()));

        searchApiEnabled = Boolean.parseBoolean(properties.getProperty("searchApiEnabled", TRUE.toString()));
        imageApiEnabled = Boolean.parseBoolean(properties.getProperty("imageApiEnabled", TRUE.toString()));
        // CMove.configured receives this object while init is still filling it, so it sees only
        // the fields assigned above this line. When eventApiEnabled is absent, its default is the
        // result of that check.
        eventApiEnabled = Boolean.parseBoolean(properties.getProperty("eventApiEnabled", Boolean.valueOf(CMove.configured(this)).toString()));

        // Validation runs only after every field is assigned. The first empty value, in the order
        // url, username, password, storage, is the one logged and thrown as
        // Dcm4chee5PluginException, and the fields already set keep their new values.
        if (CommonUtil.isEmpty(url)) {
            LOG.error("Missing database connection address parameter 'url'");
            throw new Dcm4chee5PluginException("Missing database connection address parameter 'url'");
        }
        if (CommonUtil.isEmpty(username)) {
            LOG.error("Missing database connection user name parameter 'username'");
            throw new Dcm4chee5PluginException("Missing database connection user name parameter 'username'");
        }
        if (CommonUtil.isEmpty(password)) {
            LOG.error("Missing database connection user password parameter 'password'");
            throw new Dcm4chee5PluginException("Missing database connection user password parameter 'password'");
        }
        if (CommonUtil.isEmpty(storage)) {
            LOG.error("Missing archive path list parameter 'storage'");
            throw new Dcm4chee5PluginException("Missing archive path list parameter 'storage'");
        }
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
     * Forward, storage and document APIs are hard-wired off and are not read from properties.
     */
    public boolean isForwardApiEnabled() {
        return false;
    }

    public boolean isStorageApiEnabled() {
        return false;
    }

    public boolean isDocumentApiEnabled() {
        return false;
    }

    @Override
    public String toString() {
        // The password appears only as a flag that is true when a non-empty password was set, so
        // its text never reaches the string.
        return "{" +
                "id='" + id + '\'' +
                ", url='" + url + '\'' +
                ", username='" + username + '\'' +
                ", password=" + !password.isEmpty() +
                ", storage='" + storage + '\'' +
                ", encoding='" + encoding + '\'' +
                ", encodingTo='" + encodingTo + '\'' +
                ", aggregateDataByDatabase=" + aggregateDataByDatabase +
                ", pacsVersion='" + pacsVersion + '\'' +
                ", dicomPersonName=" + dicomPersonName +
                ", localAET='" + localAET + '\'' +
                ", remoteAET='" + remoteAET + '\'' +
                ", remoteHost='" + remoteHost + '\'' +
                ", remotePort=" + remotePort +
                ", cacheDir='" + cacheDir + '\'' +
                ", patientUpdateCacheDir='" + patientUpdateCacheDir + '\'' +
                ", retryDelay=" + retryDelay +
                ", timeout=" + timeout +
                ", useSessionCache=" + useSessionCache +
                ", useSessionPatientUpdateCache=" + useSessionPatientUpdateCache +
                ", fetchStudyAfterStructure=" + fetchStudyAfterStructure +
                ", searchApiEnabled=" + searchApiEnabled +
                ", imageApiEnabled=" + imageApiEnabled +
                ", eventApiEnabled=" + eventApiEnabled +
                '}';
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getStorage() {
        return storage;
    }

    public String getEncoding() {
        return encoding;
    }

    public String getEncodingTo() {
        return encodingTo;
    }

    public Boolean getAggregateDataByDatabase() {
        return aggregateDataByDatabase;
    }

    public String getPacsVersion() {
        return pacsVersion;
    }

    public Boolean getDicomPersonName() {
        return dicomPersonName;
    }

    public String getLocalAET() {
        return localAET;
    }

    public String getRemoteAET() {
        return remoteAET;
    }

    public String getRemoteHost() {
        return remoteHost;
    }

    public int getRemotePort() {
        return remotePort;
    }

    public Path getCacheDir() {
        return cacheDir;
    }

    public Path getPatientUpdateCacheDir() {
        return patientUpdateCacheDir;
    }

    public int getRetryDelay() {
        return retryDelay;
    }

    public int getTimeout() {
        return timeout;
    }

    public Boolean getUseSessionCache() {
        return useSessionCache;
    }

    public Boolean getUseSessionPatientUpdateCache() {
        return useSessionPatientUpdateCache;
    }

    /**
     * Search.getStudy tests this with TRUE.equals, so the null it holds before init counts as off.
     */
    public Boolean getFetchStudyAfterStructure() {
        return fetchStudyAfterStructure;
    }
}
