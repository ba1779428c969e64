/*
 * Checked exception pairing a ClientExceptionCode with a message, optional tags and a cause, and
 * rendering itself as pretty-printed JSON in either a short two-field form or, through
 * ClientExceptionJsonSerializer, a form carrying client API call context.
 */
package com.ixlalix.operations.utils;

import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The ClientException carries an error code, a description for the occurred exception and optional tags,
 * and can be rendered as JSON for e.g. console or log outputs.
 *
 */
public class ClientException extends Exception {

    private ClientExceptionCode errorCode;
    private List<String> tags;
    private Exception exception;

    /**
     * Tags stay null here, so getTags returns null for exceptions built this way.
     */
    public ClientException(ClientExceptionCode errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    /**
     * The cause also goes to super, so getCause returns it.
     */
    public ClientException(ClientExceptionCode errorCode, String message, List<String> tags, Exception exception) {
        super(message, exception);
        this.errorCode = errorCode;
        this.tags = tags;
        this.exception = exception;
    }

    /**
     * Gson writes the enum by constant name, e.g. "ErrorCode": "UnknownError", serializeNulls
     * keeps a null message as null, and HashMap leaves key order unspecified.
     */
    public String getAdditionalAsJsonString() {
        Map arguments = new HashMap<>();
        arguments.put("ErrorCode", this.errorCode);
        arguments.put("Message", super.getMessage());

        return new GsonBuilder().setPrettyPrinting().serializeNulls().create().toJson(arguments);
    }

    public String getAdditionalAsJsonStringClientApi(Short clientApiVersion,
                                                     String managername,
                                                     String methodname,
                                                     Map<String, Object> methodparams) {

        // A fresh serializer per call carries the call context; registerTypeAdapter matches only
        // the exact class ClientException, and disableHtmlEscaping keeps characters such as <
        // literal.
        return new GsonBuilder().disableHtmlEscaping().registerTypeAdapter(ClientException.class, new ClientExceptionJsonSerializer(
                clientApiVersion,
                managername,
                methodname,
                methodparams))
                .setPrettyPrinting().serializeNulls().create().toJson(this);

    }

    public ClientExceptionCode getErrorCode() {
        return errorCode;
    }

    public List<String> getTags() {
        return tags;
    }

}
