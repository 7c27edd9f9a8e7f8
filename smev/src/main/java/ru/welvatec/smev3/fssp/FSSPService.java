package ru.welvatec.smev3.fssp;

import jakarta.ejb.EJB;
import jakarta.ejb.Local;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import ru.welvatec.abonent.AbonentReceivedRequests;
import ru.welvatec.abonent.ReceivedRequest;
import ru.welvatec.abonent.fssp_v1.PbConfirmationMessagesRequest;
import ru.welvatec.abonent.fssp_v1.PbConfirmationMessagesResponse;
import ru.welvatec.abonent.fssp_v1.PbInquiryDocumentsAnswerRequest;
import ru.welvatec.abonent.fssp_v1.PbInquiryDocumentsAnswerResponse;
import ru.welvatec.abonent.fssp_v1.PbInquiryDocumentsAnswerResultResponse;
import ru.welvatec.abonent.fssp_v1.PbInquiryDocumentsAttachmentResultResponse;
import ru.welvatec.abonent.fssp_v1.PbInquiryDocumentsMessageResponse;
import ru.welvatec.abonent.fssp_v1.PbInquiryDocumentsResultRequest;
import ru.welvatec.abonent.fssp_v1.PbInquiryDocumentsResultResponse;
import ru.welvatec.abonent.service_v1.PbAttachmentResponse;
import ru.welvatec.smev.Config;
import ru.welvatec.smev.RequestNamespaces;
import ru.welvatec.smev.SmevOutcome;
import ru.welvatec.smev.SmevReceive;
import ru.welvatec.smev.exceptions.SmevExchangeException;
import ru.welvatec.smev.exchange.SmevMessage;
import ru.welvatec.smev.exchange.SmevMessageService;
import ru.welvatec.smev3.service.ServiceApp;

/**
 * Обмен с ФССП: пакеты запросов и квитанции, которые ФССП присылает банку, их вложения и ответы
 * банка на пакеты. Интерфейсы SmevReceive и SmevOutcome названы в @Local: у бина с @LocalBean
 * реализованные интерфейсы не становятся его представлениями сами, и без этого SmevService бин не найдет.
 */
@Stateless
@LocalBean
@Local({SmevReceive.class, SmevOutcome.class})
public class FSSPService implements SmevReceive, SmevOutcome {

    /** Пространство имен пакетов запросов ФССП к банку */
    private static final String PACKAGE_NAMESPACE = "urn:welvatec-ru:abonent:fssp.package.v1.0";
    /** Пространство имен квитанций ФССП */
    private static final String QUITTANCE_NAMESPACE = "urn:welvatec-ru:abonent:fssp.quittance.v1.0";

    private static final String REQ_PACKAGE = "fsspPackage";
    private static final String REQ_QUITTANCE = "fsspQuittance";

    @EJB
    private SmevMessageService messageService;

    @EJB
    private ServiceApp serviceApp;

    @EJB
    private Config config;

    @Override
    public List<String> availableURNs() {
        return List.of(PACKAGE_NAMESPACE, QUITTANCE_NAMESPACE);
    }

    @Override
    public Map<String, RequestNamespaces> availableRequestsNamespaces() {
        return Map.of(REQ_PACKAGE, new RequestNamespaces(PACKAGE_NAMESPACE, PbInquiryDocumentsAnswerRequest.NAMESPACE),
                REQ_QUITTANCE, new RequestNamespaces(QUITTANCE_NAMESPACE, PbInquiryDocumentsResultRequest.NAMESPACE));
    }

    /**
     * Пакеты ФССП абонента, ожидающие ответа, в порядке приема: страница после пакета lastGUID
     */
    public PbInquiryDocumentsMessageResponse getNewFSSPPackages(String idAbonent, String lastGUID, Integer pageSize)
            throws SmevExchangeException {
        return page(messageService.listReceivedRequests(idAbonent, REQ_PACKAGE, new PbInquiryDocumentsMessageResponse()),
                lastGUID, pageSize, config.getMaxFsspResponses());
    }

    /**
     * Квитанции ФССП всех абонентов, доставка которых не подтверждена: страница после квитанции lastGUID
     */
    public PbInquiryDocumentsAnswerResultResponse getPackageQuittance(String lastGUID, Integer pageSize)
            throws SmevExchangeException {
        PbInquiryDocumentsAnswerResultResponse response = new PbInquiryDocumentsAnswerResultResponse();
        for (String abonent : config.getAbonentsList()) {
            messageService.listReceivedRequests(abonent, REQ_QUITTANCE, response);
        }
        return page(response, lastGUID, pageSize, config.getMaxFsspResponses());
    }

    /**
     * Оставляет в ответе страницу принятых запросов: следующие за lastGUID (с начала, если его среди
     * них нет), не больше pageSize и не больше max
     */
    static <T extends AbonentReceivedRequests> T page(T response, String lastGUID, Integer pageSize, int max) {
        List<ReceivedRequest> requests = response.getRequests();
        int from = 0;
        for (int i = 0; i < requests.size(); i++) {
            if (requests.get(i).getMessageID().equals(lastGUID)) {
                from = i + 1;
            }
        }
        int size = Math.max(0, Math.min(max, pageSize == null ? max : pageSize));
        requests.subList(Math.min(requests.size(), from + size), requests.size()).clear();
        requests.subList(0, from).clear();
        return response;
    }

    /**
     * Вложение пакета с этим именем файла
     */
    public PbInquiryDocumentsAttachmentResultResponse getFSSPPackageAttachment(String messageId, String fileName) {
        PbAttachmentResponse attachment = serviceApp.getAttachment(messageId, fileName);
        PbInquiryDocumentsAttachmentResultResponse response = new PbInquiryDocumentsAttachmentResultResponse();
        response.setData(attachment.getData());
        response.setError(attachment.getError());
        return response;
    }

    /**
     * Отправляет в СМЭВ результат приема пакета ответом на него
     */
    public PbInquiryDocumentsResultResponse sendResultByPackage(PbInquiryDocumentsResultRequest request)
            throws SmevExchangeException {
        return messageService.reply(request, new PbInquiryDocumentsResultResponse());
    }

    /**
     * Отправляет в СМЭВ ответ банка на пакет
     */
    public PbInquiryDocumentsAnswerResponse sendAnswerPackageDocument(PbInquiryDocumentsAnswerRequest request)
            throws SmevExchangeException {
        return messageService.reply(request, new PbInquiryDocumentsAnswerResponse());
    }

    /**
     * Отмечает квитанции доставленными (статус COMPLETED), и они больше не попадают в список новых;
     * все MessageID должны быть принятыми квитанциями
     */
    public PbConfirmationMessagesResponse confirmDelivery(PbConfirmationMessagesRequest request)
            throws SmevExchangeException {
        List<SmevMessage> quittances = new ArrayList<>();
        for (String messageId : request.getMessageID()) {
            SmevMessage quittance = messageService.find(messageId);
            if (quittance == null || quittance.getDirection() != SmevMessage.Direction.RECEIVED_REQUEST
                    || !REQ_QUITTANCE.equals(quittance.getRequestCode())) {
                throw new SmevExchangeException("Квитанция с MessageID = " + messageId + " не найдена");
            }
            quittances.add(quittance);
        }
        for (SmevMessage quittance : quittances) {
            quittance.setStatus(SmevMessage.Status.COMPLETED);
            quittance.setUpdated(new Date());
        }
        return new PbConfirmationMessagesResponse();
    }
}
