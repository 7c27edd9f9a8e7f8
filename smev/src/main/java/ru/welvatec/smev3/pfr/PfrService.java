/*
 * Sends SNILS-and-name validation requests through the shared message service under the code
 * snilsValidation and reads their answers back by MessageID. The code is advertised with its
 * namespace. snilsValidation sends a request and fills a new PfrSnilsValidRes.
 * snilsValidGetResponseById fills one from the stored answer to an earlier message.
 */
package ru.welvatec.smev3.pfr;

import jakarta.ejb.EJB;
import jakarta.ejb.Local;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;

import java.util.Map;

import ru.welvatec.abonent.pfr_v1.PfrSnilsValidReq;
import ru.welvatec.abonent.pfr_v1.PfrSnilsValidRes;
import ru.welvatec.smev.RequestNamespaces;
import ru.welvatec.smev.SmevOutcome;
import ru.welvatec.smev.exceptions.SmevExchangeException;
import ru.welvatec.smev.exchange.SmevMessageService;

/**
 * Обмен с ПФР: проверка соответствия СНИЛС и ФИО
 */
@Stateless
@LocalBean
@Local(SmevOutcome.class)
public class PfrService implements SmevOutcome {

    private static final String REQ_SNILS_VALIDATION = "snilsValidation";

    @EJB
    private SmevMessageService messageService;

    @Override
    public Map<String, RequestNamespaces> availableRequestsNamespaces() {
        // The request namespace is passed as both constructor arguments of RequestNamespaces, in a
        // one-entry immutable map.
        return Map.of(REQ_SNILS_VALIDATION, new RequestNamespaces(PfrSnilsValidReq.NAMESPACE, PfrSnilsValidReq.NAMESPACE));
    }

    public PfrSnilsValidRes snilsValidation(PfrSnilsValidReq request) throws SmevExchangeException {
        return messageService.sendRequest(REQ_SNILS_VALIDATION, request, new PfrSnilsValidRes());
    }

    public PfrSnilsValidRes snilsValidGetResponseById(String messageID) throws SmevExchangeException {
        return messageService.readAnswer(messageID, new PfrSnilsValidRes());
    }
}
