/*
 * Sends abonent requests to the housing-services system through SmevMessageService and reads their
 * answers by MessageID. Payment imports and payment-details exports go through send(), which
 * returns at once with the new MessageID and SENT status; callers later fetch the answer with the
 * matching getStatus method and that ID. onlineHSUpdate sends a provider-directory request under
 * the configured abonent. loadHSUpdate then observes committed SmevMessage events, parses a stored
 * answer as ProviderListResult and hands it to the directory updater. All three request codes
 * share one namespace pair.
 */
package ru.welvatec.smev3.gkh;

import jakarta.ejb.EJB;
import jakarta.ejb.Local;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionAttribute;
import jakarta.ejb.TransactionAttributeType;
import jakarta.enterprise.event.Observes;
import jakarta.enterprise.event.TransactionPhase;
import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.JAXBException;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.xml.namespace.QName;
import javax.xml.transform.stream.StreamSource;

import ru.welvatec.directories.UpdaterLocal;
import ru.welvatec.directories.hs.ProviderListResult;
import ru.welvatec.smev.Config;
import ru.welvatec.smev.RequestNamespaces;
import ru.welvatec.smev.SmevOutcome;
import ru.welvatec.smev.exceptions.SmevExchangeException;
import ru.welvatec.smev.exchange.SmevMessage;
import ru.welvatec.smev.exchange.SmevMessageService;
import ru.welvatec.smev3.gkh.abonent.PbRequest;
import ru.welvatec.smev3.gkh.abonent.PbResponse;

/**
 * Обмен с ГИС ЖКХ: извещения о платежах, экспорт начислений и онлайн-обновление справочника
 * поставщиков услуг ЖКХ
 */
@Stateless
@LocalBean
@Local(SmevOutcome.class)
public class GkhService implements SmevOutcome {

    private static final Logger LOGGER = Logger.getLogger(GkhService.class.getName());

    /**
     * Request codes must match the keys in availableRequestsNamespaces. loadHSUpdate recognises
     * directory answers by REQ_EXPORT_PAYMENT_RECEIVERS, so changing that value changes which
     * answers get loaded.
     */
    private static final String REQ_IMPORT_PAYMENTS = "importPayments";
    private static final String REQ_EXPORT_PAYMENT_DETAILS = "exportPaymentDetails";
    private static final String REQ_EXPORT_PAYMENT_RECEIVERS = "exportPaymentReceivers";

    @EJB
    private SmevMessageService messageService;

    @EJB
    private Config config;

    @EJB
    private UpdaterLocal updater;

    @Override
    public Map<String, RequestNamespaces> availableRequestsNamespaces() {
        // The same namespace serves as both request and answer namespace, and this one instance is
        // shared by all three codes.
        RequestNamespaces namespaces = new RequestNamespaces(PbRequest.NAMESPACE, PbRequest.NAMESPACE);
        return Map.of(REQ_IMPORT_PAYMENTS, namespaces, REQ_EXPORT_PAYMENT_DETAILS, namespaces,
                REQ_EXPORT_PAYMENT_RECEIVERS, namespaces);
    }

    /**
     * Returns only the MessageID and SENT status; the answer is read later by
     * getStatusImportPayments with that MessageID.
     */
    public PbResponse importPayments(PbRequest request) throws SmevExchangeException {
        return send(REQ_IMPORT_PAYMENTS, request);
    }

    /**
     * Reads the stored answer of the request with this MessageID into a new PbResponse.
     */
    public PbResponse getStatusImportPayments(String messageID) throws SmevExchangeException {
        return messageService.readAnswer(messageID, new PbResponse());
    }

    /**
     * Like importPayments, this does not wait for the answer; poll getStatusExportPayments with
     * the returned MessageID.
     */
    public PbResponse exportPaymentDetails(PbRequest request) throws SmevExchangeException {
        return send(REQ_EXPORT_PAYMENT_DETAILS, request);
    }

    public PbResponse getStatusExportPayments(String messageID) throws SmevExchangeException {
        return messageService.readAnswer(messageID, new PbResponse());
    }

    /**
     * Отправляет от абонента updater.hs.onlineupdate.abonent запрос справочника поставщиков услуг
     * ЖКХ: всего (Full) или изменений за дату (Date). Ответ загружается в справочник по прибытии.
     *
     * @return MessageID запроса
     */
    public String onlineHSUpdate(boolean full, Date date) throws SmevExchangeException {
        PbRequest request = new PbRequest();
        // The sender abonent comes from configuration, not from the caller, and the sendRequest
        // call below uses it.
        request.setAbonent(config.getOnlineUpdateHsAbonent());
        // Full is always added, true or false. Date is added only when given, formatted as
        // yyyy-MM-dd in the default time zone.
        request.getAny().add(new JAXBElement<>(new QName(PbRequest.NAMESPACE, "Full"), Boolean.class, full));
        if (date != null) {
            request.getAny().add(new JAXBElement<>(new QName(PbRequest.NAMESPACE, "Date"), String.class,
                    new SimpleDateFormat("yyyy-MM-dd").format(date)));
        }
        // Only the MessageID is returned. The answer is not polled here; loadHSUpdate picks it up
        // when the answered message is committed.
        return messageService.sendRequest(request.getAbonent(), REQ_EXPORT_PAYMENT_RECEIVERS, request);
    }

    /**
     * Загружает в справочник ответ ГИС ЖКХ (ProviderListResult) на запрос справочника, когда ответ
     * сохранен; загрузка идет в своей транзакции
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void loadHSUpdate(@Observes(during = TransactionPhase.AFTER_SUCCESS) SmevMessage answered) {
        // Runs only after the firing transaction committed, and in a new transaction, so a failure
        // here cannot undo the saved answer. Every committed SmevMessage reaches this observer, so
        // only completed directory answers with a stored body are loaded.
        if (!REQ_EXPORT_PAYMENT_RECEIVERS.equals(answered.getRequestCode())
                || answered.getStatus() != SmevMessage.Status.COMPLETED || answered.getAnswer() == null) {
            return;
        }
        // Parse errors and runtime failures are logged and not rethrown, so a bad answer leaves
        // the directory unchanged without an exception.
        try {
            // Unmarshalling with the declared type ProviderListResult means the answer's root
            // element name does not have to be mapped to a class.
            ProviderListResult list = JAXBContext.newInstance(ProviderListResult.class).createUnmarshaller()
                    .unmarshal(new StreamSource(new StringReader(answered.getAnswer())), ProviderListResult.class)
                    .getValue();
            // The logged text is whatever message loadProviders reports for this MessageID.
            LOGGER.info("Ответ " + answered.getMessageId() + " ГИС ЖКХ загружен в справочник: "
                    + updater.loadProviders(list, answered.getMessageId()).getMessage());
        } catch (JAXBException | RuntimeException ex) {
            LOGGER.log(Level.SEVERE, "Ошибка загрузки в справочник ответа " + answered.getMessageId(), ex);
        }
    }

    /**
     * Does not wait for an answer: the response carries just the MessageID from sendRequest and
     * the SENT status name.
     */
    private PbResponse send(String requestCode, PbRequest request) throws SmevExchangeException {
        PbResponse response = new PbResponse();
        response.setMessageID(messageService.sendRequest(request.getAbonent(), requestCode, request));
        response.setStatus(SmevMessage.Status.SENT.name());
        return response;
    }
}
