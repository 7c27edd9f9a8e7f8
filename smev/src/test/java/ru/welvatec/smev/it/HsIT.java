/*
 * Runs the hs provider directory endpoints against a live gateway. Before any test, the class
 * writes an update file holding two providers with the same INN but different BIC and account, and
 * loads it through service/scanHsDir. The tests then read that data back through provider/check,
 * provider/list and the findUpdate journal. Every test depends on that one load, so a failed scan
 * fails the whole class.
 */
package ru.welvatec.smev.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Справочник поставщиков ЖКХ (hs): два поставщика одного ИНН загружены из файла обновления
 */
class HsIT {

    /**
     * Base URL of the hs resource; the helper methods append provider/check, provider/list and
     * findUpdate to it.
     */
    private static final String HS = TestServer.REST + "hs/";

    @BeforeAll
    static void start() throws Exception {
        TestServer.start();
        // The file must be in the updates folder before scanHsDir runs, because the scan loads
        // only the files that are there at that moment. The two providers differ only in Bic and
        // Account, which lets the check test tell a match on the same record from a mixed one.
        Files.writeString(TestServer.LOCAL.resolve("updates/hs-it.xml"), "<ProviderListResult>"
                + "<Provider><Inn>7701000001</Inn><Bic>044525219</Bic><Account>40911810800181000440</Account></Provider>"
                + "<Provider><Inn>7701000001</Inn><Bic>044525225</Bic><Account>40702810000000000001</Account></Provider>"
                + "</ProviderListResult>");
        // An assertion failure inside @BeforeAll fails every test of the class, so no query runs
        // against data that did not load.
        assertEquals("OK", TestServer.get(TestServer.REST + "service/scanHsDir").body());
    }

    private static String found(String query) throws Exception {
        // Returns the value of the pb-hs-provider-found header, or null when the header is absent.
        // A missing header then shows up as a failed comparison, not as an exception.
        return TestServer.get(HS + "provider/check?" + query).headers().firstValue("pb-hs-provider-found").orElse(null);
    }

    @Test
    void providerCheckWithAndWithoutBankDetails() throws Exception {
        // INN alone matches (1). INN with the second provider's BIC and account also matches (1).
        // The second provider's BIC with the first provider's account gives 0, so the bank details
        // must match within one record. An unknown INN gives 0, and a request with no parameters
        // gives HTTP 400.
        assertEquals("1", found("inn=7701000001"));
        assertEquals("1", found("inn=7701000001&bic=044525225&acc=40702810000000000001"));
        assertEquals("0", found("inn=7701000001&bic=044525225&acc=40911810800181000440"));
        assertEquals("0", found("inn=7701000009"));
        assertEquals(400, TestServer.get(HS + "provider/check").statusCode());
    }

    @Test
    void providerListByInn() throws Exception {
        String list = TestServer.get(HS + "provider/list?inn=7701000001").body();
        // Splitting on the tag yields one more piece than there are occurrences. For example, two
        // providers give three pieces, so 3 - 1 = 2. This holds only because closing tags follow
        // the last match: split drops trailing empty strings, so a body ending exactly at the tag
        // would count one less.
        assertEquals(2, list.split("<Inn>7701000001</Inn>").length - 1, list);
        assertEquals(400, TestServer.get(HS + "provider/list").statusCode());
    }

    private static HttpResponse<String> findUpdate(String byDate) throws Exception {
        // A space in byDate is written as %20 because URI.create throws on a raw space. A null
        // byDate leaves the parameter out, which the last check uses to get 400.
        return TestServer.get(HS + "findUpdate?updatedClassName=ru.welvatec.directories.hs.entity.HSProvider"
                + (byDate == null ? "" : "&byDate=" + byDate.replace(" ", "%20")));
    }

    @Test
    void findUpdateListsTheJournalSinceTheDate() throws Exception {
        // A start date far in the past covers the load from @BeforeAll, so the journal names
        // hs-it.xml as its source. A future date gives 404, and so does an unparsable date; only a
        // missing byDate gives 400.
        String journal = findUpdate("2000-01-01 00:00:00").body();
        assertTrue(journal.contains("<source>hs-it.xml</source>"), journal);
        assertEquals(404, findUpdate("2999-01-01 00:00:00").statusCode());
        assertEquals(404, findUpdate("вчера").statusCode());
        assertEquals(400, findUpdate(null).statusCode());
    }

    @Test
    void ping() throws Exception {
        assertEquals(200, TestServer.get(HS + "ping").statusCode());
    }
}
