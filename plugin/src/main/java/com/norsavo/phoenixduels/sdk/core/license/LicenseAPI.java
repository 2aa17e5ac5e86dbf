package com.norsavo.phoenixduels.sdk.core.license;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

import lombok.Getter;

/**
 * Client of the license server: JSON over HTTP POST. The server's address is the system property
 * {@value #URL_PROPERTY}, by default this machine on port {@value #DEFAULT_PORT}.
 *
 * <p>A failed call throws {@link ApiException} when the server answered with an error of its own (a
 * refusal), {@link InternalServerErrorException} when that error is its own fault (status 500 or
 * more), {@link UnexpectedApiException} for any other answer, and an IOException when it could not
 * be reached.
 */
public final class LicenseAPI {
    public static final String URL_PROPERTY = "phoenixduels.license.url";
    public static final int DEFAULT_PORT = 47811;

    private static final Gson GSON = new Gson();
    private static final HttpClient CLIENT = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).build();

    private LicenseAPI() {
    }

    public static AuthenticationResponse login(String productId, String planId, String license,
                                               String signature, BuildInfo buildInfo) throws Exception {
        JsonObject build = new JsonObject();
        build.addProperty("id", buildInfo.getId());
        build.addProperty("channel", buildInfo.getChannel());
        build.addProperty("version", buildInfo.getVersion());
        build.addProperty("number", buildInfo.getNumber());

        JsonObject body = new JsonObject();
        body.addProperty("productId", productId);
        body.addProperty("planId", planId);
        body.addProperty("license", license);
        body.addProperty("signature", signature);
        body.add("build", build);

        JsonObject json = post("/v1/auth/login", body);
        return new AuthenticationResponse(string(json, "message"), required(json, "authToken"),
                number(json, "authTokenExpiry"), string(json, "gracePeriodSignature"),
                number(json, "gracePeriodExpiry"));
    }

    public static RenewResponse renew(String signature) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("signature", signature);

        JsonObject json = post("/v1/auth/renew", body);
        return new RenewResponse(required(json, "authToken"), number(json, "authTokenExpiry"),
                string(json, "gracePeriodSignature"), number(json, "gracePeriodExpiry"));
    }

    public static void logout(String signature) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("signature", signature);
        post("/v1/auth/logout", body);
    }

    static String baseUrl() {
        return System.getProperty(URL_PROPERTY, "http://127.0.0.1:" + DEFAULT_PORT);
    }

    private static JsonObject post(String path, JsonObject body) throws Exception {
        HttpRequest request = HttpRequest.newBuilder(URI.create(baseUrl() + path))
                .timeout(Duration.ofSeconds(10))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(GSON.toJson(body)))
                .build();
        HttpResponse<String> response;
        try {
            response = CLIENT.send(request, HttpResponse.BodyHandlers.ofString());
        } catch (IOException e) {
            // A refused connection carries no message of its own.
            throw new IOException("The license server at " + baseUrl() + " could not be reached: " + e, e);
        }

        int status = response.statusCode();
        JsonObject json = parse(response.body());
        if (status / 100 == 2 && json != null) {
            return json;
        }
        String error = json == null ? null : string(json, "error");
        if (status / 100 != 2 && error != null) {
            if (status >= 500) {
                throw new InternalServerErrorException(status, error);
            }
            if (status >= 400) {
                throw new ApiException(status, error);
            }
        }
        throw new UnexpectedApiException(status, response.body());
    }

    private static JsonObject parse(String body) {
        try {
            JsonElement element = GSON.fromJson(body, JsonElement.class);
            return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    private static String string(JsonObject json, String key) {
        JsonElement element = json.get(key);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    private static String required(JsonObject json, String key) throws UnexpectedApiException {
        String value = string(json, key);
        if (value == null) {
            throw new UnexpectedApiException(200, "missing " + key);
        }
        return value;
    }

    private static long number(JsonObject json, String key) throws UnexpectedApiException {
        try {
            return Long.parseLong(required(json, key));
        } catch (NumberFormatException e) {
            throw new UnexpectedApiException(200, key + " is not a number");
        }
    }

    /** The license server answered with an error of its own, such as an invalid or revoked license. */
    @Getter
    public static class ApiException extends Exception {
        private final int statusCode;

        public ApiException(int statusCode, String message) {
            super(message);
            this.statusCode = statusCode;
        }
    }

    /** The license server reported a failure of its own; the license may well be valid. */
    public static class InternalServerErrorException extends ApiException {
        public InternalServerErrorException(int statusCode, String message) {
            super(statusCode, message);
        }
    }

    /** An answer the client does not understand: an unknown status, or a body that is not the API's. */
    @Getter
    public static class UnexpectedApiException extends Exception {
        private final int statusCode;

        public UnexpectedApiException(int statusCode, String body) {
            super("Unexpected license server answer (" + statusCode + "): " + body);
            this.statusCode = statusCode;
        }
    }
}
