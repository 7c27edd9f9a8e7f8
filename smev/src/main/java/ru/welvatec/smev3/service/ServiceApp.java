/*
 * Service operations over stored exchange data: saving and reading attachments in the smev
 * persistence unit, checking XML signatures, storing a file as a received request for a
 * subscriber, acknowledging errored received requests and reporting a message's status.
 * createAttachment and getAttachment both find attachments through attachments, which runs the
 * named query SmevAttachment.byMessage and then filters by file name in memory. Received messages
 * are stored, found and listed through SmevMessageService. The namespace check in createRecord
 * depends on the namespaces Config accepts.
 */
package ru.welvatec.smev3.service;

import jakarta.ejb.EJB;
import jakarta.ejb.Stateless;
import jakarta.persistence.EntityManager;
import jakarta.persistence.PersistenceContext;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.w3c.dom.Element;

import ru.welvatec.abonent.error_v1.ErrorCodeEnum;
import ru.welvatec.abonent.service_v1.AcknowledgeProcessedErrorMessageRequest;
import ru.welvatec.abonent.service_v1.AcknowledgeProcessedErrorMessageResponse;
import ru.welvatec.abonent.service_v1.CreateAttachmentRequest;
import ru.welvatec.abonent.service_v1.CreateAttachmentResponse;
import ru.welvatec.abonent.service_v1.PbAttachmentResponse;
import ru.welvatec.abonent.service_v1.PbErrorReceivedMessagesResponse;
import ru.welvatec.abonent.service_v1.PbSmevReceivedRequestMessage;
import ru.welvatec.abonent.service_v1.PbStatusMessageResponse;
import ru.welvatec.smev.Config;
import ru.welvatec.smev.exceptions.SmevExchangeException;
import ru.welvatec.smev.exchange.SmevAttachment;
import ru.welvatec.smev.exchange.SmevClient;
import ru.welvatec.smev.exchange.SmevMessage;
import ru.welvatec.smev.exchange.SmevMessageService;
import ru.welvatec.smev3.CommonHandler;

/**
 * Служебные операции: вложения, проверка подписи, тестовые входящие запросы, ошибочные
 * входящие сообщения, статус сообщения
 */
@Stateless
public class ServiceApp {

    @PersistenceContext(unitName = "smev")
    private EntityManager em;

    @EJB
    private SmevMessageService messageService;

    @EJB
    private Config config;

    /**
     * Сохраняет файл FilePath вложением UUID сообщения MessageId; при EditExisted заменяет
     * вложение с тем же именем
     */
    public CreateAttachmentResponse createAttachment(CreateAttachmentRequest request) throws IOException {
        SmevAttachment attachment = new SmevAttachment();
        attachment.setMessageId(request.getMessageId());
        // The request's UUID becomes the attachment's file name, so the replace step below and
        // getAttachment match on it.
        attachment.setFileName(request.getUuid());
        // The whole file is read into memory first, so an unreadable path ends the call with
        // IOException before anything is removed or persisted.
        attachment.setData(Files.readAllBytes(Paths.get(request.getFilePath())));
        if (request.isEditExisted()) {
            // Replacing removes every attachment of the message with that name, duplicates
            // included, before the new one is persisted. Without EditExisted a second attachment
            // of the same name is added, and getAttachment by that name then finds two.
            attachments(request.getMessageId(), request.getUuid()).forEach(em::remove);
        }
        em.persist(attachment);
        return new CreateAttachmentResponse();
    }

    public CreateAttachmentResponse createErrorResponse(String description) {
        // The code is INTERNAL_ERROR whatever the description says.
        return CommonHandler.createErrorResponse(CreateAttachmentResponse::new, CreateAttachmentResponse::setError,
                ErrorCodeEnum.INTERNAL_ERROR, description);
    }

    /**
     * Вложение сообщения с этим именем; без имени - единственное вложение сообщения
     */
    public PbAttachmentResponse getAttachment(String messageId, String fileName) {
        List<SmevAttachment> found = attachments(messageId, fileName);
        // Exactly one match is required. For example, a message with attachments a and b, asked
        // without a name, gives 2 and the "Найдено вложений: 2" text; no match gives the not-found
        // text; both use NO_DATA.
        if (found.size() != 1) {
            return CommonHandler.createErrorResponse(PbAttachmentResponse::new, PbAttachmentResponse::setError,
                    ErrorCodeEnum.NO_DATA, found.isEmpty() ? "Вложение не найдено"
                            : "Найдено вложений: " + found.size() + ", укажите имя файла");
        }
        PbAttachmentResponse response = new PbAttachmentResponse();
        response.setData(found.get(0).getData());
        return response;
    }

    private List<SmevAttachment> attachments(String messageId, String fileName) {
        List<SmevAttachment> result = new ArrayList<>();
        for (SmevAttachment attachment : em.createNamedQuery("SmevAttachment.byMessage", SmevAttachment.class)
                .setParameter("messageId", messageId).getResultList()) {
            // A null fileName keeps every attachment of the message; otherwise the name must match
            // exactly, case included.
            if (fileName == null || fileName.equals(attachment.getFileName())) {
                result.add(attachment);
            }
        }
        return result;
    }

    /**
     * Проверка подписей XML-файла
     */
    public boolean checkSign(String filePath) {
        try {
            // Only a failure to read the file becomes false here; anything unchecked raised by
            // parse or verify propagates to the caller.
            return SmevClient.verify(SmevClient.parse(Files.readAllBytes(Paths.get(filePath))));
        } catch (IOException ex) {
            return false;
        }
    }

    /**
     * Сохраняет XML файла как запрос, принятый для абонента. Пространство имен содержимого
     * должно быть среди принимаемых; при checkSignature подписи файла должны пройти проверку.
     *
     * @return MessageID нового сообщения
     */
    public String createRecord(String filePath, boolean checkSignature, String abonent)
            throws IOException, SmevExchangeException {
        Element content = SmevClient.parse(Files.readAllBytes(Paths.get(filePath)));
        // The root element's namespace is checked before the signature, so a file in an
        // unsupported namespace is rejected without verifying it.
        if (!config.getAvailableNamespaces().contains(content.getNamespaceURI())) {
            throw new SmevExchangeException("Пространство имен " + content.getNamespaceURI() + " не поддерживается");
        }
        if (checkSignature && !SmevClient.verify(content)) {
            throw new SmevExchangeException("Подпись файла " + filePath + " не прошла проверку");
        }
        // A random UUID becomes the new MessageID, and the content is stored under it for the
        // given subscriber.
        String messageId = UUID.randomUUID().toString();
        messageService.storeReceived(messageId, abonent, content);
        return messageId;
    }

    /**
     * Отмечает ошибочные входящие сообщения обработанными; все MessageId должны быть ошибочными
     * входящими сообщениями
     */
    public AcknowledgeProcessedErrorMessageResponse acknowledgeProcessedErrorReceivedMessage(
            AcknowledgeProcessedErrorMessageRequest request) throws SmevExchangeException {
        List<SmevMessage> messages = new ArrayList<>();
        // Every id is validated before any flag is set, so a single missing, non-received-request
        // or non-error message rejects the whole batch and this method marks none of them.
        for (String messageId : request.getMessageId()) {
            SmevMessage message = messageService.find(messageId);
            if (message == null || message.getDirection() != SmevMessage.Direction.RECEIVED_REQUEST
                    || message.getStatus() != SmevMessage.Status.ERROR) {
                throw new SmevExchangeException("Ошибочное входящее сообщение с MessageId = " + messageId + " не найдено");
            }
            messages.add(message);
        }
        messages.forEach(message -> message.setErrorAcknowledged(true));
        return new AcknowledgeProcessedErrorMessageResponse();
    }

    public PbErrorReceivedMessagesResponse obtainErrorReceivedMessages(String abonent) {
        PbErrorReceivedMessagesResponse response = new PbErrorReceivedMessagesResponse();
        // Each errored received message of the subscriber becomes one entry holding its id,
        // request code and error text.
        for (SmevMessage message : messageService.listReceivedErrors(abonent)) {
            response.getMessages().add(new PbSmevReceivedRequestMessage(message.getMessageId(),
                    message.getRequestCode(), message.getErrorText()));
        }
        return response;
    }

    /**
     * Статус сообщения или null, если сообщения нет
     */
    public PbStatusMessageResponse obtainMessageStatus(String messageId) {
        SmevMessage message = messageService.find(messageId);
        if (message == null) {
            // An unknown MessageId is signalled by returning null rather than an error response.
            return null;
        }
        PbStatusMessageResponse response = new PbStatusMessageResponse();
        // The status is reported as the name of its enum constant.
        response.setStatus(message.getStatus().name());
        response.setSmevErrorDesc(message.getErrorText());
        return response;
    }
}
