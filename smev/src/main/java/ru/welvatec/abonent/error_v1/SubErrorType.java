/*
 * Error detail shared by abonent responses: a code from ErrorCodeEnum and an optional text. The
 * package is qualified, so ErrorCode and Description are written in the error.v1.0 namespace, in
 * the order propOrder fixes.
 */
package ru.welvatec.abonent.error_v1;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Ошибка: код и описание
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SubErrorType", propOrder = {"errorCode", "description"})
public class SubErrorType {

    // Written as the enum constant name, for example NO_DATA.
    @XmlElement(name = "ErrorCode", required = true)
    private ErrorCodeEnum errorCode;

    @XmlElement(name = "Description")
    private String description;

    public ErrorCodeEnum getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(ErrorCodeEnum errorCode) {
        this.errorCode = errorCode;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
