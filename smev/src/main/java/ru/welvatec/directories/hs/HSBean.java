/*
 * Checks a payment recipient against the housing-services provider directory and lists providers
 * by INN. Both operations use the same findByInn query, ordered by id, through the "smev"
 * persistence context. The check never reads kpp.
 */
package ru.welvatec.directories.hs;

import jakarta.ejb.Stateless;
import jakarta.persistence.EntityManager;
import jakarta.persistence.PersistenceContext;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

import ru.welvatec.directories.Result;
import ru.welvatec.directories.hs.entity.HSProvider;

/**
 * Справочник поставщиков услуг ЖКХ: проверка поставщика платежа и списки по ИНН
 */
@Stateless
public class HSBean implements HSBeanLocal {

    @PersistenceContext(unitName = "smev")
    EntityManager em;

    @Override
    public Result checkHSProvider(String inn, String kpp, String bic, String acc) {
        List<HSProvider> providers = findByInn(inn);
        if (providers.isEmpty()) {
            return new Result(true, "Поставщик с ИНН " + inn + " не найден в справочнике");
        }
        // Bank details are compared only when every provider with this INN has both BIC and
        // account and the caller passed both. For example, if one of two providers lacks an
        // account, a match by INN alone is enough.
        boolean allHaveDetails = providers.stream()
                .allMatch(p -> StringUtils.isNoneEmpty(p.getBic(), p.getAccount()));
        if (!allHaveDetails || StringUtils.isAnyEmpty(bic, acc)) {
            return new Result(false, "Поставщик найден по ИНН");
        }
        // Neither side can be null or empty here, because both earlier checks have already ruled
        // that out.
        if (providers.stream().anyMatch(p -> p.getBic().equals(bic) && p.getAccount().equals(acc))) {
            return new Result(false, "Поставщик найден по ИНН и банковским реквизитам");
        }
        return new Result(true, "Банковские реквизиты не совпадают с реквизитами поставщиков с ИНН " + inn);
    }

    @Override
    public ProviderListResult listProviderByInn(String inn, String kpp) {
        ProviderListResult result = new ProviderListResult();
        // A null kpp keeps every provider with the INN; otherwise only providers whose KPP matches
        // exactly are kept, in id order.
        findByInn(inn).stream().filter(p -> kpp == null || kpp.equals(p.getKpp())).forEach(result.getProviders()::add);
        return result;
    }

    private List<HSProvider> findByInn(String inn) {
        return em.createNamedQuery("HSProvider.findByInn", HSProvider.class).setParameter("inn", inn).getResultList();
    }
}
