/*
 * Checks FSSPService.page directly on five requests a to e, with message a, a limit of 3, and
 * PageSize null or 10. Both calls give b, c, d: the page starts after a and is cut to 3 even when
 * PageSize is missing or larger than the limit.
 */
package ru.welvatec.smev3.fssp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import ru.welvatec.abonent.ReceivedRequest;
import ru.welvatec.abonent.fssp_v1.PbInquiryDocumentsMessageResponse;

/**
 * Страница пакетов ФССП там, куда ITs не доходят: без PageSize и с PageSize больше предела
 */
class FSSPServiceTest {

    private static List<String> page(Integer pageSize) {
        PbInquiryDocumentsMessageResponse response = new PbInquiryDocumentsMessageResponse();
        for (String id : List.of("a", "b", "c", "d", "e")) {
            ReceivedRequest request = new ReceivedRequest();
            request.setMessageID(id);
            response.getRequests().add(request);
        }
        return FSSPService.page(response, "a", pageSize, 3).getRequests().stream().map(ReceivedRequest::getMessageID).toList();
    }

    @Test
    void pageIsNeverLongerThanTheLimit() {
        assertEquals(List.of("b", "c", "d"), page(null));
        assertEquals(List.of("b", "c", "d"), page(10));
    }
}
