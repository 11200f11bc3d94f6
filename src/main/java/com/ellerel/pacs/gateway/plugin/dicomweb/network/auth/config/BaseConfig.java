/*
 * Shared state and checks for the authentication method configurations. Each configuration holds
 * the storage name used in messages and the builder's logger, and supplies its method name through
 * getMethod. requirePresent and requireAbsent throw DicomWebPluginException, requireAbsent logging
 * an error first, while warnObsolete only logs and never fails.
 */
package com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.config;

import static com.ellerel.pacs.gateway.plugin.dicomweb.utils.CommonUtils.getDump;
import static com.ellerel.pacs.gateway.plugin.dicomweb.utils.CommonUtils.isEmpty;

import com.ellerel.pacs.gateway.plugin.dicomweb.DicomWebPluginException;

import org.slf4j.Logger;

abstract class BaseConfig {

    protected final String storage;
    protected final Logger log;

    protected BaseConfig(String storage, Logger log) {
        this.storage = storage;
        this.log = log;
    }

    protected abstract String getMethod();

    void requirePresent(String value, String name) {
        if (isEmpty(value)) {
            throw new DicomWebPluginException("Parameter '" + name + "' is required by authentication method '"
                    + getMethod() + "', in plugin instance " + getDump(storage));
        }
    }

    /**
     * The offending value is logged through getDump, while the exception text names only the
     * parameter.
     */
    void requireAbsent(String value, String name) {
        if (!isEmpty(value)) {
            if (log.isErrorEnabled()) {
                log.error("Storage '{}': redundant parameter {}={} for the authentication method '{}'",
                        storage, name, getDump(value), getMethod());
            }
            throw new DicomWebPluginException("Non-empty parameter " + name
                    + " is incompatible with authentication method '" + getMethod()
                    + "', in plugin instance " + getDump(storage));
        }
    }

    /**
     * isWarnEnabled is checked first, so getDump runs only when the warning will actually be
     * written.
     */
    void warnObsolete(String value, String name) {
        if (!isEmpty(value) && log.isWarnEnabled()) {
            log.warn("Storage '{}': obsolete parameter {}={} for the authentication method '{}'",
                    storage, name, getDump(value), getMethod());
        }
    }
}
