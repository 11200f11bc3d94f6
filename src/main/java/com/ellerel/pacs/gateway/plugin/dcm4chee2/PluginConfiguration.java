/*
 * Reads plugin settings from a Properties object into typed fields, fills in defaults for absent
 * keys, and rejects a configuration whose id, url, username, password or defaultStoragePath is
 * empty. Until init runs, most string fields and the boxed flags useSessionCache,
 * useSessionPatientUpdateCache and fetchStudyAfterStructure are null, so the getters are only
 * meaningful afterwards. Search reads the charset, person name, birth date and session cache
 * options from here. SearchApi hands a fresh instance to its base class's configure and casts the
 * configuration it gets back to this type.
 */
package com.ellerel.pacs.gateway.plugin.dcm4chee2;

import com.ellerel.gateway.sdk.common.Configuration;
import com.ellerel.pacs.gateway.plugin.dcm4chee2.exception.Dcm4chee2PluginException;
import com.ellerel.pacs.gateway.plugin.dcm4chee2.qr.CMove;
import com.ellerel.pacs.gateway.plugin.dcm4chee2.util.PathUtils;

import java.nio.file.Path;
import java.util.Properties;

public class PluginConfiguration implements Configuration {

    /**
     * Type name that SearchApi.getType reports.
     */
    public static final String PLUGIN_TYPE = "Dcm4chee2";

    private String id;
    private String url;
    private String username;
    private String password = "";
    private String defaultStoragePath;
    private String charset = "";
    private boolean enableStatistics = false;
    private String mappedStorageLocations = "";
    private boolean addPatientBirthDateToDescription = false;
    /**
     * Boxed, and unboxed by Search when it reads the flag; the true default matches the default
     * init applies when the key is absent.
     */
    private Boolean dicomPersonName = true;
    private String localAET;
    private String remoteAET;
    private String remoteHost;
    private int remotePort;
    private Path cacheDir;
    private Path patientUpdateCacheDir;
    /**
     * The retryDelay and timeout defaults equal the fallbacks in init, so an absent key gives the
     * same value before and after init.
     */
    private int retryDelay = 1000;
    private int timeout = 10000;
    /**
     * These three boxed flags stay null until init assigns them.
     */
    private Boolean useSessionCache;
    private Boolean useSessionPatientUpdateCache;
    private Boolean fetchStudyAfterStructure;
    /* API selection */
    private boolean searchApiEnabled;
    private boolean imageApiEnabled;
    private boolean eventApiEnabled;

    /**
     * Parses every key before validating any of them, so a configuration that fails validation has
     * still overwritten all fields. A non-numeric value makes parsing throw before the
     * missing-parameter checks are reached.
     */
    @Override
    public void init(Properties config) {
        id = config.getProperty("id", "");
        url = config.getProperty("url", "");
        username = config.getProperty("username", "");
        password = config.getProperty("password", "");
        defaultStoragePath = config.getProperty("defaultStoragePath", "");
        charset = config.getProperty("charset", "");
        // Boolean.parseBoolean yields true only for a case-insensitive "true"; values such as
        // "yes" or "1" become false.
        enableStatistics = Boolean.parseBoolean(config.getProperty("enableStatistics", Boolean.FALSE.toString()));
        mappedStorageLocations = config.getProperty("mappedStorageLocations", "");
        addPatientBirthDateToDescription = Boolean.parseBoolean(config.getProperty("addPatientBirthDateToDescription", Boolean.FALSE.toString()));
        dicomPersonName = Boolean.parseBoolean(config.getProperty("dicomPersonName", Boolean.TRUE.toString()));
        localAET = config.getProperty("localAET", "");
        remoteAET = config.getProperty("remoteAET", "");
        remoteHost = config.getProperty("remoteHost", "");
        // Integer.parseInt throws NumberFormatException for text such as "abc" or an explicitly
        // empty value. An absent key gives port 0.
        remotePort = Integer.parseInt(config.getProperty("remotePort", "0"));
        cacheDir = PathUtils.getDirectory(config.getProperty("cacheDir", ""));
        patientUpdateCacheDir = PathUtils.getDirectory(config.getProperty("patientUpdateCacheDir", ""));
        retryDelay = Integer.parseInt(config.getProperty("retryDelay", "1000"));
        timeout = Integer.parseInt(config.getProperty("timeout", "10000"));
        useSessionCache = Boolean.parseBoolean(config.getProperty("useSessionCache", Boolean.FALSE.toString()));
        // The default is the useSessionCache value just parsed, so this line must stay after it.
        // With useSessionCache=true and no useSessionPatientUpdateCache key, this becomes true.
        useSessionPatientUpdateCache = Boolean.parseBoolean(config.getProperty("useSessionPatientUpdateCache", useSessionCache.toString()));
        fetchStudyAfterStructure = Boolean.parseBoolean(config.getProperty("fetchStudyAfterStructure", Boolean.TRUE.toString()));

        searchApiEnabled = Boolean.parseBoolean(config.getProperty("searchApiEnabled", Boolean.TRUE.toString()));
        imageApiEnabled = Boolean.parseBoolean(config.getProperty("imageApiEnabled", Boolean.TRUE.toString()));
        // The default comes from CMove.configured called on this object partway through init. It
        // therefore sees the fields assigned above, but id, url, username, password and
        // defaultStoragePath have not been validated yet. An explicit eventApiEnabled key
        // overrides the default.
        eventApiEnabled = Boolean.parseBoolean(config.getProperty("eventApiEnabled", Boolean.valueOf(CMove.configured(this)).toString()));

        // Only emptiness is checked, so a value of a single space passes.
        if (id.isEmpty()) {
            throw new Dcm4chee2PluginException("Missing 'id' parameter");
        }
        if (url.isEmpty()) {
            throw new Dcm4chee2PluginException("Missing 'url' parameter");
        }
        if (username.isEmpty()) {
            throw new Dcm4chee2PluginException("Missing 'username' parameter");
        }
        if (password.isEmpty()) {
            throw new Dcm4chee2PluginException("Missing 'password' parameter");
        }
        if (defaultStoragePath.isEmpty()) {
            throw new Dcm4chee2PluginException("Missing 'defaultStoragePath' parameter");
        }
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

    public String getDefaultStoragePath() {
        return defaultStoragePath;
    }

    public String getCharset() {
        return charset;
    }

    public boolean isEnableStatistics() {
        return enableStatistics;
    }

    public String getMappedStorageLocations() {
        return mappedStorageLocations;
    }

    public boolean isAddPatientBirthDateToDescription() {
        return addPatientBirthDateToDescription;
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

    public int getRetryDelay() {
        return retryDelay;
    }

    public int getTimeout() {
        return timeout;
    }

    public Boolean getUseSessionCache() {
        return useSessionCache;
    }

    public Path getPatientUpdateCacheDir() {
        return patientUpdateCacheDir;
    }

    public Boolean getUseSessionPatientUpdateCache() {
        return useSessionPatientUpdateCache;
    }

    public Boolean getFetchStudyAfterStructure() {
        return fetchStudyAfterStructure;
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
     * These three API flags are fixed at false and have no property key.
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
        // The password appears only as true or false, depending on whether it is set. Every other
        // value, including url and username, is printed verbatim.
        return "{" +
                "id='" + id + '\'' +
                ", url='" + url + '\'' +
                ", username='" + username + '\'' +
                ", password=" + !password.isEmpty() +
                ", defaultStoragePath='" + defaultStoragePath + '\'' +
                ", charset='" + charset + '\'' +
                ", enableStatistics=" + enableStatistics +
                ", mappedStorageLocations='" + mappedStorageLocations + '\'' +
                ", addPatientBirthDateToDescription=" + addPatientBirthDateToDescription +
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
}
