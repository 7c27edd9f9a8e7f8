/*
 * Integration tests that drive the REST API for several agency resources, with the agency side
 * played through the TestServer.AGENCY endpoints. Each round trip posts an XML request for an
 * abonent, finds it in the agency queue by its MessageID, has the agency answer or reject it, and
 * reads the outcome back through the paired read path. Requests from abonent nobody check the
 * error replies. A registry test covers the inbound direction, where the agency posts a request
 * that the bank lists and answers. The server is started in @BeforeAll before any test runs.
 */
package ru.welvatec.smev.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.time.LocalDate;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * ГИС ГМП, МВД, ЕСИА и Минцифры через СМЭВ: заменитель СМЭВ играет ведомства
 */
class AgenciesIT {

    /**
     * Prefix of every request namespace; each case appends its own suffix, such as
     * gmp.payments.v1.0.
     */
    private static final String NS = "urn:welvatec-ru:abonent:";

    @BeforeAll
    static void start() throws Exception {
        TestServer.start();
    }

    /** Содержимое запроса с этим MessageID в очереди заменителя СМЭВ */
    private static String queued(String namespace, String messageId) throws Exception {
        // Lists the queued requests filtered by namespace and picks the one whose MessageID
        // attribute matches. DOTALL lets (.*?) span line breaks inside the request body, and the
        // lazy match stops at the first closing Request tag.
        String list = TestServer.get(TestServer.AGENCY + "requests?namespace=" + namespace).body();
        Matcher matcher = Pattern.compile("<Request [^>]*MessageID=\"" + messageId + "\"[^>]*>(.*?)</Request>",
                Pattern.DOTALL).matcher(list);
        // The whole list is the failure message, so a failed lookup shows what was actually
        // queued.
        assertTrue(matcher.find(), list);
        return matcher.group(1);
    }

    /**
     * Builds the root in the given namespace with Abonent first and a Data payload in a foreign
     * namespace. The payload carries the word that the queue check later looks for, and the method
     * returns the response body.
     */
    private static String send(String path, String root, String namespace, String abonent) throws Exception {
        return TestServer.post(TestServer.REST + path, "<p:" + root + " xmlns:p=\"" + namespace + "\"><Abonent>"
                + abonent + "</Abonent><d:Data xmlns:d=\"urn:test:data\">запрос</d:Data></p:" + root + ">").body();
    }

    /**
     * Each row gives the send path, the read path, the root element, the namespace suffix and
     * whether the agency rejects. For example, the second row sends PbRequestExportCharges under
     * urn:welvatec-ru:abonent:gmp.charges.v1.0 and expects REJECTED on
     * gis-gmp-3/getStatusExportCharges.
     */
    @ParameterizedTest
    @CsvSource({
            "gis-gmp-3/sendFinalPayment, gis-gmp-3/getStatusFinalPayment, PbImportPaymentsRequest, gmp.payments.v1.0, false",
            "gis-gmp-3/sendExportEntity, gis-gmp-3/getStatusExportCharges, PbRequestExportCharges, gmp.charges.v1.0, true",
            "mvd/checkpassBank, mvd/checkpassBankResponse, PbPassportValidityRequest, mvd.passport.v1.0, false",
            "esia/findAccount, esia/findAccountById, PbESIAFindAccountRequest, esia.findAccount.v1.0, false",
            "esia/claimPersonPermissions, esia/claimPersonPermissionsById, PbClaimPersonPermissionsRequest, esia.claimPersonPermissions.v1.0, true",
            "esia/issuedPersonPermissions, esia/issuedPersonPermissionsById, PbIssuedPersonPermissionsRequest, esia.issuedPersonPermissions.v1.0, false",
            "esia/receivingPersonalData, esia/receivingPersonalDataById, PbReceivingPersonalDataRequest, esia.receivingPersonalData.v1.0, true",
            "mincifra/sendActivationRequest, mincifra/getActivationResponse, PbRegistryForeignPersonsActivationRequest, mincifra.activation.v1.0, false"})
    void requestIsAnsweredOrRejectedAndReadBack(String sendPath, String readPath, String root, String ns,
            boolean reject) throws Exception {
        String sent = send(sendPath, root, NS + ns, "bank1");
        // SENT is expected at once, before the agency acts, and the MessageID from this response
        // keys every later step.
        assertEquals("SENT", TestServer.element(sent, "Status"), sent);
        String messageId = TestServer.element(sent, "MessageID");
        assertTrue(queued(NS + ns, messageId).contains("запрос"));

        String readUrl = TestServer.REST + readPath + "?MessageID=" + messageId;
        if (reject) {
            // The reject body is the plain reason text, which must come back unchanged as
            // Description, with ErrorCode REJECTED.
            TestServer.post(TestServer.AGENCY + "requests/" + messageId + "/reject", "Отказ ведомства");
            String answer = TestServer.await(readUrl, "REJECTED");
            assertEquals("REJECTED", TestServer.element(answer, "ErrorCode"), answer);
            assertEquals("Отказ ведомства", TestServer.element(answer, "Description"));
        } else {
            // The answer echoes the root name, so each row checks that its own reply reaches its
            // own read path, for example 'ответ PbImportPaymentsRequest'.
            TestServer.post(TestServer.AGENCY + "requests/" + messageId + "/answer",
                    "<a:Result xmlns:a=\"urn:test:agency\">ответ " + root + "</a:Result>");
            String answer = TestServer.await(readUrl, "COMPLETED");
            assertEquals("COMPLETED", TestServer.element(answer, "Status"), answer);
            assertEquals("ответ " + root, TestServer.element(answer, "Result"));
        }
    }

    @Test
    void mvdFailureGivesTheErrorOfFormErrorMessage() throws Exception {
        // Abonent nobody makes the send fail, and the error description names the operation, here
        // checkpassBank.
        String response = send("mvd/checkpassBank", "PbPassportValidityRequest", NS + "mvd.passport.v1.0", "nobody");
        assertEquals("INTERNAL_ERROR", TestServer.element(response, "ErrorCode"), response);
        assertTrue(TestServer.element(response, "Description").startsWith("Ошибка при обработке запроса checkpassBank: "));
    }

    @ParameterizedTest
    @CsvSource({"findAccount, PbESIAFindAccountRequest", "claimPersonPermissions, PbClaimPersonPermissionsRequest",
            "issuedPersonPermissions, PbIssuedPersonPermissionsRequest", "receivingPersonalData, PbReceivingPersonalDataRequest"})
    void esiaFailureGivesInternalError(String path, String root) throws Exception {
        // The path doubles as the namespace part, so findAccount yields
        // urn:welvatec-ru:abonent:esia.findAccount.v1.0 and a description prefix naming
        // findAccount.
        String response = send("esia/" + path, root, NS + "esia." + path + ".v1.0", "nobody");
        assertEquals("INTERNAL_ERROR", TestServer.element(response, "ErrorCode"), response);
        assertTrue(TestServer.element(response, "Description").startsWith("Ошибка при обработке запроса " + path + ": "));
    }

    @Test
    void infoCertificateSendsTheAbonentsCertificateMarkedAsTest() throws Exception {
        // The abonent goes in the query string, and the response body is the bare MessageID of the
        // queued request rather than XML.
        String url = TestServer.REST + "gis-gmp-3/sendInfoCertificate?abonent=";
        String ns = NS + "gmp.certificate.v1.0";
        String testId = TestServer.get(url + "bank1&Test=true").body();
        String test = queued(ns, testId);
        assertEquals("true", TestServer.element(test, "TestMessage"));
        // The MIME decoder accepts line breaks inside the base64 text. The decoded bytes must
        // parse as an X.509 certificate with bank1 as the subject CN.
        X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
                new ByteArrayInputStream(Base64.getMimeDecoder().decode(TestServer.element(test, "Certificate"))));
        assertTrue(certificate.getSubjectX500Principal().getName().contains("CN=bank1"));

        // With Test=false the TestMessage element is absent altogether rather than set to false.
        // For abonent nobody the body is a plain error text, not XML.
        assertNull(TestServer.element(queued(ns, TestServer.get(url + "bank1&Test=false").body()), "TestMessage"));
        assertEquals("Errors form request", TestServer.get(url + "nobody&Test=true").body());
    }

    @Test
    void registryRequestOfMincifraIsListedSinceTheDateAndAnswered() throws Exception {
        // The agency posts an inbound request for participant bank1, and the trimmed body is its
        // MessageID.
        String messageId = TestServer.post(TestServer.AGENCY + "participants/bank1/requests", "<m:Registry xmlns:m=\""
                + NS + "mincifra.registry.v1.0\"><m:Person>Иванов</m:Person></m:Registry>").body().trim();
        String listUrl = TestServer.REST + "mincifra/getRegistryRequests?abonent=bank1";
        // Today's date as lastUpdate must include the new request. A far-future date excludes it,
        // and a value that is not a date gives BAD_REQUEST.
        String listed = TestServer.await(listUrl + "&lastUpdate=" + LocalDate.now(), messageId);
        assertTrue(listed.contains(messageId) && listed.contains("Иванов"), listed);
        assertFalse(TestServer.get(listUrl + "&lastUpdate=2999-01-01").body().contains(messageId));
        assertEquals("BAD_REQUEST", TestServer.element(TestServer.get(listUrl + "&lastUpdate=yesterday").body(), "ErrorCode"));

        // The bank's reply names the inbound MessageID, which the agency's responses list then
        // shows as RequestMessageID.
        String sent = TestServer.post(TestServer.REST + "mincifra/sendRegistryResponse",
                "<p:PbRegistryForeignPersonsResponse xmlns:p=\"" + NS + "mincifra.registry.v1.0\"><MessageID>" + messageId
                        + "</MessageID><r:Accepted xmlns:r=\"urn:test:bank\">принят</r:Accepted></p:PbRegistryForeignPersonsResponse>").body();
        assertEquals("COMPLETED", TestServer.element(sent, "Status"), sent);
        String responses = TestServer.get(TestServer.AGENCY + "responses").body();
        assertTrue(responses.contains("RequestMessageID=\"" + messageId + "\"") && responses.contains("принят"), responses);
        // Once replied to, the request drops out of the list even when no lastUpdate is given.
        assertFalse(TestServer.get(listUrl).body().contains(messageId));
    }

    @Test
    void pingOfEachResource() throws Exception {
        // Each resource must answer ping with HTTP 200, and the resource name labels any failure.
        for (String resource : new String[] {"gis-gmp-3", "mvd", "esia", "mincifra"}) {
            assertEquals(200, TestServer.get(TestServer.REST + resource + "/ping").statusCode(), resource);
        }
    }
}
