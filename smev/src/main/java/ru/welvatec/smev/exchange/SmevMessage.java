/*
 * JPA entity for one SMEV message row. It covers requests the abonent sends, requests received for
 * the abonent and the abonent's replies, told apart by direction. The message id is the primary
 * key and the link between rows: a reply's refMessageId holds the id of the received request it
 * answers. status tracks the row's progress and is set by SmevMessageService and the emulator. The
 * two named queries select received requests still waiting for a reply and errored ones not yet
 * acknowledged.
 */
package ru.welvatec.smev.exchange;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.Id;
import jakarta.persistence.Lob;
import jakarta.persistence.NamedQueries;
import jakarta.persistence.NamedQuery;
import jakarta.persistence.Table;
import jakarta.persistence.Temporal;
import jakarta.persistence.TemporalType;

import java.util.Date;

/**
 * Сообщение СМЭВ: отправленный запрос, принятый запрос или ответ на принятый запрос
 */
@Entity
@Table(name = "SMEV_MESSAGE")
@NamedQueries({
    // Both queries compare with =, so a null parameter such as a missing requestCode matches no
    // row. Results come oldest first by created.
    @NamedQuery(name = "SmevMessage.received",
            query = "SELECT m FROM SmevMessage m WHERE m.abonent = :abonent AND m.direction = :direction"
                    + " AND m.requestCode = :requestCode AND m.status = :status ORDER BY m.created"),
    @NamedQuery(name = "SmevMessage.errors",
            query = "SELECT m FROM SmevMessage m WHERE m.abonent = :abonent AND m.direction = :direction"
                    + " AND m.status = :status AND m.errorAcknowledged = false ORDER BY m.created")})
public class SmevMessage {

    /**
     * Направление сообщения
     */
    public enum Direction {
        /** Запрос, отправленный абонентом в СМЭВ */
        SENT_REQUEST,
        /** Запрос, принятый из СМЭВ для абонента */
        RECEIVED_REQUEST,
        /** Ответ абонента на принятый запрос */
        REPLY
    }

    /**
     * Статус сообщения
     */
    public enum Status {
        /** Запрос отправлен, ответа еще нет */
        SENT,
        /** Получен ответ / ответ отправлен */
        COMPLETED,
        /** Запрос отклонен ведомством */
        REJECTED,
        /** Запрос принят из СМЭВ и ждет ответа абонента */
        RECEIVED,
        /** Ошибка обработки */
        ERROR
    }

    // A UUID string when the id is generated by SmevMessageService; for received requests it is
    // the MessageID that SMEV assigned.
    @Id
    @Column(name = "MESSAGE_ID", length = 64)
    private String messageId;

    @Column(name = "ABONENT", length = 128)
    private String abonent;

    // The code under which the request type is configured; null for a received request whose
    // namespace matched no configured request.
    @Column(name = "REQUEST_CODE", length = 128)
    private String requestCode;

    // Stored by constant name, so renaming a constant changes what is written and stops older rows
    // from loading.
    @Enumerated(EnumType.STRING)
    @Column(name = "DIRECTION", length = 32)
    private Direction direction;

    // SENT, COMPLETED and REJECTED belong to sent requests. RECEIVED and ERROR belong to received
    // ones, which become COMPLETED once replied to. A REPLY row is stored as COMPLETED.
    @Enumerated(EnumType.STRING)
    @Column(name = "STATUS", length = 32)
    private Status status;

    /**
     * Содержимое сообщения (XML)
     */
    @Lob
    @Column(name = "CONTENT")
    private String content;

    /**
     * Ответ ведомства (XML)
     */
    @Lob
    @Column(name = "ANSWER")
    private String answer;

    /**
     * Сообщение, на которое отвечает данное
     */
    @Column(name = "REF_MESSAGE_ID", length = 64)
    private String refMessageId;

    /**
     * Адрес ответа на принятый запрос (ReplyTo СМЭВ)
     */
    @Column(name = "REPLY_TO", length = 1024)
    private String replyTo;

    // The rejection reason from SMEV or the emulator, or the reason a received request was stored
    // as ERROR; up to 4000 characters.
    @Column(name = "ERROR_TEXT", length = 4000)
    private String errorText;

    /**
     * Ошибка подтверждена абонентом
     */
    @Column(name = "ERROR_ACKNOWLEDGED")
    private boolean errorAcknowledged;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "CREATED")
    private Date created;

    // Set together with created on insert and refreshed on each status change.
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "UPDATED")
    private Date updated;

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getAbonent() {
        return abonent;
    }

    public void setAbonent(String abonent) {
        this.abonent = abonent;
    }

    public String getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(String requestCode) {
        this.requestCode = requestCode;
    }

    public Direction getDirection() {
        return direction;
    }

    public void setDirection(Direction direction) {
        this.direction = direction;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getRefMessageId() {
        return refMessageId;
    }

    public void setRefMessageId(String refMessageId) {
        this.refMessageId = refMessageId;
    }

    public String getReplyTo() {
        return replyTo;
    }

    public void setReplyTo(String replyTo) {
        this.replyTo = replyTo;
    }

    public String getErrorText() {
        return errorText;
    }

    public void setErrorText(String errorText) {
        this.errorText = errorText;
    }

    public boolean isErrorAcknowledged() {
        return errorAcknowledged;
    }

    public void setErrorAcknowledged(boolean errorAcknowledged) {
        this.errorAcknowledged = errorAcknowledged;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public Date getUpdated() {
        return updated;
    }

    public void setUpdated(Date updated) {
        this.updated = updated;
    }
}
