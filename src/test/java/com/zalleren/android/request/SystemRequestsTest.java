/*
 * Runs the session-id and currency-list requests through RequestUtil with the setup ShopServerTest
 * gives, waiting on an Answer for each result. The first test checks that a fetched sid is stored
 * under pref_sid and that a later call then returns true with no callback; the second fetches a
 * session first, then checks the parsed Currency list and the symbol AppConfigUtil gives for USD.
 */
package com.zalleren.android.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalleren.android.ShopServerTest;
import com.zalleren.android.model.Currency;
import com.zalleren.android.util.AppConfigUtil;
import com.zalleren.android.util.AppUtil;
import com.zalleren.android.util.FileUtil;

import java.util.List;

import org.junit.Test;

public class SystemRequestsTest extends ShopServerTest {

    @Test
    public void sessionIdIsFetchedOnceAndKept() {
        Answer answer = new Answer();
        // false here, with true once the sid is stored, shows a request was sent; its result
        // arrives later on answer, hence await.
        assertFalse(RequestUtil.getSessionId(AppUtil.getAppContext(), answer));
        answer.await();
        assertTrue(answer.success);
        assertEquals(RequestType.TYPE_SYS_SID_GET, answer.type);
        String sid = (String) answer.value;
        assertFalse(sid.isEmpty());
        assertEquals(sid, FileUtil.loadString("pref_sid"));
        assertTrue(RequestUtil.getSessionId(AppUtil.getAppContext(), null));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void currencyListIsParsedIntoModels() {
        Answer sid = new Answer();
        // The session comes first because request URLs carry the stored sid.
        RequestUtil.getSessionId(AppUtil.getAppContext(), sid);
        sid.await();
        Answer answer = new Answer();
        RequestUtil.getCurrencyList(answer);
        answer.await();
        assertTrue(answer.success);
        List<Currency> currencies = (List<Currency>) answer.value;
        assertFalse(currencies.isEmpty());
        Currency usd = null;
        for (Currency c : currencies) {
            assertFalse("excluded codes stay out", c.currency_code.equals("CNY"));
            if (c.currency_code.equals("USD")) {
                usd = c;
            }
        }
        assertEquals("$", usd.currency_symbol);
        assertEquals("$", AppConfigUtil.getInstance().getSymbold("USD"));
    }
}
