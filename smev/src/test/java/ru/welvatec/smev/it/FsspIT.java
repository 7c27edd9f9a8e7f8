/*
 * Tests the fssp resource, where packages and quittances for bank1 are posted through the agency
 * endpoints and read by the bank with paged or listing calls. fsspSends returns only after the
 * service reports the message RECEIVED, so the list calls that follow can expect it. Replies to
 * packages go back to the agency and remove the package from the new list. Quittances stay listed
 * until deliveryConfirmation, and attachments are registered through a service call and fetched as
 * base64.
 */
package ru.welvatec.smev.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Обмен с ФССП: заменитель СМЭВ играет ФССП, которая присылает банку пакеты и квитанции
 */
class FsspIT {

    private static final String FSSP = TestServer.REST + "fssp/";
    private static final String FSSP_NS = "urn:welvatec-ru:abonent:fssp.v1.0";

    @BeforeAll
    static void start() throws Exception {
        TestServer.start();
    }

    /** ФССП присылает bank1 запрос; ответ - после его приема банком */
    private static String fsspSends(String kind, String text) throws Exception {
        // The kind goes into the namespace: package gives
        // urn:welvatec-ru:abonent:fssp.package.v1.0, and quittance gives fssp.quittance.v1.0.
        String messageId = TestServer.post(TestServer.AGENCY + "participants/bank1/requests", "<f:Doc xmlns:f="
                + "\"urn:welvatec-ru:abonent:fssp." + kind + ".v1.0\">" + text + "</f:Doc>").body().trim();
        // Awaiting RECEIVED on the service status is what lets callers read the lists straight
        // away.
        TestServer.await(TestServer.REST + "service/getMessageStatus?MessageID=" + messageId, "RECEIVED");
        return messageId;
    }

    /**
     * Wraps the body in the given root and namespace without adding an Abonent element. The body
     * supplies its own fields, such as IdAbonent or MessageID, or nothing at all.
     */
    private static String call(String operation, String root, String ns, String body) throws Exception {
        return TestServer.post(FSSP + operation, "<f:" + root + " xmlns:f=\"" + ns + "\">" + body + "</f:" + root + ">").body();
    }

    /**
     * Collects the text of every MessageID element in document order; the paging test compares
     * these lists exactly.
     */
    private static List<String> messageIds(String xml) {
        List<String> ids = new ArrayList<>();
        for (Matcher m = Pattern.compile("<MessageID>([^<]*)<").matcher(xml); m.find(); ) {
            ids.add(m.group(1));
        }
        return ids;
    }

    @Test
    void packagesArePagedAfterLastGuid() throws Exception {
        // Three packages with PageSize 2: the first page must be packages 1 and 2 in send order.
        // Setting LastGUID to the second id must then return the third package alone.
        List<String> sent = List.of(fsspSends("package", "пакет 1"), fsspSends("package", "пакет 2"),
                fsspSends("package", "пакет 3"));
        String first = call("getNewPackages", "PbInquiryDocumentsMessageRequest", FSSP_NS,
                "<IdAbonent>bank1</IdAbonent><PageSize>2</PageSize>");
        assertEquals(sent.subList(0, 2), messageIds(first));
        assertTrue(first.contains("пакет 2"), first);
        assertEquals(sent.subList(2, 3), messageIds(call("getNewPackages", "PbInquiryDocumentsMessageRequest", FSSP_NS,
                "<IdAbonent>bank1</IdAbonent><LastGUID>" + sent.get(1) + "</LastGUID><PageSize>2</PageSize>")));
        // A POST with no body is answered with an INTERNAL_ERROR reply rather than an empty body.
        String noBody = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(FSSP + "getNewPackages"))
                .POST(HttpRequest.BodyPublishers.noBody()).build(), HttpResponse.BodyHandlers.ofString()).body();
        assertEquals("INTERNAL_ERROR", TestServer.element(noBody, "ErrorCode"), noBody);
    }

    @Test
    void repliesToPackagesGoToFssp() throws Exception {
        String first = fsspSends("package", "пакет А");
        String second = fsspSends("package", "пакет Б");
        // Result and answer calls use their own namespaces, fssp.result.v1.0 and fssp.answer.v1.0,
        // which differ from FSSP_NS.
        String result = call("sendPackageResult", "PbInquiryDocumentsResultRequest", "urn:welvatec-ru:abonent:fssp.result.v1.0",
                "<MessageID>" + first + "</MessageID><r:Result xmlns:r=\"urn:test:fssp\">принят</r:Result>");
        assertEquals("COMPLETED", TestServer.element(result, "Status"), result);
        call("sendPackageAnswer", "PbInquiryDocumentsAnswerRequest", "urn:welvatec-ru:abonent:fssp.answer.v1.0",
                "<MessageID>" + second + "</MessageID><r:Answer xmlns:r=\"urn:test:fssp\">обработан</r:Answer>");
        String responses = TestServer.get(TestServer.AGENCY + "responses").body();
        assertTrue(responses.contains("RequestMessageID=\"" + first + "\"") && responses.contains("принят"), responses);
        assertTrue(responses.contains("RequestMessageID=\"" + second + "\"") && responses.contains("обработан"), responses);
        // getNewPackages without PageSize must no longer return the first package once it has been
        // answered.
        assertFalse(call("getNewPackages", "PbInquiryDocumentsMessageRequest", FSSP_NS, "<IdAbonent>bank1</IdAbonent>")
                .contains(first), "на пакет ответили");

        // Two operations take the result root and two take the answer root; with an unknown
        // MessageID, all four must give INTERNAL_ERROR.
        for (String job : List.of("sendPackageResult", "sendPackageAnswerResult")) {
            assertEquals("INTERNAL_ERROR", TestServer.element(call(job, "PbInquiryDocumentsResultRequest",
                    "urn:welvatec-ru:abonent:fssp.result.v1.0", "<MessageID>unknown</MessageID>"), "ErrorCode"));
        }
        for (String job : List.of("sendPackageAnswer", "sendPackageDocumentsResult")) {
            assertEquals("INTERNAL_ERROR", TestServer.element(call(job, "PbInquiryDocumentsAnswerRequest",
                    "urn:welvatec-ru:abonent:fssp.answer.v1.0", "<MessageID>unknown</MessageID>"), "ErrorCode"));
        }
    }

    @Test
    void attachmentOfAPackageIsReadBack() throws Exception {
        // A fresh random id keeps this attachment apart from any other message.
        String messageId = UUID.randomUUID().toString();
        // The file is written under target/it-files, and its absolute path is passed in FilePath.
        Path file = Files.createDirectories(Path.of("target", "it-files")).resolve("fssp.txt").toAbsolutePath();
        Files.writeString(file, "постановление", StandardCharsets.UTF_8);
        // The UUID element carries the name doc.txt, which getAttachment later asks for as
        // AttachmentFileName.
        TestServer.post(TestServer.REST + "service/createFakeAttachment", "<CreateAttachmentRequest xmlns="
                + "\"urn:welvatec-ru:abonent:service.v1.0\"><UUID>doc.txt</UUID><MessageId>" + messageId
                + "</MessageId><EditExisted>false</EditExisted><FilePath>" + file + "</FilePath></CreateAttachmentRequest>");

        String found = call("getAttachment", "PbInquiryDocumentsAttachmentRequest", FSSP_NS,
                "<MessageID>" + messageId + "</MessageID><AttachmentFileName>doc.txt</AttachmentFileName>");
        // Data is plain base64 of the file bytes, decoded here as UTF-8 back to the written text.
        assertEquals("постановление", new String(Base64.getDecoder().decode(TestServer.element(found, "Data")),
                StandardCharsets.UTF_8));
        // Another file name under the same MessageID gives NO_DATA.
        assertEquals("NO_DATA", TestServer.element(call("getAttachment", "PbInquiryDocumentsAttachmentRequest", FSSP_NS,
                "<MessageID>" + messageId + "</MessageID><AttachmentFileName>other.txt</AttachmentFileName>"), "ErrorCode"));
    }

    @Test
    void quittancesAreListedUntilDeliveryIsConfirmed() throws Exception {
        String quittance = fsspSends("quittance", "квитанция");
        // getNewQuittance is called with an empty root that names no abonent.
        String listed = call("getNewQuittance", "PbInquiryDocumentsAnswerResultRequest", FSSP_NS, "");
        assertTrue(messageIds(listed).contains(quittance) && listed.contains("квитанция"), listed);

        String confirmed = call("deliveryConfirmation", "PbConfirmationMessagesRequest", FSSP_NS,
                "<MessageID>" + quittance + "</MessageID>");
        // Success is shown only by the absence of an ErrorCode element.
        assertNull(TestServer.element(confirmed, "ErrorCode"), confirmed);
        assertFalse(call("getNewQuittance", "PbInquiryDocumentsAnswerResultRequest", FSSP_NS, "").contains(quittance));
        assertEquals("INTERNAL_ERROR", TestServer.element(call("deliveryConfirmation", "PbConfirmationMessagesRequest",
                FSSP_NS, "<MessageID>unknown</MessageID>"), "ErrorCode"));
    }

    @Test
    void pingAnswersTheTime() throws Exception {
        // Same timestamp form as the other ping checks: the date, then time with six fraction
        // digits.
        assertTrue(TestServer.get(FSSP + "ping").body().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{6}"));
    }
}
