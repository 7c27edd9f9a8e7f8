/*
 * Tests the emulator admin API for the smev module: scenario template, create, read, update, copy,
 * activate and delete, all as JSON over HTTP. A scenario carries three string values: reject,
 * answer and reason. The last test shows their effect. A pfr/snilsValidation request from bank2
 * never enters the agency queue, and its read-back status and content come from whichever scenario
 * was activated last.
 */
package ru.welvatec.smev.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Эмулятор СМЭВ: сценарии модуля smev и ответы абоненту bank2 в тестовом режиме
 */
class EmulatorIT {

    /**
     * Admin root; module-specific paths add the module code, here smev.
     */
    private static final String ADMIN = TestServer.REST + "emulator-admin/";
    private static final String SCENARIOS = ADMIN + "smev/scenarios";
    /**
     * Uses apostrophes for the XML attribute so the payload can sit inside a JSON string without
     * escaping.
     */
    private static final String ANSWER = "<r:SnilsValid xmlns:r='urn:test:pfr'>совпадает</r:SnilsValid>";

    @BeforeAll
    static void start() throws Exception {
        TestServer.start();
    }

    /**
     * Sends any HTTP method with a JSON content type. A null json sends no body, which the copy,
     * activate and delete calls use.
     */
    private static HttpResponse<String> send(String method, String url, String json) throws Exception {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url))
                .header("Content-Type", "application/json").method(method, json == null
                        ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(json))
                .build(), HttpResponse.BodyHandlers.ofString());
    }

    private static String create(String name, boolean reject, String answer, String reason) throws Exception {
        // The JSON is built by concatenation, so name and values must not contain double quotes.
        // The reject flag is sent as the string "true" or "false", not a JSON boolean.
        String scenario = send("POST", SCENARIOS, "{\"name\":\"" + name + "\",\"values\":{\"reject\":\"" + reject
                + "\",\"answer\":\"" + answer + "\",\"reason\":\"" + reason + "\"}}").body();
        // The numeric id is pulled from the created scenario's JSON with a regex, and the first id
        // field found is taken.
        Matcher id = Pattern.compile("\"id\":(\\d+)").matcher(scenario);
        assertTrue(id.find(), scenario);
        return id.group(1);
    }

    @Test
    void modulesListTheScenarioModule() throws Exception {
        assertTrue(TestServer.get(ADMIN + "modules").body().contains("\"code\":\"smev\""));
    }

    @Test
    void definitionListsTheFieldsAndUnknownModuleIsNotFound() throws Exception {
        String definition = TestServer.get(ADMIN + "smev/definition").body();
        assertTrue(definition.contains("\"code\":\"reject\"") && definition.contains("\"code\":\"answer\"")
                && definition.contains("\"code\":\"reason\""), definition);

        // An unknown module code gives 404 with a message naming that code.
        HttpResponse<String> unknown = TestServer.get(ADMIN + "nope/definition");
        assertEquals(404, unknown.statusCode());
        assertTrue(unknown.body().contains("Настраиваемый эмулятор nope не установлен"), unknown.body());
    }

    @Test
    void templateCreateListAndGet() throws Exception {
        assertTrue(TestServer.get(SCENARIOS + "/template").body().contains("\"reject\":\"false\""));
        String id = create("ответ", false, ANSWER, "");
        String scenario = TestServer.get(SCENARIOS + "/" + id).body();
        assertTrue(scenario.contains("\"createdBy\":\"anonymous\"") && scenario.contains("совпадает"), scenario);
        // The trailing comma makes the match exact, so id 1 does not also match id 12.
        assertTrue(TestServer.get(SCENARIOS).body().contains("\"id\":" + id + ","));
    }

    @Test
    void updateCopyAndActivateOneAtATime() throws Exception {
        String id = create("первый", false, "", "");
        String updated = send("PUT", SCENARIOS + "/" + id, "{\"name\":\"отказ\",\"values\":{\"reject\":\"true\"}}").body();
        // The edit is recorded with updatedBy anonymous, just as creation records createdBy
        // anonymous.
        assertTrue(updated.contains("\"name\":\"отказ\"") && updated.contains("\"updatedBy\":\"anonymous\""), updated);

        String copy = send("POST", SCENARIOS + "/" + id + "/copy", null).body();
        assertTrue(copy.contains("\"name\":\"отказ\"") && copy.contains("\"reject\":\"true\""), copy);
        // The copy keeps the name and values but must carry a different id.
        assertFalse(copy.contains("\"id\":" + id + ","), copy);

        assertTrue(send("POST", SCENARIOS + "/" + id + "/activate", null).body().contains("\"active\":true"));
        String list = TestServer.get(SCENARIOS).body();
        // Splitting on the marker gives one more part than there are occurrences, so a single
        // active scenario yields two parts. Activating one scenario therefore leaves no other
        // active, including scenarios made by earlier tests.
        assertEquals(1, list.split("\"active\":true").length - 1, list);
    }

    @Test
    void deleteAndUnknownIdIsNotFound() throws Exception {
        String id = create("удаляемый", false, "", "");
        // Delete answers 204, and afterwards both reading and activating that id give 404.
        assertEquals(204, send("DELETE", SCENARIOS + "/" + id, null).statusCode());
        assertEquals(404, TestServer.get(SCENARIOS + "/" + id).statusCode());
        assertEquals(404, send("POST", SCENARIOS + "/" + id + "/activate", null).statusCode());
    }

    private static String snilsValidation() throws Exception {
        // The MessageID from the send response is the only link to the later read.
        String messageId = TestServer.element(TestServer.post(TestServer.REST + "pfr/snilsValidation",
                "<p:PfrSnilsValidReq xmlns:p=\"urn:welvatec-ru:abonent:pfr.v1.0\"><Abonent>bank2</Abonent>"
                        + "<s:Snils xmlns:s=\"urn:test:snils\">112-233-445 95</s:Snils></p:PfrSnilsValidReq>").body(),
                "MessageID");
        // The assertion message reads "not sent to SMEV": the request must not appear in the
        // agency queue.
        assertFalse(TestServer.get(TestServer.AGENCY + "requests").body().contains(messageId), "в СМЭВ не отправлен");
        // Read once with a plain GET rather than await, so the emulated outcome must already be
        // available.
        return TestServer.get(TestServer.REST + "pfr/snilsValidGetResponseById?MessageID=" + messageId).body();
    }

    @Test
    void testModeAbonentIsAnsweredFromActiveScenario() throws Exception {
        String answering = create("ответ", false, ANSWER, "");
        String rejecting = create("отказ", true, "", "СНИЛС не найден");

        // The order matters: each snilsValidation gets the outcome of the scenario active at that
        // moment. The answering scenario is active first, then the rejecting one, whose reason
        // becomes Description.
        send("POST", SCENARIOS + "/" + answering + "/activate", null);
        String answer = snilsValidation();
        assertEquals("COMPLETED", TestServer.element(answer, "Status"), answer);
        assertEquals("совпадает", TestServer.element(answer, "SnilsValid"));

        send("POST", SCENARIOS + "/" + rejecting + "/activate", null);
        String rejection = snilsValidation();
        assertEquals("REJECTED", TestServer.element(rejection, "Status"), rejection);
        assertEquals("СНИЛС не найден", TestServer.element(rejection, "Description"));
    }
}
