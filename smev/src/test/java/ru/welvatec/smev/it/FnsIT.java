/*
 * Tests the fns REST resource in both directions, with the agency endpoints playing the FNS side.
 * Outbound cases send two requests per operation, have the agency answer one and reject the other,
 * and read each result by MessageID. Inbound cases post an FNS request for bank1, wait until it is
 * listed, reply through the matching send operation and check the agency's responses list.
 * Namespaces are built from the exchange type by ns. A reply needs the MessageID that receive
 * returns, so receive must come first.
 */
package ru.welvatec.smev.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * Обмен с ФНС через СМЭВ: заменитель СМЭВ играет ФНС
 */
class FnsIT {

    private static final String FNS = TestServer.REST + "fns/";

    @BeforeAll
    static void start() throws Exception {
        TestServer.start();
    }

    /**
     * For type inn this yields urn:welvatec-ru:abonent:fns.inn.v1.0. send, receive and reply all
     * use it, so the queue filter and the payloads agree.
     */
    private static String ns(String type) {
        return "urn:welvatec-ru:abonent:fns." + type + ".v1.0";
    }

    /**
     * Returns the whole response rather than the body. The Query payload embeds the type so the
     * queue check can tell operations apart.
     */
    private static HttpResponse<String> send(String path, String root, String type, String abonent) throws Exception {
        return TestServer.post(FNS + path, "<f:" + root + " xmlns:f=\"" + ns(type) + "\"><Abonent>" + abonent
                + "</Abonent><q:Query xmlns:q=\"urn:test:bank\">запрос " + type + "</q:Query></f:" + root + ">");
    }

    @Test
    void ping() throws Exception {
        // The ping body must be a timestamp: four-digit year, month and day, then time with six
        // fraction digits.
        assertTrue(TestServer.get(FNS + "ping").body().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{6}"));
    }

    @ParameterizedTest
    @CsvSource({"egripul, egripulResponse, EGRIPULRequest, egripul",
            "rmspRequest, rmspResponseById, PbRMSPRequest, rmsp",
            "flprocRequest, flprocResponseById, PbFLPROCRequest, flproc",
            "innRequest, innResponseById, PbINNRequest, inn",
            "mobRequest, mobResponseById, PbSVEDFLMOBRequest, mob",
            "alravoRequest, alravoResponseById, PbFNSPriostanSchRequest, alravo"})
    void requestIsAnsweredOrRejectedByFns(String path, String answerPath, String root, String type) throws Exception {
        // Two requests go out for the same operation so one can be answered and the other rejected
        // within a single case.
        String answered = TestServer.element(send(path, root, type, "bank1").body(), "MessageID");
        String rejected = TestServer.element(send(path, root, type, "bank1").body(), "MessageID");
        String queued = TestServer.get(TestServer.AGENCY + "requests?namespace=" + ns(type)).body();
        assertTrue(queued.contains(answered) && queued.contains(rejected) && queued.contains("запрос " + type), queued);

        TestServer.post(TestServer.AGENCY + "requests/" + answered + "/answer",
                "<r:Result xmlns:r=\"urn:test:fns\">ответ " + type + "</r:Result>");
        // Both agency actions are posted before either read, and each result is then awaited by
        // its own MessageID and expected status.
        TestServer.post(TestServer.AGENCY + "requests/" + rejected + "/reject", "Отказ " + type);
        String answer = TestServer.await(FNS + answerPath + "?MessageID=" + answered, "COMPLETED");
        assertEquals("ответ " + type, TestServer.element(answer, "Result"), answer);
        String rejection = TestServer.await(FNS + answerPath + "?MessageID=" + rejected, "REJECTED");
        assertEquals("Отказ " + type, TestServer.element(rejection, "Description"), rejection);

        // Abonent nobody gives INTERNAL_ERROR with the operation path in the description, for
        // example 'Ошибка при обработке запроса innRequest: '.
        String unknown = send(path, root, type, "nobody").body();
        assertEquals("INTERNAL_ERROR", TestServer.element(unknown, "ErrorCode"), unknown);
        assertTrue(TestServer.element(unknown, "Description").startsWith("Ошибка при обработке запроса " + path + ": "));
    }

    /**
     * Входящий запрос ФНС банку bank1; ждет, пока он появится в списке bank1
     */
    private static String receive(String listPath, String type) throws Exception {
        // The trimmed body of the agency's post is the inbound MessageID.
        String messageId = TestServer.post(TestServer.AGENCY + "participants/bank1/requests",
                "<d:Demand xmlns:d=\"" + ns(type) + "\">требование " + type + "</d:Demand>").body().trim();
        String listed = TestServer.await(FNS + listPath + "?abonent=bank1", messageId);
        // The listing must carry the request text as well as its id.
        assertTrue(listed.contains(messageId) && listed.contains("требование " + type), listed);
        return messageId;
    }

    /**
     * Refers to the inbound request by MessageID; passing "unknown" is how the error case is
     * produced.
     */
    private static String reply(String path, String root, String type, String messageId) throws Exception {
        return TestServer.post(FNS + path, "<f:" + root + " xmlns:f=\"" + ns(type) + "\"><MessageID>" + messageId
                + "</MessageID><a:Answer xmlns:a=\"urn:test:bank\">ответ банка " + type + "</a:Answer></f:" + root + ">")
                .body();
    }

    @ParameterizedTest
    @CsvSource({"getNALFLPRequests, sendNALFLPResponse, PbNALFLPROCResponses, nalflproc",
            "getFNSSMERTRequests, sendFNSSMERTResponse, PbUVSMERTFLResponse, uvsmertfl",
            "getFNSDOCRequests, sendFNSDOCQuittance, PbFNSDOCQuittanceRequest, fnsdoc"})
    void requestOfFnsIsListedAndAnswered(String listPath, String path, String root, String type) throws Exception {
        String messageId = receive(listPath, type);
        // The request is addressed only to bank1, so bank2's list must not show it.
        assertFalse(TestServer.get(FNS + listPath + "?abonent=bank2").body().contains(messageId));

        String sent = reply(path, root, type, messageId);
        assertEquals("COMPLETED", TestServer.element(sent, "Status"), sent);
        String responses = TestServer.get(TestServer.AGENCY + "responses").body();
        // Both the reply's own MessageID and the inbound one must appear in the agency's
        // responses, which links the reply to its request.
        assertTrue(responses.contains("MessageID=\"" + TestServer.element(sent, "MessageID") + "\"")
                && responses.contains("RequestMessageID=\"" + messageId + "\"")
                && responses.contains("ответ банка " + type), responses);
        // Once replied to, the request leaves bank1's list.
        assertFalse(TestServer.get(FNS + listPath + "?abonent=bank1").body().contains(messageId));

        // A reply naming an unknown inbound MessageID is refused with INTERNAL_ERROR.
        assertEquals("INTERNAL_ERROR", TestServer.element(reply(path, root, type, "unknown"), "ErrorCode"));
    }

    @Test
    void replyInJsonReachesTheAgency() throws Exception {
        String messageId = receive("getNALFLPRequests", "nalflproc");
        // The same reply in JSON: a messageID field plus an any array whose string holds escaped
        // XML, with the content type passed as the third argument.
        TestServer.post(FNS + "sendNALFLPResponse", "{\"messageID\":\"" + messageId
                + "\",\"any\":[\"<a:Answer xmlns:a=\\\"urn:test:bank\\\">ответ банка в JSON</a:Answer>\"]}",
                "application/json");
        String responses = TestServer.get(TestServer.AGENCY + "responses").body();
        assertTrue(responses.contains("RequestMessageID=\"" + messageId + "\"")
                && responses.contains("ответ банка в JSON"), responses);
        assertFalse(TestServer.get(FNS + "getNALFLPRequests?abonent=bank1").body().contains(messageId));
    }

    @Test
    void quittanceAndResponseToOneFnsDocAndTheirResults() throws Exception {
        String messageId = receive("getFNSDOCRequests", "fnsdoc");
        // A quittance and a response are both sent for one FNS document. Each gets its own
        // MessageID while sharing the same RequestMessageID.
        for (String sent : List.of(reply("sendFNSDOCQuittance", "PbFNSDOCQuittanceRequest", "fnsdoc", messageId),
                reply("sendFNSDOCResponse", "PbFNSDOCResponse", "fnsdoc", messageId))) {
            String sentId = TestServer.element(sent, "MessageID");
            // MessageID and RequestMessageID are matched as adjacent attributes in that order,
            // with one space between them.
            assertTrue(TestServer.get(TestServer.AGENCY + "responses").body().contains("MessageID=\"" + sentId
                    + "\" RequestMessageID=\"" + messageId + "\""), sent);
            String result = TestServer.get(FNS + "getFNSDOCResult?MessageID=" + sentId).body();
            assertEquals("COMPLETED", TestServer.element(result, "Status"), result);
        }
        // An unknown id on getFNSDOCResult gives NO_DATA, not INTERNAL_ERROR.
        assertEquals("NO_DATA", TestServer.element(TestServer.get(FNS + "getFNSDOCResult?MessageID=unknown").body(),
                "ErrorCode"));
    }
}
