/*
 * Tests the gis-gkh-3 resource. Two request and response pairs are sent for bank1, found in the
 * agency queue, answered there and read back by MessageID. updateHSOnline asks the agency for a
 * provider list, and the agency's answer then becomes visible through the hs provider endpoints.
 */
package ru.welvatec.smev.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * ГИС ЖКХ через СМЭВ (gis-gkh-3): заменитель СМЭВ играет ГИС ЖКХ
 */
class GisGkhIT {

    private static final String GKH = TestServer.REST + "gis-gkh-3/";
    private static final String GKH_NS = "urn:welvatec-ru:abonent:gis-gkh.v1.0";

    @BeforeAll
    static void start() throws Exception {
        TestServer.start();
    }

    /**
     * Checks that the MessageID attribute appears among the requests queued in GKH_NS and returns
     * the whole list. Callers then search that list for payload text, not a single request.
     */
    private static String queued(String messageId) throws Exception {
        String queued = TestServer.get(TestServer.AGENCY + "requests?namespace=" + GKH_NS).body();
        assertTrue(queued.contains("MessageID=\"" + messageId + "\""), queued);
        return queued;
    }

    private static void answeredAndReadBack(String requestPath, String responsePath) throws Exception {
        // The request path is the payload text and the response path is the answer text, so each
        // pair checks its own round trip.
        String messageId = TestServer.element(TestServer.post(GKH + requestPath, "<g:PbRequest xmlns:g=\"" + GKH_NS
                + "\"><Abonent>bank1</Abonent><p:Payment xmlns:p=\"urn:test:gkh\">" + requestPath
                + "</p:Payment></g:PbRequest>").body(), "MessageID");
        assertTrue(queued(messageId).contains(requestPath));
        TestServer.post(TestServer.AGENCY + "requests/" + messageId + "/answer",
                "<a:Accepted xmlns:a=\"urn:test:gkh\">" + responsePath + "</a:Accepted>");
        String answer = TestServer.await(GKH + responsePath + "?MessageID=" + messageId, "COMPLETED");
        assertEquals("COMPLETED", TestServer.element(answer, "Status"));
        assertEquals(responsePath, TestServer.element(answer, "Accepted"));
    }

    @Test
    void importPayments() throws Exception {
        answeredAndReadBack("importPaymentsRequest", "importPaymentsResponse");
    }

    @Test
    void exportPaymentDetails() throws Exception {
        answeredAndReadBack("exportPaymentDetailsRequest", "exportPaymentDetailsResponse");
    }

    @Test
    void updateHSOnlineLoadsTheAgencysProviderList() throws Exception {
        // The body is the queued request's id, and the requested date must appear in the queue.
        String guid = TestServer.get(GKH + "updateHSOnline?full=0&date=2024-01-31").body();
        assertTrue(queued(guid).contains("2024-01-31"));
        // The answer is unqualified XML. After it is processed, the list by INN must show the
        // provider, and check must report the pb-hs-provider-found header as 1.
        TestServer.post(TestServer.AGENCY + "requests/" + guid + "/answer", "<ProviderListResult><Provider>"
                + "<Inn>7702000002</Inn><Name>Теплосеть</Name></Provider></ProviderListResult>");
        String list = TestServer.await(TestServer.REST + "hs/provider/list?inn=7702000002", "Теплосеть");
        assertTrue(list.contains("Теплосеть"), list);
        assertEquals("1", TestServer.get(TestServer.REST + "hs/provider/check?inn=7702000002").headers()
                .firstValue("pb-hs-provider-found").orElse(null));
    }

    @Test
    void ping() throws Exception {
        assertTrue(TestServer.get(GKH + "ping").body().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{6}"));
    }
}
