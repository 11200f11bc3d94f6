package com.ellerel.pacs.gateway.plugin.dcm4chee5;

import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.changes.PatientChanges;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.qr.CMove;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.qr.Cache;

/**
 * PLEASE DO NOT RENAME CLASS, PACKAGE, METHODS AND PROPERTIES!
 */
public abstract class BaseAPI {

    protected final PluginConfiguration cfg;
    protected final boolean cMoveConfigured;
    protected PatientChanges patientChanges;
    protected Cache cache;

    BaseAPI(PluginConfiguration cfg){
        this.cfg = cfg;
        this.cMoveConfigured = CMove.configured(cfg);

        if(cMoveConfigured) {
            this.patientChanges = new PatientChanges(cfg);
            this.cache = new Cache(cfg);
        }
    }

    /**
     * Returns the session ID if session caching is enabled; the session ID can be used
     * to invalidate per-session resources when the session associated with the current
     * call is destroyed. See {@link com.ellerel.gateway.sdk.common.model.Event.EventType#HTTP_SESSION_DESTROY}.
     *
     * @param cfg plugin configuration
     * @param extraParameters parameters of the current call, may be null
     * @return the session ID associated with the current call, if session caching is enabled, otherwise an empty string (never null)
     */
    public static String getSessionId(PluginConfiguration cfg, ExtraParameters extraParameters) {
        if (Boolean.TRUE.equals(cfg.getUseSessionCache())
                && extraParameters != null
                && extraParameters.hasParameter(ExtraParameters.Parameter.SESSION_ID)) {
            return extraParameters.getParameter(ExtraParameters.Parameter.SESSION_ID, String.class);
        } else {
            return "";
        }
    }
}
