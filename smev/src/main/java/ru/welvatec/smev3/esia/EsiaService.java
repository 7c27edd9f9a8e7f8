/*
 * Stateless bean that sends four kinds of ESIA requests through SmevMessageService and later reads
 * their answers by MessageID. Each send method passes its request code, the request and an empty
 * response of the matching type to sendRequest. Each get method hands an empty response to read,
 * which fills it from the stored answer. availableRequestsNamespaces publishes the same four codes
 * with their URNs, so a code constant and its map entry must change together.
 */
package ru.welvatec.smev3.esia;

import jakarta.ejb.EJB;
import jakarta.ejb.EJBException;
import jakarta.ejb.Local;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;

import java.util.Map;

import ru.welvatec.abonent.AbonentResponse;
import ru.welvatec.smev.RequestNamespaces;
import ru.welvatec.smev.SmevOutcome;
import ru.welvatec.smev.exceptions.SmevExchangeException;
import ru.welvatec.smev.exchange.SmevMessageService;
import ru.welvatec.smev3.esia.claimPersonPermissions.abonent.PbClaimPersonPermissionsRequest;
import ru.welvatec.smev3.esia.claimPersonPermissions.abonent.PbClaimPersonPermissionsResponse;
import ru.welvatec.smev3.esia.findAccount.abonent.PbESIAFindAccountRequest;
import ru.welvatec.smev3.esia.findAccount.abonent.PbESIAFindAccountResponse;
import ru.welvatec.smev3.esia.issuedPersonPermissions.abonent.PbIssuedPersonPermissionsRequest;
import ru.welvatec.smev3.esia.issuedPersonPermissions.abonent.PbIssuedPersonPermissionsResponse;
import ru.welvatec.smev3.esia.receivingPersonalData.abonent.PbReceivingPersonalDataRequest;
import ru.welvatec.smev3.esia.receivingPersonalData.abonent.PbReceivingPersonalDataResponse;

/**
 * Обмен с ЕСИА: поиск учетной записи, согласия пользователя, персональные данные
 */
@Stateless
@LocalBean
@Local(SmevOutcome.class)
public class EsiaService implements SmevOutcome {

    /**
     * Each code is both a key of availableRequestsNamespaces and the code given to sendRequest;
     * using one constant for both keeps the two spellings identical.
     */
    private static final String REQ_FIND_ACCOUNT = "findAccount";
    private static final String REQ_CLAIM_PERSON_PERMISSIONS = "claimPersonPermissions";
    private static final String REQ_ISSUED_PERSON_PERMISSIONS = "issuedPersonPermissions";
    private static final String REQ_RECEIVING_PERSONAL_DATA = "receivingPersonalData";

    /**
     * Injected by the container; all sending and reading is delegated to it, so the bean holds no
     * state of its own.
     */
    @EJB
    private SmevMessageService messageService;

    @Override
    public Map<String, RequestNamespaces> availableRequestsNamespaces() {
        // Map.of builds an immutable map and throws IllegalArgumentException if two codes are
        // equal; it accepts at most ten pairs, so a longer list needs Map.ofEntries.
        return Map.of(
                REQ_FIND_ACCOUNT, namespaces(PbESIAFindAccountRequest.NAMESPACE),
                REQ_CLAIM_PERSON_PERMISSIONS, namespaces(PbClaimPersonPermissionsRequest.NAMESPACE),
                REQ_ISSUED_PERSON_PERMISSIONS, namespaces(PbIssuedPersonPermissionsRequest.NAMESPACE),
                REQ_RECEIVING_PERSONAL_DATA, namespaces(PbReceivingPersonalDataRequest.NAMESPACE));
    }

    /**
     * The answer is read later by MessageID through getFindAccount; a failed send reaches the
     * caller as the checked SmevExchangeException, unlike the get methods.
     */
    public PbESIAFindAccountResponse sendFindAccount(PbESIAFindAccountRequest request) throws SmevExchangeException {
        return messageService.sendRequest(REQ_FIND_ACCOUNT, request, new PbESIAFindAccountResponse());
    }

    public PbESIAFindAccountResponse getFindAccount(String messageID) {
        return read(messageID, new PbESIAFindAccountResponse());
    }

    public PbClaimPersonPermissionsResponse sendClaimPersonPermissions(PbClaimPersonPermissionsRequest request)
            throws SmevExchangeException {
        return messageService.sendRequest(REQ_CLAIM_PERSON_PERMISSIONS, request, new PbClaimPersonPermissionsResponse());
    }

    public PbClaimPersonPermissionsResponse getClaimPersonPermissions(String messageID) {
        return read(messageID, new PbClaimPersonPermissionsResponse());
    }

    public PbIssuedPersonPermissionsResponse sendIssuedPersonPermissions(PbIssuedPersonPermissionsRequest request)
            throws SmevExchangeException {
        return messageService.sendRequest(REQ_ISSUED_PERSON_PERMISSIONS, request, new PbIssuedPersonPermissionsResponse());
    }

    public PbIssuedPersonPermissionsResponse getIssuedPersonPermissions(String messageID) {
        return read(messageID, new PbIssuedPersonPermissionsResponse());
    }

    public PbReceivingPersonalDataResponse sendReceivingPersonalData(PbReceivingPersonalDataRequest request)
            throws SmevExchangeException {
        return messageService.sendRequest(REQ_RECEIVING_PERSONAL_DATA, request, new PbReceivingPersonalDataResponse());
    }

    public PbReceivingPersonalDataResponse getReceivingPersonalData(String messageID) {
        return read(messageID, new PbReceivingPersonalDataResponse());
    }

    /**
     * The same URN is passed for both constructor arguments because each response class declares
     * its XML root in its request's NAMESPACE.
     */
    private static RequestNamespaces namespaces(String namespace) {
        return new RequestNamespaces(namespace, namespace);
    }

    /**
     * Ответ по MessageID; ошибка разбора сохраненного ответа передается контейнеру
     */
    private <T extends AbonentResponse> T read(String messageID, T response) {
        try {
            return messageService.readAnswer(messageID, response);
        } catch (SmevExchangeException ex) {
            // EJBException is unchecked, so the get methods need no throws clause; the container
            // treats it as a system exception and rolls back any container-managed transaction in
            // progress.
            throw new EJBException(ex);
        }
    }
}
