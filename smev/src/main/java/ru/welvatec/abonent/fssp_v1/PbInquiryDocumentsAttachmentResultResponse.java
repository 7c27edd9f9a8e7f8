package ru.welvatec.abonent.fssp_v1;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.welvatec.abonent.service_v1.PbAttachmentResponse;

/**
 * Вложение пакета ФССП (Data, base64) или ошибка
 */
@XmlRootElement(name = "PbInquiryDocumentsAttachmentResultResponse")
public class PbInquiryDocumentsAttachmentResultResponse extends PbAttachmentResponse {
}
