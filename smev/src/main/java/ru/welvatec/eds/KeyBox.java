package ru.welvatec.eds;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.Collections;

/**
 * Закрытый ключ и сертификат ЭЦП абонента
 */
public class KeyBox {

    /**
     * Криптопровайдер, хранилище которого используется (может быть null)
     */
    private final Provider provider;

    private PrivateKey privateKey;

    private X509Certificate certificate;

    private KeyBox(Provider provider) {
        this.provider = provider;
    }

    /**
     * Загружает ключ и сертификат.
     * <p>
     * Если задан тип хранилища, загружается хранилище этого типа криптопровайдера (без провайдера -
     * системное), а container - имя (алиас) ключа в нем. Если тип не задан, container - путь к файлу
     * хранилища ключей, из которого берется запись с закрытым ключом.
     *
     * @param keyStoreType тип хранилища или null
     * @param container алиас ключа или путь к файлу хранилища
     * @param password  пароль (может быть null)
     */
    public void initKeysFromStore(String keyStoreType, String container, char[] password) throws KeyBoxException {
        try {
            KeyStore store;
            String alias = container;
            if (keyStoreType != null) {
                store = provider == null ? KeyStore.getInstance(keyStoreType) : KeyStore.getInstance(keyStoreType, provider);
                store.load(null, password);
            } else {
                store = KeyStore.getInstance(new File(container), password);
                alias = null;
                for (String name : Collections.list(store.aliases())) {
                    if (store.isKeyEntry(name)) {
                        alias = name;
                        break;
                    }
                }
                if (alias == null) {
                    throw new KeyBoxException("В хранилище " + container + " нет закрытого ключа");
                }
            }
            Key key = store.getKey(alias, password);
            if (!(key instanceof PrivateKey)) {
                throw new KeyBoxException("Закрытый ключ " + alias + " не найден");
            }
            privateKey = (PrivateKey) key;
            certificate = (X509Certificate) store.getCertificate(alias);
            if (certificate == null) {
                throw new KeyBoxException("Сертификат ключа " + alias + " не найден");
            }
        } catch (GeneralSecurityException | IOException | IllegalArgumentException ex) {
            throw new KeyBoxException("Ошибка загрузки ключа из контейнера " + container, ex);
        }
    }

    public PrivateKey getPrivateKey() {
        return privateKey;
    }

    public X509Certificate getCertificate() {
        return certificate;
    }

    @Override
    public String toString() {
        return certificate == null ? "ключ не загружен" : certificate.getSubjectX500Principal().getName();
    }

    /**
     * Создание контейнеров ключей и поиск криптопровайдеров
     */
    public static class Factory {

        private Factory() {
        }

        /**
         * Провайдер, зарегистрированный под этим именем, или null
         */
        public static Provider providerByName(String name) {
            return Security.getProvider(name);
        }

        /**
         * Экземпляр провайдера указанного класса
         */
        public static Provider providerByClassName(String className) throws KeyBoxException {
            try {
                return (Provider) Class.forName(className).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException | ClassCastException ex) {
                throw new KeyBoxException("Не удалось создать криптопровайдер " + className, ex);
            }
        }

        public static KeyBox newInstance(Provider provider) {
            return new KeyBox(provider);
        }
    }
}
