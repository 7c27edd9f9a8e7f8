package ru.welvatec.directories.hs;

import jakarta.ejb.Local;

import ru.welvatec.directories.Result;

/**
 * Справочник поставщиков услуг ЖКХ
 */
@Local
public interface HSBeanLocal {

    /**
     * Проверка поставщика платежа по справочнику. Решает ИНН; если у всех поставщиков с этим ИНН
     * есть банковские реквизиты (БИК и счет) и они переданы, они тоже должны совпасть.
     *
     * @return результат с ошибкой, если поставщик не найден
     */
    Result checkHSProvider(String inn, String kpp, String bic, String acc);

    /**
     * Поставщики с данным ИНН (и КПП, если он задан)
     */
    ProviderListResult listProviderByInn(String inn, String kpp);
}
