/*
 * Outgoing calls follow one pattern: send stores the MessageID returned by sendRequest in a fresh
 * response marked SENT, and answer later fills the same response type from the stored answer by
 * that ID. Incoming FNS requests go the other way: received lists what was accepted for an abonent
 * under a request code, and the reply methods pass the bank's answer to messageService.reply.
 * availableRequestsNamespaces covers all nine codes, while availableURNs names only the three
 * incoming ones, so both must be updated when an incoming kind is added. getFNSDOCResult inspects
 * a stored message directly instead of using the answer path.
 */
package ru.welvatec.smev3.fns;

import jakarta.ejb.EJB;
import jakarta.ejb.EJBException;
import jakarta.ejb.Local;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;

import java.util.List;
import java.util.Map;

import ru.welvatec.abonent.AbonentReceivedRequests;
import ru.welvatec.abonent.AbonentRequest;
import ru.welvatec.abonent.AbonentResponse;
import ru.welvatec.abonent.error_v1.ErrorCodeEnum;
import ru.welvatec.smev.RequestNamespaces;
import ru.welvatec.smev.SmevOutcome;
import ru.welvatec.smev.SmevReceive;
import ru.welvatec.smev.exceptions.SmevExchangeException;
import ru.welvatec.smev.exchange.SmevMessage;
import ru.welvatec.smev.exchange.SmevMessageService;
import ru.welvatec.smev3.fns.abonent.PbFLPROCRequest;
import ru.welvatec.smev3.fns.abonent.PbFLPROCResponse;
import ru.welvatec.smev3.fns.abonent.PbINNRequest;
import ru.welvatec.smev3.fns.abonent.PbINNResponse;
import ru.welvatec.smev3.fns.abonent.PbNALFLPROCRequests;
import ru.welvatec.smev3.fns.abonent.PbNALFLPROCResponseResponse;
import ru.welvatec.smev3.fns.abonent.PbNALFLPROCResponses;
import ru.welvatec.smev3.fns.alravo.abonent.PbFNSPriostanSchRequest;
import ru.welvatec.smev3.fns.alravo.abonent.PbFNSPriostanSchResponse;
import ru.welvatec.smev3.fns.docs.abonent.PbFNSDOCQuittanceRequest;
import ru.welvatec.smev3.fns.docs.abonent.PbFNSDOCRequests;
import ru.welvatec.smev3.fns.docs.abonent.PbFNSDOCResponse;
import ru.welvatec.smev3.fns.docs.abonent.PbFNSDOCResponseResponse;
import ru.welvatec.smev3.fns.egripul.abonent.EGRIPULRequest;
import ru.welvatec.smev3.fns.egripul.abonent.EGRIPULResponse;
import ru.welvatec.smev3.fns.fnsdoc.FNSDOCHandler;
import ru.welvatec.smev3.fns.mob.abonent.PbSVEDFLMOBRequest;
import ru.welvatec.smev3.fns.mob.abonent.PbSVEDFLMOBResponse;
import ru.welvatec.smev3.fns.rmsp.abonent.PbRMSPRequest;
import ru.welvatec.smev3.fns.rmsp.abonent.PbRMSPResponse;
import ru.welvatec.smev3.fns.uvsmertfl.abonent.PbUVSMERTFLRequests;
import ru.welvatec.smev3.fns.uvsmertfl.abonent.PbUVSMERTFLResponse;
import ru.welvatec.smev3.fns.uvsmertfl.abonent.PbUVSMERTFLResponseResponse;

/**
 * Обмен с ФНС: запросы банка в ФНС и ответы на них, запросы ФНС к банку (NALFLPROC, UVSMERTFL,
 * FNSDOC) и ответы банка на них. Интерфейсы SmevOutcome и SmevReceive объявлены локальными, чтобы
 * SmevService нашел сервис среди их реализаций: представление без интерфейса (@LocalBean) их не дает.
 */
@Stateless
@LocalBean
@Local({SmevOutcome.class, SmevReceive.class})
public class FnsService implements SmevOutcome, SmevReceive {

    // The first six codes label requests the bank sends; NALFLPROC, UVSMERTFL and FNSDOC label
    // received FNS requests and are passed to listReceivedRequests, and FNSDOC is also matched
    // against stored replies in getFNSDOCResult.
    private static final String REQ_EGRIPUL = "EGRIPUL";
    private static final String REQ_RMSP = "RMSP";
    private static final String REQ_FLPROC = "FLPROC";
    private static final String REQ_INN = "INN";
    private static final String REQ_MOB = "SVEDFLMOB";
    private static final String REQ_ALRAVO = "ALRAVO";
    private static final String REQ_NALFLPROC = "NALFLPROC";
    private static final String REQ_UVSMERTFL = "UVSMERTFL";
    private static final String REQ_FNSDOC = "FNSDOC";

    @EJB
    private SmevMessageService messageService;

    /**
     * Запросы банка в ФНС и принимаемые запросы ФНС; ответ идет в пространстве имен запроса
     */
    @Override
    public Map<String, RequestNamespaces> availableRequestsNamespaces() {
        // Nine pairs, one short of the ten-pair limit of Map.of; an eleventh needs Map.ofEntries,
        // and a duplicate code throws IllegalArgumentException.
        return Map.of(
                REQ_EGRIPUL, namespaces(EGRIPULRequest.NAMESPACE),
                REQ_RMSP, namespaces(PbRMSPRequest.NAMESPACE),
                REQ_FLPROC, namespaces(PbFLPROCRequest.NAMESPACE),
                REQ_INN, namespaces(PbINNRequest.NAMESPACE),
                REQ_MOB, namespaces(PbSVEDFLMOBRequest.NAMESPACE),
                REQ_ALRAVO, namespaces(PbFNSPriostanSchRequest.NAMESPACE),
                REQ_NALFLPROC, namespaces(PbNALFLPROCRequests.NAMESPACE),
                REQ_UVSMERTFL, namespaces(PbUVSMERTFLRequests.NAMESPACE),
                REQ_FNSDOC, namespaces(PbFNSDOCRequests.NAMESPACE));
    }

    @Override
    public List<String> availableURNs() {
        // Only the namespaces of requests FNS sends to the bank; they reuse the constants in the
        // map above, so the two lists stay consistent.
        return List.of(PbNALFLPROCRequests.NAMESPACE, PbUVSMERTFLRequests.NAMESPACE, PbFNSDOCRequests.NAMESPACE);
    }

    // Each send method returns right after sending with a MessageID and status SENT; the paired
    // get method reads the FNS answer later by that ID.
    public EGRIPULResponse getEGRIPUL(EGRIPULRequest request) throws SmevExchangeException {
        return send(request, REQ_EGRIPUL, new EGRIPULResponse());
    }

    public EGRIPULResponse getEGRIPULResponse(String messageID) {
        return answer(messageID, new EGRIPULResponse());
    }

    public PbRMSPResponse sendRMSPRequest(PbRMSPRequest request) throws SmevExchangeException {
        return send(request, REQ_RMSP, new PbRMSPResponse());
    }

    public PbRMSPResponse getRMSPResponse(String messageID) {
        return answer(messageID, new PbRMSPResponse());
    }

    public PbFLPROCResponse sendFLPROCRequest(PbFLPROCRequest request) throws SmevExchangeException {
        return send(request, REQ_FLPROC, new PbFLPROCResponse());
    }

    public PbFLPROCResponse getFLPROCResponse(String messageID) {
        return answer(messageID, new PbFLPROCResponse());
    }

    public PbINNResponse sendINNRequest(PbINNRequest request) throws SmevExchangeException {
        return send(request, REQ_INN, new PbINNResponse());
    }

    public PbINNResponse getINNResponse(String messageID) {
        return answer(messageID, new PbINNResponse());
    }

    public PbSVEDFLMOBResponse sendMobRequest(PbSVEDFLMOBRequest request) throws SmevExchangeException {
        return send(request, REQ_MOB, new PbSVEDFLMOBResponse());
    }

    public PbSVEDFLMOBResponse getMobResponse(String messageID) {
        return answer(messageID, new PbSVEDFLMOBResponse());
    }

    public PbFNSPriostanSchResponse sendAlravoRequest(PbFNSPriostanSchRequest request) throws SmevExchangeException {
        return send(request, REQ_ALRAVO, new PbFNSPriostanSchResponse());
    }

    public PbFNSPriostanSchResponse getAlravoResponse(String messageID) {
        return answer(messageID, new PbFNSPriostanSchResponse());
    }

    // Lists NALFLPROC requests accepted for the given abonent; a failure while reading them
    // becomes an EJBException in received.
    public PbNALFLPROCRequests getPbNALFLPROCRequests(String abonent) {
        return received(abonent, REQ_NALFLPROC, new PbNALFLPROCRequests());
    }

    /**
     * Отправляет ответ банка на принятый запрос NALFLPROC
     */
    public PbNALFLPROCResponseResponse sendNALFLPROCResponse(PbNALFLPROCResponses response)
            throws SmevExchangeException {
        // Unlike send, no request code or abonent is passed here: reply gets only the bank's
        // answer and the empty result object.
        return messageService.reply(response, new PbNALFLPROCResponseResponse());
    }

    public PbUVSMERTFLRequests getFNSSMERTRequests(String abonent) {
        return received(abonent, REQ_UVSMERTFL, new PbUVSMERTFLRequests());
    }

    public PbUVSMERTFLResponseResponse sendFNSSMERTResponse(PbUVSMERTFLResponse response) throws SmevExchangeException {
        return messageService.reply(response, new PbUVSMERTFLResponseResponse());
    }

    public PbFNSDOCRequests getPbFNSDOCRequests(String abonent) {
        return received(abonent, REQ_FNSDOC, new PbFNSDOCRequests());
    }

    /**
     * Отправляет квитанцию о принятии запроса FNSDOC как ответ на этот запрос
     */
    public PbFNSDOCResponseResponse sendFNSDOCQuittance(PbFNSDOCQuittanceRequest quittance)
            throws SmevExchangeException {
        // The quittance and the full response return the same result type,
        // PbFNSDOCResponseResponse.
        return messageService.reply(quittance, new PbFNSDOCResponseResponse());
    }

    public PbFNSDOCResponseResponse sendFNSDOCResponse(PbFNSDOCResponse response) throws SmevExchangeException {
        return messageService.reply(response, new PbFNSDOCResponseResponse());
    }

    /**
     * Состояние отправленной квитанции или ответа на запрос FNSDOC по его MessageID
     */
    public PbFNSDOCResponseResponse getFNSDOCResult(String messageID) {
        // All three checks must pass: the message exists, its direction is REPLY, and its request
        // code is FNSDOC. An unknown ID, or a REPLY stored under UVSMERTFL, fails and gets
        // NO_DATA.
        SmevMessage reply = messageService.find(messageID);
        if (reply == null || reply.getDirection() != SmevMessage.Direction.REPLY
                || !REQ_FNSDOC.equals(reply.getRequestCode())) {
            // A missing reply is reported inside the result with code NO_DATA and the ID in the
            // description, not thrown as an exception.
            return FNSDOCHandler.createErrorResponse(ErrorCodeEnum.NO_DATA,
                    "Ответ в ФНС с MessageID = " + messageID + " не найден");
        }
        PbFNSDOCResponseResponse response = new PbFNSDOCResponseResponse();
        response.setMessageID(messageID);
        // The stored status is given as its enum constant's name, the same text form send uses for
        // SENT.
        response.setStatus(reply.getStatus().name());
        return response;
    }

    // The same URN goes into both arguments because responses in either direction declare their
    // root in the request's NAMESPACE, as PbNALFLPROCResponses does with
    // PbNALFLPROCRequests.NAMESPACE.
    private static RequestNamespaces namespaces(String namespace) {
        return new RequestNamespaces(namespace, namespace);
    }

    private <T extends AbonentResponse> T send(AbonentRequest request, String requestCode, T response)
            throws SmevExchangeException {
        // sendRequest runs before any field is set; if it throws, the fresh response is dropped
        // and the checked SmevExchangeException reaches the caller unwrapped, unlike in answer and
        // received. The abonent comes from the request itself.
        response.setMessageID(messageService.sendRequest(request.getAbonent(), requestCode, request));
        // SENT is written here without looking at stored state; it only says sendRequest returned
        // without an exception.
        response.setStatus(SmevMessage.Status.SENT.name());
        return response;
    }

    /**
     * Ответ ФНС по MessageID отправленного запроса; неразборчивый сохраненный ответ - системная ошибка
     */
    private <T extends AbonentResponse> T answer(String messageID, T response) {
        try {
            return messageService.readAnswer(messageID, response);
        } catch (SmevExchangeException ex) {
            // EJBException is unchecked, so the get methods need no throws clause; the container
            // treats it as a system exception and rolls back any container-managed transaction in
            // progress.
            throw new EJBException(ex);
        }
    }

    /**
     * Принятые запросы ФНС абоненту; неразборчивый сохраненный запрос - системная ошибка
     */
    private <T extends AbonentReceivedRequests> T received(String abonent, String requestCode, T response) {
        try {
            return messageService.listReceivedRequests(abonent, requestCode, response);
        } catch (SmevExchangeException ex) {
            // Same wrapping as in answer, so the methods that list received requests declare no
            // checked exception.
            throw new EJBException(ex);
        }
    }
}
