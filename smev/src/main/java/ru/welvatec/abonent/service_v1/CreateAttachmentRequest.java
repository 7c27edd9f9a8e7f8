package ru.welvatec.abonent.service_v1;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

/**
 * Запрос на добавление вложения: файл FilePath сохраняется под именем UUID для сообщения MessageId
 */
@XmlRootElement(name = "CreateAttachmentRequest")
public class CreateAttachmentRequest {

    @XmlElement(name = "UUID", required = true)
    private String uuid;

    @XmlElement(name = "MessageId", required = true)
    private String messageId;

    /**
     * Заменить вложение с тем же именем
     */
    @XmlElement(name = "EditExisted")
    private boolean editExisted;

    @XmlElement(name = "FilePath", required = true)
    private String filePath;

    public String getUuid() {
        return uuid;
    }

    public String getMessageId() {
        return messageId;
    }

    public boolean isEditExisted() {
        return editExisted;
    }

    public String getFilePath() {
        return filePath;
    }
}
