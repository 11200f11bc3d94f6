package com.ellerel.pacs.gateway.plugin.dicomweb.network;

import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.Authentication;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.impl.AzureAuthentication;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.impl.GoogleCloudAuthentication;
import com.ellerel.pacs.gateway.plugin.dicomweb.utils.CommonUtils;

/**
 * A helper class to determine the accepted content-type header depending on hints provided in config file.
 */
public final class AcceptHeaderSource {
    private AcceptHeaderSource() {
        // Hide the constructor
    }

    /**
     * Decide which to set as metadata 'Accept' HTTP header
     *
     * @param overrideWith result returned in case overrideWith contains non-empty string
     * @return overrideWith or 'application/dicom+json'
     */
    public static String forMeta(String overrideWith) {
        // A non-empty configured override always wins over the defaults below.
        if (!CommonUtils.isEmpty(overrideWith)) {
            return overrideWith;
        }

        return "application/dicom+json";
    }

    /**
     * Decide which to set as 'Accept' HTTP header to download files
     *
     * @param auth         the authentication type which is going to be used
     * @param overrideWith result returned in case overrideWith contains non-empty string
     * @return overrideWith or based on the passed authentication type
     */
    public static String forFile(Authentication auth, String overrideWith) {

        if (!CommonUtils.isEmpty(overrideWith)) {
            return overrideWith;
        }

        // Google Cloud and Azure authentication get the transfer-syntax wildcard, which lets the
        // server return instances in any transfer syntax instead of only the default one.
        if (auth instanceof GoogleCloudAuthentication || auth instanceof AzureAuthentication) {
            return "application/dicom; transfer-syntax=*";
        }

        // Any other authentication, null included, gets the plain media type.
        return "application/dicom";
    }
}
