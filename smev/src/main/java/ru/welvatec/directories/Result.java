/*
 * Directory check result: an Error element that holds IsError and Message. Result(boolean, String)
 * fills the nested object directly. The no-argument form, which JAXB needs, leaves IsError false
 * and Message null.
 */
package ru.welvatec.directories;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Результат проверки по справочнику: признак ошибки (запись не найдена) и пояснение
 */
@XmlRootElement(name = "Result")
@XmlAccessorType(XmlAccessType.FIELD)
public class Result {

    /**
     * Created at declaration so the two-argument constructor can write into it without a null
     * check.
     */
    @XmlElement(name = "Error", required = true)
    private Error error = new Error();

    public Result() {
    }

    public Result(boolean error, String message) {
        this.error.error = error;
        this.error.message = message;
    }

    public Error getError() {
        return error;
    }

    /**
     * Признак ошибки и пояснение
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "ResultError")
    public static class Error {

        @XmlElement(name = "IsError")
        private boolean error;

        @XmlElement(name = "Message")
        private String message;

        public boolean isError() {
            return error;
        }
    }
}
