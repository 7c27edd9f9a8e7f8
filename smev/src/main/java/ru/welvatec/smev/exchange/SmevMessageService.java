/*
 * Runs the abonent side of SMEV 3 exchange. It builds content with JAXB, calls SmevClient against
 * the configured endpoint, and records messages as SmevMessage rows. Sending a request, pulling a
 * response and pulling an incoming request each look up the abonent in Config, perform the SMEV
 * call, then persist or update rows. Received rows are later listed for the abonent and answered
 * through sendReply. On send, abonents in test mode never reach SMEV: the stored request goes to
 * the emulator. The read methods turn stored rows back into abonent response objects by parsing
 * the stored XML.
 */
package ru.welvatec.smev.exchange;

import jakarta.ejb.EJB;
import jakarta.ejb.Stateless;
import jakarta.enterprise.event.Event;
import jakarta.inject.Inject;
import jakarta.persistence.EntityManager;
import jakarta.persistence.PersistenceContext;
import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.welvatec.abonent.AbonentReceivedRequests;
import ru.welvatec.abonent.AbonentReply;
import ru.welvatec.abonent.AbonentRequest;
import ru.welvatec.abonent.AbonentResponse;
import ru.welvatec.abonent.ReceivedRequest;
import ru.welvatec.abonent.error_v1.ErrorCodeEnum;
import ru.welvatec.smev.Abonent;
import ru.welvatec.smev.Config;
import ru.welvatec.smev.RequestNamespaces;
import ru.welvatec.smev.emulator.ScenarioEmulatorBean;
import ru.welvatec.smev.exceptions.SmevExchangeException;
import ru.welvatec.smev3.CommonHandler;
import ru.welvatec.smev.exchange.SmevMessage.Direction;
import ru.welvatec.smev.exchange.SmevMessage.Status;

/**
 * Обмен сообщениями со СМЭВ 3: отправка запросов и ответов, прием ответов и входящих запросов,
 * поиск сообщений
 */
@Stateless
public class SmevMessageService {

    private static final Logger LOGGER = Logger.getLogger(SmevMessageService.class.getName());

    @PersistenceContext(unitName = "smev")
    private EntityManager em;

    @EJB
    private Config config;

    /**
     * Извещение о том, что ответ на отправленный запрос сохранен
     */
    @Inject
    private Event<SmevMessage> answered;

    /**
     * Отвечает на запросы абонентов в тестовом режиме вместо СМЭВ
     */
    @EJB
    private ScenarioEmulatorBean emulator;

    /**
     * Отправляет запрос абонента в СМЭВ и сохраняет его как отправленный. Запрос абонента в тестовом
     * режиме в СМЭВ не отправляется: на него сразу отвечает эмулятор.
     *
     * @return MessageID запроса
     */
    public String sendRequest(String abonentId, String requestCode, Object content) throws SmevExchangeException {
        Abonent abonent = abonent(abonentId);
        Element element = toElement(content);
        String messageId = UUID.randomUUID().toString();
        // In test mode the request is stored first and then passed to the emulator, which may
        // switch it to COMPLETED or REJECTED within the same call.
        if (abonent.isTestMode()) {
            emulator.answer(store(messageId, abonentId, requestCode, Direction.SENT_REQUEST, Status.SENT, element));
            return messageId;
        }
        // Outside test mode, SMEV is called before anything is stored, so a failed send leaves no
        // row.
        new SmevClient(config.getSmevUrl()).sendRequest(abonent.getKeyBox(), messageId, element);
        store(messageId, abonentId, requestCode, Direction.SENT_REQUEST, Status.SENT, element);
        LOGGER.info("Запрос " + requestCode + " абонента " + abonentId + " отправлен в СМЭВ, MessageID = " + messageId);
        return messageId;
    }

    /**
     * Отправляет ответ абонента на принятый запрос и сохраняет его
     *
     * @return MessageID ответа
     */
    public String sendReply(String receivedMessageId, Object content) throws SmevExchangeException {
        SmevMessage request = find(receivedMessageId);
        // Only a row with direction RECEIVED_REQUEST can be replied to.
        if (request == null || request.getDirection() != Direction.RECEIVED_REQUEST) {
            throw new SmevExchangeException("Принятый запрос с MessageID = " + receivedMessageId + " не найден");
        }
        Element element = toElement(content);
        String messageId = UUID.randomUUID().toString();
        // The reply is signed with the key of the abonent the request was received for, and sent
        // to the request's ReplyTo.
        new SmevClient(config.getSmevUrl()).sendResponse(abonent(request.getAbonent()).getKeyBox(),
                messageId, request.getReplyTo(), element);
        // The reply is stored only after SMEV accepted it. It copies the abonent and request code,
        // and refMessageId links it to the request, which is then marked COMPLETED.
        SmevMessage reply = store(messageId, request.getAbonent(), request.getRequestCode(), Direction.REPLY,
                Status.COMPLETED, element);
        reply.setRefMessageId(receivedMessageId);
        request.setStatus(Status.COMPLETED);
        request.setUpdated(new Date());
        return messageId;
    }

    /**
     * Принимает из СМЭВ очередной ответ на запросы абонента, сохраняет его и подтверждает
     *
     * @return false, если ответов нет
     */
    public boolean receiveAnswer(String abonentId) throws SmevExchangeException {
        Abonent abonent = abonent(abonentId);
        SmevClient client = new SmevClient(config.getSmevUrl());
        SmevClient.Message answer = client.getResponse(abonent.getKeyBox());
        if (answer == null) {
            return false;
        }
        // The answer is matched to a stored request by OriginalMessageId; find returns null when
        // that id is null.
        SmevMessage request = find(answer.originalMessageId);
        if (request != null) {
            // A rejection reason makes the request REJECTED, otherwise COMPLETED. Error text and
            // answer are overwritten even when the new value is null.
            request.setStatus(answer.rejection != null ? Status.REJECTED : Status.COMPLETED);
            request.setErrorText(answer.rejection);
            request.setAnswer(answer.content == null ? null : SmevClient.toXml(answer.content));
            request.setUpdated(new Date());
            answered.fire(request);
        } else if (Boolean.TRUE.equals(config.getTakeResponsesWithoutBaseRecord())) {
            LOGGER.warning("Ответ " + answer.messageId + " пропущен: нет отправленного запроса " + answer.originalMessageId);
        } else {
            throw new SmevExchangeException("Получен ответ " + answer.messageId + " на неизвестный запрос "
                    + answer.originalMessageId);
        }
        // The answer is acknowledged by its own MessageID, not the original request's.
        client.ack(abonent.getKeyBox(), answer.messageId);
        LOGGER.info("Получен ответ на запрос " + answer.originalMessageId + " абонента " + abonentId);
        return true;
    }

    /**
     * Принимает из СМЭВ очередной входящий запрос абоненту, сохраняет его и подтверждает. Запрос
     * с неизвестным пространством имен или без разобранного содержимого сохраняется как ошибочный.
     *
     * @return false, если запросов нет
     */
    public boolean receiveRequest(String abonentId) throws SmevExchangeException {
        Abonent abonent = abonent(abonentId);
        SmevClient client = new SmevClient(config.getSmevUrl());
        SmevClient.Message request = client.getRequest(abonent.getKeyBox());
        if (request == null) {
            return false;
        }
        // A request already stored under this MessageID is not stored again but is acknowledged
        // again, so a repeated delivery leaves one row.
        if (find(request.messageId) == null) {
            SmevMessage message = storeReceived(request.messageId, abonentId, request.content);
            // ReplyTo is kept on the row because sendReply addresses the reply with it.
            message.setReplyTo(request.replyTo);
        }
        client.ack(abonent.getKeyBox(), request.messageId);
        return true;
    }

    /**
     * Сохраняет запрос, принятый для абонента. Пространство имен содержимого должно быть среди
     * принимаемых, код запроса определяется по нему; иначе запрос сохраняется как ошибочный.
     */
    public SmevMessage storeReceived(String messageId, String abonentId, Element content) {
        String namespace = content == null ? null : content.getNamespaceURI();
        String requestCode = null;
        // Each configured request type is compared by its request namespace. If several match, the
        // last one in map iteration order wins; if none match, requestCode stays null.
        for (Map.Entry<String, RequestNamespaces> entry : config.getAvailableRequestsNamespaces().entrySet()) {
            if (entry.getValue().getRequest().equals(namespace)) {
                requestCode = entry.getKey();
            }
        }
        // Acceptance depends on a separate list, getAvailableNamespaces. So a request can get a
        // code and still be ERROR, or be RECEIVED without a code.
        boolean accepted = namespace != null && config.getAvailableNamespaces().contains(namespace);
        SmevMessage message = store(messageId, abonentId, requestCode, Direction.RECEIVED_REQUEST,
                accepted ? Status.RECEIVED : Status.ERROR, content);
        if (!accepted) {
            // Example: null content gives namespace null, status ERROR and the "not parsed" text.
            // Content in an unlisted namespace gives ERROR with a text naming that namespace.
            message.setErrorText(content == null ? "Содержимое запроса не разобрано"
                    : "Пространство имен " + namespace + " не поддерживается");
        }
        LOGGER.info("Принят запрос " + messageId + " для абонента " + abonentId + ": " + message.getStatus());
        return message;
    }

    public SmevMessage find(String messageId) {
        // A null id returns null without a query, since EntityManager.find rejects a null key.
        return messageId == null ? null : em.find(SmevMessage.class, messageId);
    }

    /**
     * Принятые запросы абонента данного типа, ожидающие ответа
     */
    public List<SmevMessage> listReceived(String abonentId, String requestCode) {
        // Oldest first, and only rows still RECEIVED, so replied or errored requests drop out.
        return em.createNamedQuery("SmevMessage.received", SmevMessage.class)
                .setParameter("abonent", abonentId)
                .setParameter("direction", Direction.RECEIVED_REQUEST)
                .setParameter("requestCode", requestCode)
                .setParameter("status", Status.RECEIVED)
                .getResultList();
    }

    /**
     * Заполняет список принятых запросов абонента данного типа, ожидающих ответа
     */
    public <T extends AbonentReceivedRequests> T listReceivedRequests(String abonentId, String requestCode, T response)
            throws SmevExchangeException {
        for (SmevMessage message : listReceived(abonentId, requestCode)) {
            ReceivedRequest request = new ReceivedRequest();
            request.setMessageID(message.getMessageId());
            try {
                // Stored content is parsed back into an element; a single unparseable row aborts
                // the whole listing.
                request.getAny().add(SmevClient.parse(message.getContent()));
            } catch (IOException ex) {
                throw new SmevExchangeException("Ошибка разбора запроса " + message.getMessageId(), ex);
            }
            response.getRequests().add(request);
        }
        return response;
    }

    /**
     * Отправляет ответ абонента на принятый запрос и заполняет результат: MessageID ответа и статус
     */
    public <T extends AbonentResponse> T reply(AbonentReply reply, T response) throws SmevExchangeException {
        // The whole AbonentReply object is marshalled as the reply content, and its MessageID
        // selects the received request.
        response.setMessageID(sendReply(reply.getMessageID(), reply));
        response.setStatus(Status.COMPLETED.name());
        return response;
    }

    /**
     * Входящие запросы абонента, принятые с ошибкой и еще не подтвержденные
     */
    public List<SmevMessage> listReceivedErrors(String abonentId) {
        return em.createNamedQuery("SmevMessage.errors", SmevMessage.class)
                .setParameter("abonent", abonentId)
                .setParameter("direction", Direction.RECEIVED_REQUEST)
                .setParameter("status", Status.ERROR)
                .getResultList();
    }

    /**
     * Заполняет ответ абоненту по отправленному запросу: статус, ответ ведомства или причина отказа
     */
    public <T extends AbonentResponse> T readAnswer(String messageId, T response) throws SmevExchangeException {
        SmevMessage message = find(messageId);
        response.setMessageID(messageId);
        if (message == null) {
            // An unknown id returns the error response built by CommonHandler with NO_DATA, and no
            // status is set.
            return CommonHandler.createErrorResponse(() -> response, AbonentResponse::setError,
                    ErrorCodeEnum.NO_DATA, "Сообщение с MessageID = " + messageId + " не найдено");
        }
        response.setStatus(message.getStatus().name());
        if (message.getAnswer() != null) {
            try {
                response.getAny().add(SmevClient.parse(message.getAnswer()));
            } catch (IOException ex) {
                throw new SmevExchangeException("Ошибка разбора ответа " + messageId, ex);
            }
        }
        // A rejected request gets both its status and a REJECTED error carrying the stored reason;
        // any stored answer has already been added above.
        if (message.getStatus() == Status.REJECTED) {
            CommonHandler.createErrorResponse(() -> response, AbonentResponse::setError,
                    ErrorCodeEnum.REJECTED, message.getErrorText());
        }
        return response;
    }

    private Abonent abonent(String abonentId) throws SmevExchangeException {
        // Existence is checked first, so an unknown abonent gives a SmevExchangeException instead
        // of whatever getAbonent returns.
        if (!config.abonentExists(abonentId)) {
            throw new SmevExchangeException("Абонент " + abonentId + " не найден в конфигурации");
        }
        return config.getAbonent(abonentId);
    }

    private SmevMessage store(String messageId, String abonentId, String requestCode, Direction direction,
            Status status, Element content) {
        SmevMessage message = new SmevMessage();
        message.setMessageId(messageId);
        message.setAbonent(abonentId);
        message.setRequestCode(requestCode);
        message.setDirection(direction);
        message.setStatus(status);
        // Content is kept as serialised XML text; readers parse it back with SmevClient.parse.
        message.setContent(content == null ? null : SmevClient.toXml(content));
        message.setCreated(new Date());
        // updated starts equal to created and shares the same Date object.
        message.setUpdated(message.getCreated());
        em.persist(message);
        return message;
    }

    /**
     * Объект JAXB в виде элемента DOM
     */
    private static Element toElement(Object content) throws SmevExchangeException {
        try {
            Document document = SmevClient.newDocument();
            // The JAXB context is built from the object's own class, so the object must be a class
            // JAXB can marshal as a root element. The marshalled root becomes the returned
            // document element.
            JAXBContext.newInstance(content.getClass()).createMarshaller().marshal(content, document);
            return document.getDocumentElement();
        } catch (JAXBException ex) {
            throw new SmevExchangeException("Ошибка формирования содержимого запроса: " + ex.getMessage(), ex);
        }
    }

    /**
     * Отправляет запрос абонента в СМЭВ и заполняет ответ: MessageID запроса и статус SENT
     */
    public <T extends AbonentResponse> T sendRequest(String requestCode, AbonentRequest request, T response)
            throws SmevExchangeException {
        // The AbonentRequest itself is the content and names the abonent. The status reported here
        // is SENT in either mode.
        response.setMessageID(sendRequest(request.getAbonent(), requestCode, request));
        response.setStatus(Status.SENT.name());
        return response;
    }

    /**
     * Заполняет список принятых запросов абонента данного типа, ожидающих ответа и принятых не
     * раньше since (null - все)
     */
    public <T extends AbonentReceivedRequests> T listReceivedRequests(String abonentId, String requestCode, Date since,
            T response) throws SmevExchangeException {
        listReceivedRequests(abonentId, requestCode, response);
        if (since != null) {
            // Filtering happens after the full list is built. A request created exactly at since
            // is kept; one created a millisecond earlier is removed.
            response.getRequests().removeIf(request -> find(request.getMessageID()).getCreated().before(since));
        }
        return response;
    }
}
