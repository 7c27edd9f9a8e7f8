/*
 * Sends passport validity checks through the shared message service under one request code and
 * reads their answers back by MessageID. availableRequestsNamespaces advertises that code.
 * sendRequestPassportValidityBank sends a request and fills a fresh response object.
 * getPassportValidityBankResponse fills another response from the stored answer to an earlier
 * message. formErrorMessage builds an error-carrying response only to hand back its SubErrorType.
 */
package ru.welvatec.smev3.mvd;

import jakarta.ejb.EJB;
import jakarta.ejb.Local;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;

import java.util.Map;

import ru.welvatec.abonent.AbonentResponse;
import ru.welvatec.abonent.error_v1.ErrorCodeEnum;
import ru.welvatec.abonent.error_v1.SubErrorType;
import ru.welvatec.abonent.mvd_v1.PbPassportValidityRequest;
import ru.welvatec.abonent.mvd_v1.PbPassportValidityResponse;
import ru.welvatec.smev.RequestNamespaces;
import ru.welvatec.smev.SmevOutcome;
import ru.welvatec.smev.exceptions.SmevExchangeException;
import ru.welvatec.smev.exchange.SmevMessageService;
import ru.welvatec.smev3.CommonHandler;

/**
 * Обмен с МВД: проверка действительности паспорта гражданина РФ по серии и номеру
 */
@Stateless
@LocalBean
@Local(SmevOutcome.class)
public class MvdService implements SmevOutcome {

    private static final String REQ_CHECK_PASSPORT = "checkpassBank";

    @EJB
    private SmevMessageService messageService;

    @Override
    public Map<String, RequestNamespaces> availableRequestsNamespaces() {
        // Map.of gives an immutable one-entry map, and the request namespace is passed as both
        // constructor arguments of RequestNamespaces.
        return Map.of(REQ_CHECK_PASSPORT,
                new RequestNamespaces(PbPassportValidityRequest.NAMESPACE, PbPassportValidityRequest.NAMESPACE));
    }

    public PbPassportValidityResponse sendRequestPassportValidityBank(PbPassportValidityRequest request)
            throws SmevExchangeException {
        return messageService.sendRequest(REQ_CHECK_PASSPORT, request, new PbPassportValidityResponse());
    }

    public PbPassportValidityResponse getPassportValidityBankResponse(String messageID) throws SmevExchangeException {
        return messageService.readAnswer(messageID, new PbPassportValidityResponse());
    }

    /**
     * Описание ошибки для ответа абоненту
     */
    public SubErrorType formErrorMessage(ErrorCodeEnum code, String description) {
        // Reuses the shared error factory with a throwaway response and keeps only the error it
        // set on it.
        return CommonHandler.createErrorResponse(PbPassportValidityResponse::new, AbonentResponse::setError,
                code, description).getError();
    }
}
