// Заменитель класса ru.CryptoPro.ssl.Provider из КриптоПро JCP. Настоящий класс установлен
// на сервере в рабочей среде, а здесь его взять негде.
package ru.CryptoPro.ssl;

/** Пустой провайдер «JTLS» без служб: заменитель для сборки и локальных запусков. */
public class Provider extends java.security.Provider {

    public Provider() {
        super("JTLS", "1.0", "Заменитель провайдера КриптоПро JTLS (без алгоритмов)");
    }
}
