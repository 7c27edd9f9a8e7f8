// Заменитель класса ru.CryptoPro.JCPxml.XmlInit из КриптоПро JCP. Настоящий класс
// установлен на сервере в рабочей среде, а здесь его взять негде.
package ru.CryptoPro.JCPxml;

/** Заменитель инициализации XML-подписи КриптоПро. */
public final class XmlInit {

    private XmlInit() {
    }

    /**
     * Ничего не регистрирует. Настоящий метод добавляет алгоритмы ГОСТ
     * в Apache Santuario; у заменителя таких алгоритмов нет.
     */
    public static void init() {
    }
}
