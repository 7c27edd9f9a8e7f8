/*
 * Sends abonent documents to the state payments system through SmevMessageService and reads
 * answers by MessageID. Payments and charge exports are forwarded as received, and sendRequest
 * fills the given answer object; the status methods read the stored answer for a MessageID.
 * sendInfoCertificate builds its own request from the certificate in the abonent's key box and
 * returns only the MessageID. Each request code maps to one namespace, used for both request and
 * answer.
 */
package ru.welvatec.smev3.gmp;

import jakarta.ejb.EJB;
import jakarta.ejb.Local;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;

import java.security.cert.CertificateEncodingException;
import java.util.Map;

import ru.welvatec.smev.Config;
import ru.welvatec.smev.RequestNamespaces;
import ru.welvatec.smev.SmevOutcome;
import ru.welvatec.smev.exceptions.SmevExchangeException;
import ru.welvatec.smev.exchange.SmevMessageService;
import ru.welvatec.smev3.gmp.abonent.PbImportPaymentsRequest;
import ru.welvatec.smev3.gmp.abonent.PbImportPaymentsResponse;
import ru.welvatec.smev3.gmp.abonent.PbRequestExportCharges;
import ru.welvatec.smev3.gmp.abonent.PbResponseExportCharges;
import ru.welvatec.smev3.gmp.format.ImportCertificateRequest;
import ru.welvatec.smev3.gmp.format.ImportCertificateResponse;

/**
 * Обмен с ГИС ГМП через СМЭВ 3: платежи, экспорт начислений, сведения о сертификате абонента
 */
@Stateless
@LocalBean
@Local(SmevOutcome.class)
public class GmpService implements SmevOutcome {

    /**
     * Request codes; each must match a key in availableRequestsNamespaces for its namespaces to be
     * found.
     */
    private static final String REQ_SEND_PAYMENT = "sendFinalPayment";
    private static final String REQ_EXPORT_ENTITY = "sendExportEntity";
    private static final String REQ_SEND_INFO_CERTIFICATE = "sendInfoCertificate";

    @EJB
    private SmevMessageService messageService;

    @EJB
    private Config config;

    @Override
    public Map<String, RequestNamespaces> availableRequestsNamespaces() {
        return Map.of(
                REQ_SEND_PAYMENT, new RequestNamespaces(PbImportPaymentsRequest.NAMESPACE, PbImportPaymentsRequest.NAMESPACE),
                REQ_EXPORT_ENTITY, new RequestNamespaces(PbRequestExportCharges.NAMESPACE, PbRequestExportCharges.NAMESPACE),
                REQ_SEND_INFO_CERTIFICATE, new RequestNamespaces(ImportCertificateRequest.NAMESPACE, ImportCertificateRequest.NAMESPACE));
    }

    /**
     * Uses the three-argument sendRequest, which fills the given response. sendInfoCertificate
     * instead uses the overload that returns only a MessageID.
     */
    public PbImportPaymentsResponse sendFinalPayment(PbImportPaymentsRequest request) throws SmevExchangeException {
        return messageService.sendRequest(REQ_SEND_PAYMENT, request, new PbImportPaymentsResponse());
    }

    /**
     * Reads the answer stored for the MessageID returned when the payment was sent.
     */
    public PbImportPaymentsResponse getStatusFinalPayment(String messageID) throws SmevExchangeException {
        return messageService.readAnswer(messageID, new PbImportPaymentsResponse());
    }

    /**
     * Same pattern as sendFinalPayment; poll getStatusExportCharges with the MessageID of the
     * result.
     */
    public PbResponseExportCharges sendExportEntity(PbRequestExportCharges request) throws SmevExchangeException {
        return messageService.sendRequest(REQ_EXPORT_ENTITY, request, new PbResponseExportCharges());
    }

    public PbResponseExportCharges getStatusExportCharges(String messageID) throws SmevExchangeException {
        return messageService.readAnswer(messageID, new PbResponseExportCharges());
    }

    /**
     * Отправляет в ГИС ГМП сертификат ключа абонента. Протокола приема сразу после отправки еще
     * нет, поэтому в ответе только идентификатор - MessageID запроса.
     *
     * @param test тестовое сообщение
     */
    public ImportCertificateResponse sendInfoCertificate(boolean test, String abonent)
            throws SmevExchangeException, CertificateEncodingException {
        // The check comes first, so an unknown abonent fails with a clear message before
        // getAbonent is used.
        if (!config.abonentExists(abonent)) {
            throw new SmevExchangeException("Абонент " + abonent + " не найден в конфигурации");
        }
        // Sends the DER bytes of the abonent's certificate. getEncoded may throw
        // CertificateEncodingException, which goes to the caller. With test false, the TestMessage
        // element is left out.
        ImportCertificateRequest request = new ImportCertificateRequest(
                config.getAbonent(abonent).getKeyBox().getCertificate().getEncoded(), test);
        ImportCertificateResponse response = new ImportCertificateResponse();
        // The ImportProtocol list stays empty; only Id is set, to the MessageID.
        response.setId(messageService.sendRequest(abonent, REQ_SEND_INFO_CERTIFICATE, request));
        return response;
    }
}
