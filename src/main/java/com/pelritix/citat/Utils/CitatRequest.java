package com.pelritix.citat.Utils;

import org.json.JSONObject;

import java.util.Map;

/**
 * One call to the server as CitatRequester sends it: the Volley method, the API path (or a whole
 * URL for sendRequestCustom), the JSON body, the headers and the caller's code.
 */
public class CitatRequest {

    private int webMethod;
    private String methodApi;
    private JSONObject parameters;
    private Map<String, String> headers;
    private int code;

    public CitatRequest(int webMethod, String methodApi, JSONObject parameters, Map<String, String> headers, int code) {
        this.webMethod = webMethod;
        this.methodApi = methodApi;
        this.parameters = parameters;
        this.headers = headers;
        this.code = code;
    }

    public int getWebMethod() {
        return webMethod;
    }

    public String getMethodApi() {
        return methodApi;
    }

    public JSONObject getParameters() {
        return parameters;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "CitatRequest{webMethod=" + webMethod + ", methodApi='" + methodApi + "', parameters=" + parameters
                + ", headers=" + headers + ", code=" + code + "}";
    }
}
