// Заменитель класса ru.CryptoPro.JCP.JCP из КриптоПро JCP. Настоящий класс установлен
// на сервере в рабочей среде, а здесь его взять негде.
package ru.CryptoPro.JCP;

/** Пустой провайдер «JCP» без служб: заменитель для сборки и локальных запусков. */
public class JCP extends java.security.Provider {

    public JCP() {
        super("JCP", "1.0", "Заменитель провайдера КриптоПро JCP (без алгоритмов)");
    }
}
