/*
 * Stand-in for HXTT's server manager (renamed com.caigen, not to be had), written from its callers in com/valsalia:
 * the URL configs and the RMI server each started config runs.
 */
package com.caigen.msg;

/**
 * A URL config: the name clients use for a database, the JDBC URL the server opens for it, and how it is served.
 */
public class UrlConfig {

    private final String urlName;
    private final String urlInfo;
    private final boolean autoRun;
    private final boolean logServerMessage;
    private final String logTo;
    private final boolean embedded;
    private boolean running;

    public UrlConfig(String urlName, String urlInfo, boolean autoRun, boolean logServerMessage, String logTo,
                     boolean embedded) {
        this.urlName = urlName;
        this.urlInfo = urlInfo;
        this.autoRun = autoRun;
        this.logServerMessage = logServerMessage;
        this.logTo = logTo;
        this.embedded = embedded;
    }

    public String getUrlName() {
        return urlName;
    }

    public String getUrlInfo() {
        return urlInfo;
    }

    public boolean isAutoRun() {
        return autoRun;
    }

    public boolean isLogServerMessage() {
        return logServerMessage;
    }

    public String getLogTo() {
        return logTo;
    }

    /** Served inside the application that uses it, not by a server of its own. */
    public boolean isEmbedded() {
        return embedded;
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    /** The name the config's server is bound under in the RMI registry. */
    public String getBindingName() {
        return urlInfo.split(":")[1] + ArgParser.protocolNames[3] + "/" + urlName.toLowerCase();
    }

    @Override
    public String toString() {
        return urlName;
    }
}
