/*
 * Stand-in for the PACS gateway host's user message codes (not served anywhere), written from their callers in the plugins.
 */
package com.ellerel.trustedmessages;

import java.util.EnumMap;
import java.util.Map;

/**
 * An error the host shows to the user: a message code and its parameters.
 */
public class UserFriendlyException extends RuntimeException {

    private final MessageCodes code;
    private final Map<MessageParameters, String> parameters = new EnumMap<>(MessageParameters.class);

    public UserFriendlyException(MessageCodes code) {
        super(code.name());
        this.code = code;
    }

    public UserFriendlyException withMessageParameter(MessageParameters parameter, String value) {
        parameters.put(parameter, value);
        return this;
    }

    @Override
    public String getMessage() {
        return code + (parameters.isEmpty() ? "" : " " + parameters);
    }
}
