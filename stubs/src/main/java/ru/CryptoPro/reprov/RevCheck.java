// Заменитель класса ru.CryptoPro.reprov.RevCheck из КриптоПро JCP. Настоящий класс установлен
// на сервере в рабочей среде, а здесь его взять негде.
package ru.CryptoPro.reprov;

/** Пустой провайдер «RevCheck» без служб: заменитель для сборки и локальных запусков. */
public class RevCheck extends java.security.Provider {

    public RevCheck() {
        super("RevCheck", "1.0", "Заменитель провайдера КриптоПро RevCheck (без алгоритмов)");
    }
}
