/*
 * JPA entity holding one file attached to an SMEV message. It is linked by the message's MessageID
 * string rather than by a relation, and SmevAttachment.byMessage returns a message's attachments
 * in id order.
 */
package ru.welvatec.smev.exchange;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;
import jakarta.persistence.Lob;
import jakarta.persistence.NamedQuery;
import jakarta.persistence.Table;

/**
 * Вложение сообщения СМЭВ
 */
@Entity
@Table(name = "SMEV_ATTACHMENT")
@NamedQuery(name = "SmevAttachment.byMessage",
        query = "SELECT a FROM SmevAttachment a WHERE a.messageId = :messageId ORDER BY a.id")
public class SmevAttachment {

    @Id
    @GeneratedValue
    @Column(name = "ID")
    private Long id;

    /**
     * Same length as SMEV_MESSAGE.MESSAGE_ID, whose values this column holds.
     */
    @Column(name = "MESSAGE_ID", length = 64)
    private String messageId;

    @Column(name = "FILE_NAME", length = 1024)
    private String fileName;

    /**
     * The whole file content as a large object, held in memory as one byte array.
     */
    @Lob
    @Column(name = "DATA")
    private byte[] data;

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
