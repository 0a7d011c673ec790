/*
 * Stand-in for the Tortavik document API (the server behind credentials.url, and the WhatsApp
 * bot's appclip endpoint) that the library reaches through Volley and HttpURLConnection:
 * document-ready, receipts/documents per document type, attach PUT, analytics, dictation, PDF
 * upload and validate-client. A local HTTP server on 127.0.0.1 (JDK com.sun.net.httpserver) for
 * the tests and the example host; it keeps what each request brings and answers from that.
 * validate-client, the licence check, is always refused.
 */
package com.tortavik.lens.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class DocumentApiStub implements AutoCloseable {

    /** Collections a document is created in by POST (HeaderHelper's URLs, partner and not). */
    private static final String[] DOCUMENT_COLLECTIONS = {
        "/api/v7/receipts/",
        "/api/v7/documents/",
        "/api/v8/partner/documents/",
        "/api/v8/partner/any-documents/",
        "/api/v8/partner/business-cards/",
        "/api/v8/partner/checks/",
        "/api/v8/partner/w2s/",
        "/api/v8/partner/w9s/",
        "/api/v8/partner/bank-statements/",
    };
    private static final String[] DOCUMENT_READY = {
        "/api/v7/document-ready/",
        "/api/v8/partner/document-ready/",
    };
    private static final String ANALYTICS = "/api/v7/analytics/";
    private static final String WHATSAPP_DOCUMENT_READY = "/appclip/document-ready";
    private static final String PARTNER_VALIDATE = "/api/v1/lens/partner/validate-client/";
    private static final String VALIDATE_SUFFIX = "/validate-client/";

    /** One request as it arrived, with the status it was answered with. */
    public static final class Recorded {
        public final String method;
        public final String path;
        public final String query;
        public final Map<String, List<String>> headers;
        public final byte[] body;
        /** The body parsed, when it was a JSON object; otherwise null. */
        public final JsonObject json;
        /** The parts, when the body was multipart/form-data; otherwise empty. */
        public final List<Part> parts;
        public final int status;

        Recorded(String method, String path, String query, Map<String, List<String>> headers,
                 byte[] body, JsonObject json, List<Part> parts, int status) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
            this.json = json;
            this.parts = parts;
            this.status = status;
        }

        /** First value of a request header, any case; null when absent. */
        public String header(String name) {
            List<String> values = headers.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    /** One multipart part: its form name, its filename (null for a plain field) and its bytes. */
    public static final class Part {
        public final String name;
        public final String fileName;
        public final String contentType;
        public final byte[] data;

        Part(String name, String fileName, String contentType, byte[] data) {
            this.name = name;
            this.fileName = fileName;
            this.contentType = contentType;
            this.data = data;
        }
    }

    private static final class Failure {
        final String pathPrefix;
        final int status;
        int remaining;

        Failure(String pathPrefix, int status, int remaining) {
            this.pathPrefix = pathPrefix;
            this.status = status;
            this.remaining = remaining;
        }
    }

    private final HttpServer server;
    private final List<Recorded> requests = new ArrayList<>();
    private final List<Failure> failures = new ArrayList<>();
    private final Map<Integer, JsonObject> documents = new LinkedHashMap<>();
    private final Map<String, JsonObject> readyBySession = new HashMap<>();
    private int lastId = 0;

    private DocumentApiStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", this::handle);
    }

    /** Starts a server on 127.0.0.1 on a free port. */
    public static DocumentApiStub start() throws IOException {
        DocumentApiStub stub = new DocumentApiStub();
        stub.server.start();
        return stub;
    }

    /** The base URL to put into credentials.url, with the trailing slash HeaderHelper needs. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @Override
    public void close() {
        server.stop(0);
    }

    public synchronized List<Recorded> requests() {
        return new ArrayList<>(requests);
    }

    /** Requests whose path starts with pathPrefix ("api/v7/analytics/" or "/api/v7/analytics/"). */
    public synchronized List<Recorded> requestsTo(String pathPrefix) {
        String prefix = normalize(pathPrefix);
        List<Recorded> matching = new ArrayList<>();
        for (Recorded recorded : requests) {
            if (recorded.path.startsWith(prefix)) {
                matching.add(recorded);
            }
        }
        return matching;
    }

    /**
     * Waits until count requests to pathPrefix have been answered or the timeout passes; returns
     * those that arrived.
     */
    public synchronized List<Recorded> awaitRequestsTo(String pathPrefix, int count, long timeoutMillis)
            throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        List<Recorded> matching = requestsTo(pathPrefix);
        while (matching.size() < count) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                break;
            }
            wait(left);
            matching = requestsTo(pathPrefix);
        }
        return matching;
    }

    /** A stored document (a copy), or null when no document has that id. */
    public synchronized JsonObject document(int id) {
        JsonObject document = documents.get(id);
        return document == null ? null : document.deepCopy();
    }

    /** The next request to pathPrefix is answered with this error status (400 or above). */
    public void failNext(String pathPrefix, int status) {
        failNext(pathPrefix, status, 1);
    }

    /** The next times requests to pathPrefix are answered with this error status (400 or above). */
    public synchronized void failNext(String pathPrefix, int status, int times) {
        if (status < 400) {
            throw new IllegalArgumentException("failNext takes an error status, not " + status);
        }
        failures.add(new Failure(normalize(pathPrefix), status, times));
    }

    private static String normalize(String pathPrefix) {
        return pathPrefix.startsWith("/") ? pathPrefix : "/" + pathPrefix;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, List<String>> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        exchange.getRequestHeaders().forEach((name, values) -> headers.put(name, new ArrayList<>(values)));
        byte[] body = exchange.getRequestBody().readAllBytes();
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        JsonObject json = null;
        List<Part> parts = Collections.emptyList();
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            parts = parseMultipart(body, contentType);
        } else if (body.length > 0) {
            try {
                JsonElement element = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                if (element.isJsonObject()) {
                    json = element.getAsJsonObject();
                }
            } catch (RuntimeException notJson) {
                // kept as raw body only
            }
        }

        int status;
        JsonObject answer;
        int sequence;
        synchronized (this) {
            sequence = requests.size() + 1;
            Integer failure = takeFailure(path);
            if (failure != null) {
                status = failure;
                answer = error(status, "failure set by failNext for " + path);
            } else {
                JsonObject fields = json != null ? json : fieldsOf(parts);
                int[] statusOut = new int[1];
                try {
                    answer = route(method, path, fields, statusOut);
                    status = statusOut[0];
                } catch (RuntimeException badField) {
                    status = 400;
                    answer = error(status, String.valueOf(badField.getMessage()));
                }
            }
        }

        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.getResponseHeaders().set("x-tortavik-trace-id", "stub-" + sequence);
        try {
            exchange.sendResponseHeaders(status, out.length);
            try (OutputStream stream = exchange.getResponseBody()) {
                stream.write(out);
            }
        } finally {
            synchronized (this) {
                requests.add(new Recorded(method, path, exchange.getRequestURI().getRawQuery(),
                        headers, body, json, parts, status));
                notifyAll();
            }
        }
    }

    private Integer takeFailure(String path) {
        Iterator<Failure> iterator = failures.iterator();
        while (iterator.hasNext()) {
            Failure failure = iterator.next();
            if (path.startsWith(failure.pathPrefix)) {
                if (--failure.remaining <= 0) {
                    iterator.remove();
                }
                return failure.status;
            }
        }
        return null;
    }

    /** Answers a request from the stored state; statusOut[0] gets the status. */
    private JsonObject route(String method, String path, JsonObject fields, int[] statusOut) {
        if (path.endsWith(VALIDATE_SUFFIX)) {
            // The licence check is refused. Partner: PartnerHelper routes a non-2xx answer to
            // validateError (broadcast + alert + false). Non-partner: it reads is_valid == 0 and
            // calls invalidateClient (false).
            JsonObject refusal = new JsonObject();
            refusal.addProperty("is_valid", 0);
            refusal.addProperty("detail", "client not authorized");
            statusOut[0] = path.equals(PARTNER_VALIDATE) ? 403 : 200;
            return refusal;
        }
        if (!method.equals("POST") && !method.equals("PUT")) {
            statusOut[0] = 405;
            return error(405, method + " not allowed on " + path);
        }
        for (String collection : DOCUMENT_COLLECTIONS) {
            if (path.equals(collection)) {
                if (!method.equals("POST")) {
                    break;
                }
                // A new document: what the request brought plus the id given here.
                JsonObject document = fields.deepCopy();
                document.addProperty("id", ++lastId);
                documents.put(lastId, document);
                statusOut[0] = 201;
                return document.deepCopy();
            }
            if (path.startsWith(collection) && method.equals("PUT")) {
                return attach(path.substring(collection.length()), fields, statusOut);
            }
        }
        for (String ready : DOCUMENT_READY) {
            if (path.equals(ready) && method.equals("POST")) {
                // One notice per session: a repeated session_id answers with the same id.
                String session = fields.has("session_id") ? fields.get("session_id").getAsString() : null;
                JsonObject stored = session == null ? null : readyBySession.get(session);
                JsonObject notice = fields.deepCopy();
                notice.addProperty("id", stored != null ? stored.get("id").getAsInt() : ++lastId);
                if (session != null) {
                    readyBySession.put(session, notice);
                }
                statusOut[0] = 200;
                return notice.deepCopy();
            }
        }
        if ((path.equals(ANALYTICS) || path.equals(WHATSAPP_DOCUMENT_READY)) && method.equals("POST")) {
            // AnalyticsTortavikHelper's HttpURLConnection path counts only 200 as sent.
            JsonObject event = fields.deepCopy();
            event.addProperty("id", ++lastId);
            statusOut[0] = 200;
            return event;
        }
        statusOut[0] = 404;
        return error(404, "no " + method + " " + path);
    }

    /** PUT {collection}{id}/ with add_document_bucket and add_document_path. */
    private JsonObject attach(String rest, JsonObject fields, int[] statusOut) {
        JsonObject document = null;
        if (rest.matches("\\d+/?")) {
            document = documents.get(Integer.parseInt(rest.replace("/", "")));
        }
        if (document == null) {
            statusOut[0] = 404;
            return error(404, "no document " + rest.replace("/", ""));
        }
        if (!document.has("attachments")) {
            document.add("attachments", new JsonArray());
        }
        document.getAsJsonArray("attachments").add(fields.deepCopy());
        statusOut[0] = 200;
        return document.deepCopy();
    }

    private static JsonObject error(int status, String detail) {
        JsonObject error = new JsonObject();
        error.addProperty("status_code", status);
        error.addProperty("detail", detail);
        return error;
    }

    /** The plain (non-file) fields of a multipart body as a JSON object. */
    private static JsonObject fieldsOf(List<Part> parts) {
        JsonObject fields = new JsonObject();
        for (Part part : parts) {
            if (part.fileName == null && part.name != null) {
                fields.addProperty(part.name, new String(part.data, StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static List<Part> parseMultipart(byte[] body, String contentType) {
        List<Part> parts = new ArrayList<>();
        String boundary = parameter(contentType, "boundary");
        if (boundary == null) {
            return parts;
        }
        // ISO-8859-1 maps each byte to one char, so indexes stay byte offsets.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int start = text.indexOf(delimiter);
        while (start >= 0) {
            int from = start + delimiter.length();
            if (text.startsWith("--", from)) {
                break;
            }
            int next = text.indexOf("\r\n" + delimiter, from);
            if (next < 0) {
                break;
            }
            String segment = text.substring(from, next);
            if (segment.startsWith("\r\n")) {
                segment = segment.substring(2);
            }
            int headerEnd = segment.indexOf("\r\n\r\n");
            if (headerEnd >= 0) {
                String name = null;
                String fileName = null;
                String type = null;
                for (String line : segment.substring(0, headerEnd).split("\r\n")) {
                    String lower = line.toLowerCase();
                    if (lower.startsWith("content-disposition:")) {
                        name = parameter(line, "name");
                        fileName = parameter(line, "filename");
                    } else if (lower.startsWith("content-type:")) {
                        type = line.substring(line.indexOf(':') + 1).trim();
                    }
                }
                byte[] data = segment.substring(headerEnd + 4).getBytes(StandardCharsets.ISO_8859_1);
                parts.add(new Part(name, fileName, type, data));
            }
            start = next + 2;
        }
        return parts;
    }

    /** A key=value or key="value" parameter of a header line; null when absent. */
    private static String parameter(String header, String key) {
        for (String piece : header.split(";")) {
            String trimmed = piece.trim();
            int equals = trimmed.indexOf('=');
            if (equals > 0 && trimmed.substring(0, equals).trim().equalsIgnoreCase(key)) {
                String value = trimmed.substring(equals + 1).trim();
                if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                    value = value.substring(1, value.length() - 1);
                }
                return value;
            }
        }
        return null;
    }
}
