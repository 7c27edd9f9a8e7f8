/*
 * Handles the exchange with the digital-ministry service. Incoming registry requests are listed
 * per abonent and answered through reply. Outgoing subscription-activation requests are sent, and
 * their answers are read by MessageID. availableURNs lists only the registry namespace. Two
 * methods without a throws clause wrap SmevExchangeException in EJBException; the other send
 * methods declare it.
 */
package ru.welvatec.smev3.mincifra;

import jakarta.ejb.EJB;
import jakarta.ejb.EJBException;
import jakarta.ejb.Local;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;

import java.util.Date;
import java.util.List;
import java.util.Map;

import ru.welvatec.abonent.AbonentResponse;
import ru.welvatec.abonent.error_v1.ErrorCodeEnum;
import ru.welvatec.abonent.error_v1.SubErrorType;
import ru.welvatec.smev.RequestNamespaces;
import ru.welvatec.smev.SmevOutcome;
import ru.welvatec.smev.SmevReceive;
import ru.welvatec.smev.exceptions.SmevExchangeException;
import ru.welvatec.smev.exchange.SmevMessageService;
import ru.welvatec.smev3.CommonHandler;
import ru.welvatec.smev3.mincifra.abonent.PbRegistryForeignPersonsActivationRequest;
import ru.welvatec.smev3.mincifra.abonent.PbRegistryForeignPersonsActivationResponse;
import ru.welvatec.smev3.mincifra.abonent.PbRegistryForeignPersonsRequests;
import ru.welvatec.smev3.mincifra.abonent.PbRegistryForeignPersonsResponse;
import ru.welvatec.smev3.mincifra.abonent.PbRegistryForeignPersonsResponseResponse;

/**
 * Обмен с Минцифры: запросы с реестрами иностранных лиц (приходят банку) и ответы на них,
 * активация подписки на рассылку реестра
 */
@Stateless
@LocalBean
@Local({SmevOutcome.class, SmevReceive.class})
public class MincifraService implements SmevOutcome, SmevReceive {

    /** Запрос Минцифры с реестром иностранных лиц (входящий) */
    private static final String REQ_REGISTRY = "registryForeignPersons";
    // Request code of the outgoing subscription-activation request.
    private static final String REQ_REGISTRY_ACTIVATION = "sendActivationRequest";

    @EJB
    private SmevMessageService messageService;

    @Override
    public Map<String, RequestNamespaces> availableRequestsNamespaces() {
        // Each code uses one namespace for both request and answer.
        return Map.of(
                REQ_REGISTRY, new RequestNamespaces(PbRegistryForeignPersonsRequests.NAMESPACE,
                        PbRegistryForeignPersonsRequests.NAMESPACE),
                REQ_REGISTRY_ACTIVATION, new RequestNamespaces(PbRegistryForeignPersonsActivationRequest.NAMESPACE,
                        PbRegistryForeignPersonsActivationRequest.NAMESPACE));
    }

    @Override
    public List<String> availableURNs() {
        // Only the registry namespace is listed; the activation code appears only in
        // availableRequestsNamespaces.
        return List.of(PbRegistryForeignPersonsRequests.NAMESPACE);
    }

    /**
     * Запросы Минцифры с реестрами, принятые для абонента не раньше lastUpdate (null - все) и
     * ожидающие ответа
     */
    public PbRegistryForeignPersonsRequests getRegistryForeignPersonsRequests(String abonent, Date lastUpdate) {
        try {
            // With lastUpdate null, every request waiting for an answer is listed. The result is
            // placed into a fresh PbRegistryForeignPersonsRequests.
            return messageService.listReceivedRequests(abonent, REQ_REGISTRY, lastUpdate,
                    new PbRegistryForeignPersonsRequests());
        } catch (SmevExchangeException ex) {
            // The method declares no checked exception, so the error is wrapped. EJBException is a
            // system exception, so the container rolls back the current transaction.
            throw new EJBException(ex);
        }
    }

    public PbRegistryForeignPersonsResponseResponse sendRegistryForeignPersonsResponse(
            PbRegistryForeignPersonsResponse response) throws SmevExchangeException {
        // Replies to a received registry request; the result of sending comes back in a new
        // PbRegistryForeignPersonsResponseResponse.
        return messageService.reply(response, new PbRegistryForeignPersonsResponseResponse());
    }

    public PbRegistryForeignPersonsActivationResponse sendActivationRequest(
            PbRegistryForeignPersonsActivationRequest request) throws SmevExchangeException {
        // The three-argument sendRequest fills the given activation response. Its MessageID is
        // later passed to getActivationResponse.
        return messageService.sendRequest(REQ_REGISTRY_ACTIVATION, request,
                new PbRegistryForeignPersonsActivationResponse());
    }

    public PbRegistryForeignPersonsActivationResponse getActivationResponse(String messageID) {
        try {
            // Reads the stored answer for this MessageID; failures are wrapped in EJBException, as
            // in getRegistryForeignPersonsRequests.
            return messageService.readAnswer(messageID, new PbRegistryForeignPersonsActivationResponse());
        } catch (SmevExchangeException ex) {
            throw new EJBException(ex);
        }
    }

    /**
     * Описание ошибки для ответа абоненту
     *
     * @param details подробности, дописываются к описанию (null - без них)
     */
    public SubErrorType obtainError(ErrorCodeEnum code, String description, String details) {
        // A whole response is built only to take its Error. Details are appended after a colon:
        // description "Bad file" with details "size" gives "Bad file: size".
        return CommonHandler.createErrorResponse(PbRegistryForeignPersonsResponseResponse::new,
                AbonentResponse::setError, code, details == null ? description : description + ": " + details).getError();
    }
}
