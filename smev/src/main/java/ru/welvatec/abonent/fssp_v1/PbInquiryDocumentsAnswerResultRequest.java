/*
 * Paging request for new FSSP receipts: the GUID of the last receipt seen and a page size, both
 * optional. It is also the base of PbInquiryDocumentsMessageRequest.
 */
package ru.welvatec.abonent.fssp_v1;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

/**
 * Запрос новых квитанций ФССП: страница после квитанции LastGUID, не больше PageSize
 */
@XmlRootElement(name = "PbInquiryDocumentsAnswerResultRequest")
@XmlAccessorType(XmlAccessType.FIELD)
public class PbInquiryDocumentsAnswerResultRequest {

    @XmlElement(name = "LastGUID")
    private String lastGUID;

    /**
     * Integer rather than int, so an absent PageSize reads as null, not 0.
     */
    @XmlElement(name = "PageSize")
    private Integer pageSize;

    public String getLastGUID() {
        return lastGUID;
    }

    public Integer getPageSize() {
        return pageSize;
    }
}
