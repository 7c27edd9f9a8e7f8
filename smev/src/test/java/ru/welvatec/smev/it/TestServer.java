/*
 * Starts the gateway through start.sh once for the whole test JVM and stops it at JVM exit. Every
 * test class calls start in @BeforeAll; the first call launches the script and waits until both
 * the gateway and the agency endpoints answer, and later calls return at once. The other members
 * are thin helpers used by all tests: an HTTP client, a regex lookup of element text, and a
 * polling GET.
 */
package ru.welvatec.smev.it;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Шлюз, запущенный скриптом start.sh (заменитель СМЭВ 3 и Payara Micro) один раз на все ITs
 */
final class TestServer {

    /**
     * The ports must match the HTTP_PORT and SMEV_PORT values that start passes to the script.
     */
    static final String REST = "http://localhost:18080/smev/rest/";
    static final String AGENCY = "http://localhost:17000/agency/";
    static final Path LOG = Path.of("target", "it-server.log").toAbsolutePath();
    /** Рабочая папка start.sh: ключи, конфигурация, обновления справочников */
    static final Path LOCAL = Path.of("target", "it-local").toAbsolutePath();

    private static final HttpClient HTTP = HttpClient.newHttpClient();
    /**
     * Null until the first start. start is synchronized, so two classes starting together cannot
     * launch the script twice.
     */
    private static Process process;

    private TestServer() {
    }

    static synchronized void start() throws Exception {
        if (process != null) {
            return;
        }
        // start.sh is looked for one folder above the working directory, so the tests must run
        // with the module folder as their working directory.
        Path root = Path.of("").toAbsolutePath().getParent();
        ProcessBuilder builder = new ProcessBuilder("bash", root.resolve("start.sh").toString())
                .redirectErrorStream(true).redirectOutput(LOG.toFile());
        builder.environment().put("HTTP_PORT", "18080");
        builder.environment().put("SMEV_PORT", "17000");
        builder.environment().put("SMEV_LOCAL_DIR", LOCAL.toString());
        process = builder.start();
        Runtime.getRuntime().addShutdownHook(new Thread(TestServer::stop));
        long deadline = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(5);
        while (true) {
            if (!process.isAlive()) {
                throw new IllegalStateException("start.sh завершился, см. " + LOG);
            }
            try {
                // Both the gateway's pfr/ping and the agency request list must answer 200. Until
                // they listen, send throws IOException, which counts as not ready yet.
                if (get(REST + "pfr/ping").statusCode() == 200 && get(AGENCY + "requests").statusCode() == 200) {
                    return;
                }
            } catch (IOException notYet) {
                // сервер еще стартует
            }
            // With one-second pauses, this gives about 300 attempts before giving up. A script
            // that exits early is reported at once by the isAlive check.
            if (System.currentTimeMillis() > deadline) {
                throw new IllegalStateException("Шлюз не запустился за 5 минут, см. " + LOG);
            }
            Thread.sleep(1000);
        }
    }

    private static void stop() {
        // The child processes are destroyed first, since destroying bash alone does not end the
        // processes it started.
        process.descendants().forEach(ProcessHandle::destroy);
        process.destroy();
        try {
            // Waits at most 30 seconds; whether the process really exited is not checked.
            process.waitFor(30, TimeUnit.SECONDS);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }

    static String log() throws IOException {
        return Files.readString(LOG, StandardCharsets.UTF_8);
    }

    static HttpResponse<String> get(String url) throws IOException, InterruptedException {
        return get(url, "*/*");
    }

    static HttpResponse<String> get(String url, String accept) throws IOException, InterruptedException {
        return HTTP.send(HttpRequest.newBuilder(URI.create(url)).header("Accept", accept).build(),
                HttpResponse.BodyHandlers.ofString());
    }

    static HttpResponse<String> post(String url, String body) throws IOException, InterruptedException {
        return post(url, body, "application/xml");
    }

    static HttpResponse<String> post(String url, String body, String type) throws IOException, InterruptedException {
        // Bodies are sent as strings; the two-argument overload sets the Content-Type to
        // application/xml.
        return HTTP.send(HttpRequest.newBuilder(URI.create(url)).header("Content-Type", type)
                .POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString());
    }

    /**
     * Текст первого элемента с этим локальным именем
     */
    static String element(String xml, String name) {
        // Matches an optional prefix, the exact name, optional attributes, and captures text up to
        // the next tag. For example, element("<a:Status x=\"1\">SENT</a:Status>", "Status") gives
        // SENT. StatusCode does not match Status, an element whose first content is a child
        // element is skipped, and the text is returned without decoding entities.
        Matcher matcher = Pattern.compile("<(?:\\w+:)?" + name + "(?:\\s[^>]*)?>([^<]*)</").matcher(xml);
        return matcher.find() ? matcher.group(1) : null;
    }

    /**
     * GET, повторяемый, пока ответ не содержит ожидаемый текст (не дольше 30 с)
     */
    static String await(String url, String expected) throws IOException, InterruptedException {
        // Up to 60 tries 500 ms apart, about 30 seconds in all. The first GET comes after a pause,
        // and the last body is returned whether or not it contains the expected text.
        String body = "";
        for (int i = 0; i < 60 && !body.contains(expected); i++) {
            Thread.sleep(500);
            body = get(url).body();
        }
        return body;
    }
}
