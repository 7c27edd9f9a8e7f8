/*
 * Tests the PFR SNILS check end to end. The test posts a request to the gateway, finds it queued
 * on the agency side at TestServer.AGENCY, answers or rejects it there, and polls
 * snilsValidGetResponseById until the gateway has taken the result from the queue. Each test
 * creates its own message, so the tests do not depend on each other or on run order.
 */
package ru.welvatec.smev.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Проверка СНИЛС в ПФР через СМЭВ: заменитель СМЭВ играет ПФР
 */
class PfrIT {

    /**
     * Namespace of the request root; the same value filters the agency queue listing in the first
     * test.
     */
    private static final String PFR_NS = "urn:welvatec-ru:abonent:pfr.v1.0";

    @BeforeAll
    static void start() throws Exception {
        TestServer.start();
    }

    private static String snilsValidation(String abonent) throws Exception {
        // The Snils element uses its own namespace, and the first test checks that its text
        // reaches the agency queue unchanged inside the request.
        return TestServer.post(TestServer.REST + "pfr/snilsValidation",
                "<p:PfrSnilsValidReq xmlns:p=\"" + PFR_NS + "\"><Abonent>" + abonent + "</Abonent>"
                        + "<s:Snils xmlns:s=\"urn:test:snils\">112-233-445 95</s:Snils></p:PfrSnilsValidReq>").body();
    }

    private static String responseUrl(String messageId) {
        return TestServer.REST + "pfr/snilsValidGetResponseById?MessageID=" + messageId;
    }

    @Test
    void answerOfPfrIsReadBackByMessageId() throws Exception {
        // The MessageID comes from the gateway's immediate reply. Until the agency acts, the
        // status read back by this ID is SENT.
        String messageId = TestServer.element(snilsValidation("bank1"), "MessageID");
        assertNotNull(messageId);

        String queued = TestServer.get(TestServer.AGENCY + "requests?namespace=" + PFR_NS).body();
        assertTrue(queued.contains("MessageID=\"" + messageId + "\""), queued);
        assertTrue(queued.contains("112-233-445 95"), queued);
        assertEquals("SENT", TestServer.element(TestServer.get(responseUrl(messageId)).body(), "Status"));

        // The answer body can be any XML element. It becomes the response content that the gateway
        // later reads back and exposes as SnilsValid.
        assertEquals(200, TestServer.post(TestServer.AGENCY + "requests/" + messageId + "/answer",
                "<r:SnilsValid xmlns:r=\"urn:test:pfr\">совпадает</r:SnilsValid>").statusCode());
        // The gateway picks up responses by polling, so the result is awaited. await returns the
        // last body even when the status never arrives, which leaves the failure to the assertions
        // that follow.
        String answer = TestServer.await(responseUrl(messageId), "COMPLETED");
        assertEquals("COMPLETED", TestServer.element(answer, "Status"));
        assertEquals("совпадает", TestServer.element(answer, "SnilsValid"));
        assertNull(TestServer.element(answer, "ErrorCode"));
        // With Accept application/json, the response content comes back as one escaped XML string
        // inside the "any" array, not as parsed fields.
        assertTrue(TestServer.get(responseUrl(messageId), "application/json").body()
                .contains("\"any\":[\"<r:SnilsValid xmlns:r=\\\"urn:test:pfr\\\">совпадает</r:SnilsValid>\"]"));
    }

    @Test
    void rejectionComesBackWithItsReason() throws Exception {
        String messageId = TestServer.element(snilsValidation("bank1"), "MessageID");
        TestServer.post(TestServer.AGENCY + "requests/" + messageId + "/reject", "СНИЛС не найден");

        String answer = TestServer.await(responseUrl(messageId), "REJECTED");
        assertEquals("REJECTED", TestServer.element(answer, "Status"));
        assertEquals("СНИЛС не найден", TestServer.element(answer, "Description"));
    }

    @Test
    void unknownAbonentAndUnknownMessageGiveTheErrorElement() throws Exception {
        // An abonent the gateway does not know gives INTERNAL_ERROR and no MessageID, because
        // nothing was sent. Reading an unknown MessageID gives NO_DATA.
        String response = snilsValidation("nobody");
        assertEquals("INTERNAL_ERROR", TestServer.element(response, "ErrorCode"));
        assertNull(TestServer.element(response, "MessageID"));

        assertEquals("NO_DATA", TestServer.element(TestServer.get(responseUrl("unknown")).body(), "ErrorCode"));
    }
}
