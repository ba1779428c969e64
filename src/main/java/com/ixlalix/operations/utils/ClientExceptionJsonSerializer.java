/*
 * Gson serializer that turns a ClientException into a JSON object holding its code and message
 * plus the client API call context it was built with (API version, manager, method and
 * parameters), alongside fixed platform and version strings.
 */
package com.ixlalix.operations.utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Map;

public class ClientExceptionJsonSerializer implements JsonSerializer<ClientException> {

    private Short apiVersion;
    private String managername;
    private String methodname;
    private Map<String, Object> methodparams;

    public ClientExceptionJsonSerializer(Short apiVersion,
                                         String managername,
                                         String methodname,
                                         Map<String, Object> methodparams) {

        this.apiVersion = apiVersion;
        this.managername = managername;
        this.methodname = methodname;
        this.methodparams = methodparams;
    }

    /**
     * Tags and cause are not written; null context fields appear as JSON null only because the
     * calling builder enables serializeNulls, and methodparams goes through the same context, so
     * its values use that builder's adapters.
     */
    @Override
    public JsonElement serialize(ClientException src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject result = new JsonObject();
        result.add("ErrorCode", context.serialize(src.getErrorCode()));
        result.add("ErrorMessage", context.serialize(src.getMessage()));

        result.add("Client API Version", context.serialize(this.apiVersion));
        result.add("Client Platform", context.serialize("Android"));
        // The platform and container version fields are literal strings, so they change only when
        // this code changes.
        result.add("Client Platform Version", context.serialize("1.6.4"));
        result.add("Client Container Version", context.serialize("1.4.9"));
        result.add("API", context.serialize(this.managername));
        result.add("MethodName", context.serialize(this.methodname));
        result.add("MethodParams", context.serialize(this.methodparams));

        return result;
    }
}
