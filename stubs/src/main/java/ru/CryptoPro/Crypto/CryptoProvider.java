// Заменитель класса ru.CryptoPro.Crypto.CryptoProvider из КриптоПро JCP. Настоящий класс установлен
// на сервере в рабочей среде, а здесь его взять негде.
package ru.CryptoPro.Crypto;

/** Пустой провайдер «Crypto» без служб: заменитель для сборки и локальных запусков. */
public class CryptoProvider extends java.security.Provider {

    public CryptoProvider() {
        super("Crypto", "1.0", "Заменитель провайдера КриптоПро Crypto (без алгоритмов)");
    }
}
