/*
 * Tests HSBean.checkHSProvider against a provider list parsed from XML with JAXB. providers gives
 * the bean a proxy EntityManager: every call returns a query proxy whose getResultList yields that
 * list and whose other calls return the proxy itself. found checks INN 1 with the given BIC and
 * account and is true when the result carries no error.
 */
package ru.welvatec.directories.hs;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jakarta.persistence.EntityManager;
import jakarta.xml.bind.JAXB;

import java.io.StringReader;
import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;

/**
 * Правила проверки поставщика платежа по справочнику ЖКХ
 */
class HSBeanTest {

    private final HSBean bean = new HSBean();

    private void providers(String xml) {
        Object list = JAXB.unmarshal(new StringReader("<ProviderListResult>" + xml + "</ProviderListResult>"),
                ProviderListResult.class).getProviders();
        bean.em = (EntityManager) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{EntityManager.class},
                (proxy, m, a) -> Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{m.getReturnType()},
                        (query, method, args) -> "getResultList".equals(method.getName()) ? list : query));
    }

    private boolean found(String bic, String acc) {
        return !bean.checkHSProvider("1", null, bic, acc).getError().isError();
    }

    @Test
    void innAloneDecidesUnlessEveryProviderHasBankDetailsAndThePaymentToo() {
        providers("");
        assertFalse(found(null, null), "нет поставщиков с ИНН");

        providers("<Provider><Inn>1</Inn><Bic>B</Bic><Account>A</Account></Provider><Provider><Inn>1</Inn></Provider>");
        assertTrue(found("X", "Y"), "реквизиты есть не у всех - решает ИНН");

        providers("<Provider><Inn>1</Inn><Bic>B</Bic><Account>A</Account></Provider>"
                + "<Provider><Inn>1</Inn><Bic>B2</Bic><Account>A2</Account></Provider>");
        assertTrue(found("X", null), "реквизиты платежа не переданы - решает ИНН");
        assertTrue(found("B2", "A2"));
        // Here B matches the first provider and A2 the second, so a match split across two
        // providers counts as not found.
        assertFalse(found("B", "A2"), "реквизиты должны совпасть у одного поставщика");
    }
}
