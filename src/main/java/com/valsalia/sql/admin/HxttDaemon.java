/*
 * Maps the commons-daemon lifecycle onto the single static HxttService instance. init and start
 * create it when missing, and start runs it. stop stops it and clears it, so a later start builds
 * a fresh one. destroy acts only on an instance that still exists.
 */
package com.valsalia.sql.admin;

import org.apache.commons.daemon.Daemon;
import org.apache.commons.daemon.DaemonContext;

public class HxttDaemon implements Daemon
{
    private void ensureService()
    {
        if (HxttService.instance == null)
        {
            HxttService.instance = new HxttService();
        }
    }
    public void init(DaemonContext context) throws Exception
    {
        ensureService();
    }

    public void start() throws Exception
    {
        ensureService();
        HxttService.instance.start();
    }

    public void stop() throws Exception
    {
        if (HxttService.instance == null)
        {
            return;
        }
        HxttService.instance.stop();
        HxttService.instance = null;
    }

    public void destroy()
    {
        if (HxttService.instance == null)
        {
            return;
        }
        HxttService.instance.destroy();
    }
}
