/*
 * Covers the service resource on a live gateway. It checks the ping, build and queue flags, and
 * stores and reads fake attachments from files written under target/it-files. It verifies
 * signatures of signed files, stores fake requests, and lists received messages that failed until
 * they are acknowledged. It reads message statuses and checks that scanHsDir archives each update
 * file as loaded or failed. Files are passed to the server by absolute path, so the server reads
 * them no matter what its own working directory is.
 */
package ru.welvatec.smev.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.UUID;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

import ru.welvatec.eds.KeyBox;
import ru.welvatec.smev.exchange.SmevClient;

/**
 * Служебный ресурс service
 */
class ServiceIT {

    private static final String SERVICE = TestServer.REST + "service/";
    private static final String SERVICE_NS = "urn:welvatec-ru:abonent:service.v1.0";

    @BeforeAll
    static void start() throws Exception {
        TestServer.start();
    }

    private static Path file(String name, String text) throws Exception {
        // createDirectories does nothing when the folder already exists, and writeString replaces
        // a file of the same name, so tests can rerun without leftovers.
        Path file = Files.createDirectories(Path.of("target", "it-files")).resolve(name).toAbsolutePath();
        return Files.writeString(file, text, StandardCharsets.UTF_8);
    }

    private static String get(String path) throws Exception {
        return TestServer.get(SERVICE + path).body();
    }

    @Test
    void pingBuildInfoQueueAndTestFlag() throws Exception {
        // ping answers with the server time as date, a space, and time with six fractional digits,
        // not as JSON.
        assertTrue(get("ping").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{6}"));
        String buildInfo = get("buildInfo");
        // buildInfo is JSON with the version, a UTC timestamp ending in Z, and the profile list.
        // Only "core" is checked here as the profiles value.
        assertTrue(buildInfo.contains("\"version\":\"1.0-SNAPSHOT\""), buildInfo);
        assertTrue(buildInfo.matches(".*\"buildTimestamp\":\"\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\dZ\".*"), buildInfo);
        assertTrue(buildInfo.contains("\"profiles\":\"core\""), buildInfo);
        assertEquals("true", get("checkQueue"));
        assertEquals("true", get("checkTest"));
    }

    private static String createAttachment(String messageId, String name, Path file, boolean edit) throws Exception {
        // EditExisted takes the boolean as the text true or false. FilePath is the absolute path
        // of a file the server reads from the same disk.
        return TestServer.post(SERVICE + "createFakeAttachment", "<CreateAttachmentRequest xmlns=\"" + SERVICE_NS + "\">"
                + "<UUID>" + name + "</UUID><MessageId>" + messageId + "</MessageId><EditExisted>" + edit
                + "</EditExisted><FilePath>" + file + "</FilePath></CreateAttachmentRequest>").body();
    }

    private static String attachment(String messageId, String fileName) throws Exception {
        // Data holds the attachment as base64. It is missing from an error reply, so this returns
        // null instead of failing in the decoder, and the caller's assertion reports the
        // difference.
        String data = TestServer.element(get("getAttachment?MessageID=" + messageId
                + (fileName == null ? "" : "&FileName=" + fileName)), "Data");
        return data == null ? null : new String(Base64.getDecoder().decode(data), StandardCharsets.UTF_8);
    }

    @Test
    void attachmentIsStoredReplacedAndReadBack() throws Exception {
        String messageId = UUID.randomUUID().toString();
        // Walks through the attachment rules. a.txt is stored and read back without a file name
        // while it is the only attachment. Storing a.txt again with EditExisted true replaces it.
        // After b.txt is added, a read without a name gives NO_DATA because there are two
        // attachments. An unknown name gives NO_DATA, and a file path that does not exist gives
        // INTERNAL_ERROR.
        assertNull(TestServer.element(createAttachment(messageId, "a.txt", file("a1.txt", "первый"), false), "ErrorCode"));
        assertEquals("первый", attachment(messageId, null));

        createAttachment(messageId, "a.txt", file("a2.txt", "второй"), true);
        assertEquals("второй", attachment(messageId, null), "EditExisted заменяет вложение с тем же именем");

        createAttachment(messageId, "b.txt", file("b.txt", "третий"), false);
        assertEquals("третий", attachment(messageId, "b.txt"));
        assertEquals("NO_DATA", TestServer.element(get("getAttachment?MessageID=" + messageId), "ErrorCode"),
                "без имени файла - только единственное вложение");
        assertEquals("NO_DATA", TestServer.element(get("getAttachment?MessageID=" + messageId + "&FileName=c.txt"), "ErrorCode"));

        String missing = createAttachment(messageId, "d.txt", Path.of("target", "no-such-file").toAbsolutePath(), false);
        assertEquals("INTERNAL_ERROR", TestServer.element(missing, "ErrorCode"));
    }

    @Test
    void checkSignVerifiesTheFilesSignature() throws Exception {
        // Loads the bank1 key from the PKCS#12 file in the working folder. The first child of the
        // document (Data with Id d1) and the empty Sig element are passed to SmevClient.sign, and
        // checkSign then answers true for the serialized result.
        KeyBox keyBox = KeyBox.Factory.newInstance(null);
        keyBox.initKeysFromStore(null, TestServer.LOCAL.resolve("keys/bank1.p12").toString(), "changeit".toCharArray());
        Element root = SmevClient.parse("<Doc xmlns=\"urn:test\"><Data Id=\"d1\">сумма 100</Data><Sig/></Doc>");
        SmevClient.sign((Element) root.getFirstChild(), (Element) root.getLastChild(), keyBox);
        String signed = SmevClient.toXml(root);

        assertEquals("true", get("checkSign?filePath=" + file("signed.xml", signed)));
        // Changing text inside the signed Data makes checkSign answer false. A document with no
        // signature also gives false, not an error.
        assertEquals("false", get("checkSign?filePath=" + file("altered.xml", signed.replace("сумма 100", "сумма 900"))));
        assertEquals("false", get("checkSign?filePath=" + file("unsigned.xml", "<Doc><Data Id=\"d1\">x</Data></Doc>")));
    }

    @Test
    void createFakeRequestStoresAnAcceptedRequest() throws Exception {
        String created = get("createFakeRequest?abonent=bank1&filePath="
                + file("request.xml", "<b:Request xmlns:b=\"" + SmevClient.BASIC_NS + "\">1</b:Request>"));
        // Takes the ID quoted after "guid = " in the reply. For example, "... guid = 'x1' ..."
        // becomes x1. The dot does not match line breaks, so this works only for a one-line reply;
        // on no match the whole text is kept and the status check fails.
        String messageId = created.replaceAll(".*guid = '([^']+)'.*", "$1");
        // A stored fake request reads back with status RECEIVED.
        assertEquals("RECEIVED", TestServer.element(get("getMessageStatus?MessageID=" + messageId), "Status"));

        String foreign = get("createFakeRequest?abonent=bank1&filePath="
                + file("foreign.xml", "<r:Request xmlns:r=\"urn:unknown\">1</r:Request>"));
        // A request in a namespace the gateway does not support, and a file that is not XML, both
        // come back as text starting with "Ошибка запроса createFakeRequest". The namespace is
        // named in the first case.
        assertTrue(foreign.startsWith("Ошибка запроса createFakeRequest") && foreign.contains("urn:unknown"), foreign);
        assertTrue(get("createFakeRequest?abonent=bank1&filePath=" + file("bad.xml", "не XML"))
                .startsWith("Ошибка запроса createFakeRequest"));
    }

    private static String acknowledge(String messageId) throws Exception {
        return TestServer.post(SERVICE + "acknowledgeProcessedErrorReceivedMessage",
                "<AcknowledgeProcessedErrorMessageRequest xmlns=\"" + SERVICE_NS + "\"><MessageId>" + messageId
                        + "</MessageId></AcknowledgeProcessedErrorMessageRequest>").body();
    }

    @Test
    void errorReceivedMessagesAreListedUntilAcknowledged() throws Exception {
        // Posting to participants/bank1/requests on the agency side queues an incoming request for
        // bank1 and returns its new ID. trim removes whitespace around the ID so it can be matched
        // later. The root namespace is one the gateway does not support, so processing it ends in
        // an error.
        String messageId = TestServer.post(TestServer.AGENCY + "participants/bank1/requests",
                "<q:Unknown xmlns:q=\"urn:unknown:agency\">1</q:Unknown>").body().trim();
        // The gateway fetches incoming requests by polling, so the list is awaited until the ID
        // appears. The bank2 list must not contain it, because lists are per abonent.
        String listed = TestServer.await(SERVICE + "errorReceivedMessages?abonent=bank1", messageId);
        assertTrue(listed.contains(messageId), listed);
        assertTrue(listed.contains("urn:unknown:agency не поддерживается"), listed);
        assertFalse(get("errorReceivedMessages?abonent=bank2").contains(messageId));

        String status = get("getMessageStatus?MessageID=" + messageId);
        assertEquals("ERROR", TestServer.element(status, "Status"));
        assertTrue(TestServer.element(status, "SmevErrorDesc").contains("не поддерживается"));

        // Acknowledging an unknown ID gives BAD_REQUEST. Acknowledging the real one gives no
        // ErrorCode and removes it from the bank1 list.
        assertEquals("BAD_REQUEST", TestServer.element(acknowledge("unknown"), "ErrorCode"));
        assertNull(TestServer.element(acknowledge(messageId), "ErrorCode"));
        assertFalse(get("errorReceivedMessages?abonent=bank1").contains(messageId));
    }

    @Test
    void getMessageStatusOfASentRequestAndOfAnUnknownOne() throws Exception {
        // Even a request with no Snils element is sent and gets status SENT.
        String sent = TestServer.post(TestServer.REST + "pfr/snilsValidation", "<p:PfrSnilsValidReq "
                + "xmlns:p=\"urn:welvatec-ru:abonent:pfr.v1.0\"><Abonent>bank1</Abonent></p:PfrSnilsValidReq>").body();
        assertEquals("SENT", TestServer.element(get("getMessageStatus?MessageID=" + TestServer.element(sent, "MessageID")), "Status"));
        assertEquals("NO_DATA", TestServer.element(get("getMessageStatus?MessageID=unknown"), "ErrorCode"));
    }

    @Test
    void scanHsDirLoadsAndArchivesEveryUpdateFile() throws Exception {
        Path updates = TestServer.LOCAL.resolve("updates");
        // Three files cover three outcomes. hs-ok.xml loads. hs-bad.xml breaks off mid-element and
        // fails parsing. hs-refused.xml parses, but its Kpp is one digit longer than in hs-ok.xml
        // and the database rejects it.
        Files.writeString(updates.resolve("hs-ok.xml"), "<ProviderListResult><Provider><Inn>5321101169</Inn>"
                + "<Kpp>532101001</Kpp><Name>Водоканал</Name></Provider></ProviderListResult>");
        Files.writeString(updates.resolve("hs-bad.xml"), "<ProviderListResult><Provider>");
        Files.writeString(updates.resolve("hs-refused.xml"), "<ProviderListResult><Provider><Inn>5321101170</Inn>"
                + "<Kpp>5321010010</Kpp></Provider></ProviderListResult>");

        // scanHsDir still answers OK when some files fail. Each file goes to arhOk or arhErr, and
        // the journal records the rejected file with success false and a message mentioning KPP.
        // The regex allows whitespace between the journal elements.
        assertEquals("OK", get("scanHsDir"));
        assertTrue(Files.exists(updates.resolve("arhOk/hs-ok.xml")));
        assertTrue(Files.exists(updates.resolve("arhErr/hs-bad.xml")));
        assertTrue(Files.exists(updates.resolve("arhErr/hs-refused.xml")), "файл, который отвергла база");
        assertTrue(TestServer.get(TestServer.REST + "hs/provider/list?inn=5321101169").body().contains("Водоканал"));
        String journal = TestServer.get(TestServer.REST + "hs/findUpdate?byDate=2000-01-01%2000:00:00"
                + "&updatedClassName=ru.welvatec.directories.hs.entity.HSProvider").body();
        assertTrue(Pattern.compile("<source>hs-refused.xml</source>\\s*<success>false</success>\\s*<message>[^<]*KPP")
                .matcher(journal).find(), journal);
        assertFalse(Files.exists(updates.resolve("hs-ok.xml")) || Files.exists(updates.resolve("hs-bad.xml")));
    }
}
