/*
 * Immutable pair of request and answer namespaces for one request type, both fixed at
 * construction.
 */
package ru.welvatec.smev;

/**
 * Пространства имен запроса и ответа одного типа запроса
 */
public class RequestNamespaces {

    private final String request;

    private final String answer;

    public RequestNamespaces(String request, String answer) {
        this.request = request;
        this.answer = answer;
    }

    public String getRequest() {
        return request;
    }

    public String getAnswer() {
        return answer;
    }
}
