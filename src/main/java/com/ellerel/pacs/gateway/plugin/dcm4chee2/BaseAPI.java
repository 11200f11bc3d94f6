/*
 * Shared base for the plugin's API classes. It holds one plugin configuration. When CMove is
 * configured, it also builds the PatientChanges tracker and the Cache. Subclasses supply
 * createContext, and getContext builds that Context on first use, so getConfig and getPacsDao
 * share one lazily created instance.
 */
package com.ellerel.pacs.gateway.plugin.dcm4chee2;

import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.pacs.gateway.plugin.dcm4chee2.changes.PatientChanges;
import com.ellerel.pacs.gateway.plugin.dcm4chee2.dao.PacsDao;
import com.ellerel.pacs.gateway.plugin.dcm4chee2.entity.FileEntity;
import com.ellerel.pacs.gateway.plugin.dcm4chee2.qr.CMove;
import com.ellerel.pacs.gateway.plugin.dcm4chee2.qr.Cache;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseAPI {
    private static final Logger LOG = LoggerFactory.getLogger(BaseAPI.class);

    protected Context context;
    protected PatientChanges patientChanges;
    protected Cache cache;
    protected final PluginConfiguration pluginConfiguration;
    /**
     * Fixed at construction. When false, patientChanges and cache stay null, so subclasses must
     * check this flag before using either.
     */
    protected final boolean cMoveConfigured;

    /**
     * Standard constructor
     */
    BaseAPI(PluginConfiguration pluginConfiguration) {
        this.pluginConfiguration = pluginConfiguration;
        this.cMoveConfigured = CMove.configured(pluginConfiguration);
        if (this.cMoveConfigured) {
            this.patientChanges = new PatientChanges(pluginConfiguration);
            this.cache = new Cache(pluginConfiguration);
        }
    }

    /**
     * @return the context for this API, created lazily if it is missing
     */
    protected Context getContext() {
        if (context == null) {
            context = createContext();
            return context;
        }
        return context;
    }

    protected PluginConfiguration getConfig() {
        return getContext().getConfig();
    }

    protected PacsDao getPacsDao() {
        return getContext().getPacsDao();
    }

    protected abstract Context createContext();

    protected void checkMultipleFilesMd5(List<FileEntity> files, String studyUid, String seriesUid, String imageUid) {
        // Zero or one file cannot disagree, so the check needs at least two.
        if (files.size() < 2) {
            return;
        }
        // Example: MD5 values a, a, b give a distinct count of 2 and log the warning; a, a gives 1
        // and stays silent.
        long distinctMd5FilesCount = files.stream()
                .map(FileEntity::getFileMd5)
                .distinct()
                .count();
        if (distinctMd5FilesCount > 1) {
            LOG.warn("Duplicate files have different MD5: storage: {}, studyUID: {}, seriesUID: {}, instanceUID: {}",
                    getConfig().getId(), studyUid, seriesUid, imageUid);
        }
    }

    /**
     * Returns the session id from extra parameters when session cache is enabled, otherwise an empty string
     */
    public static String getSessionId(PluginConfiguration cfg, ExtraParameters extraParameters) {
        // Boolean.TRUE.equals treats a null setting as disabled. The session id is returned only
        // when the setting is TRUE, extraParameters is non-null and it carries SESSION_ID.
        if (Boolean.TRUE.equals(cfg.getUseSessionCache()) && extraParameters != null &&
                extraParameters.hasParameter(ExtraParameters.Parameter.SESSION_ID)) {
            return extraParameters.getParameter(ExtraParameters.Parameter.SESSION_ID, String.class);
        }
        return "";
    }
}
