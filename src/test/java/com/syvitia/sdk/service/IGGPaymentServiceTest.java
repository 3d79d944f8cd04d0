/*
 * Tests of the pay center calls of IGGPaymentService and IGGMycardOrderInfoService for a guest
 * account that Accounts sets up. Each listener appends one string to answers, and next waits for
 * the following entry, so the assertions read the answers in the order the calls were made.
 */
package com.syvitia.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.drarizo.tank.Wait;
import com.syvitia.sdk.account.Accounts;
import com.syvitia.sdk.payment.bean.IGGGameItem;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The pay center calls of IGGPaymentService and its MyCard adapter, for a guest logged in.
 */
@RunWith(RobolectricTestRunner.class)
public class IGGPaymentServiceTest {
    private final IGGPaymentService service = new IGGPaymentService();
    /**
     * May be written by listener callbacks while the test polls its size; a CopyOnWriteArrayList
     * tolerates adds and reads at once.
     */
    private final List<String> answers = new CopyOnWriteArrayList<>();
    private String iggId;

    @Before
    public void start() throws Exception {
        Accounts.start();
        iggId = Accounts.guest().getIGGId();
    }

    /** The next answer. */
    private String next() throws InterruptedException {
        // Counts the answers already taken: with two in the list, this waits for the third and
        // returns index 2, so each call consumes exactly one answer.
        int next = answers.size() + 1;
        Wait.until(() -> answers.size() == next);
        return answers.get(next - 1);
    }

    private static String ids(List<IGGGameItem> items) {
        StringBuilder ids = new StringBuilder();
        for (IGGGameItem item : items) {
            ids.append(item.getId()).append(' ');
        }
        // Ids are joined with a trailing space that trim drops: items 1001 and 1002 give "1001
        // 1002", and an empty list gives "".
        return ids.toString().trim();
    }

    @Test
    public void itemListsComeByPlatformAndMyCardGetsAnOrderSerialForItsItem() throws Exception {
        service.loadItemsList(iggId, "amazonmobile", (exception, items) -> answers.add(exception.getCode() + " " + ids(items)));
        assertEquals("0 1001 1002", next());
        service.loadItemsList(iggId, "unknown", (exception, items) -> answers.add(exception.getCode() + " " + items));
        // An unknown platform answers code 1 and a null list, which the string concatenation
        // prints as "null".
        assertEquals("1 null", next());

        // A fresh MyCard service hands out an order serial without loading items first.
        new IGGMycardOrderInfoService().getOrderNumber("MyCard", iggId, 1001, 1, answers::add);
        assertTrue(next().startsWith("MyCard-"));
        IGGMycardOrderInfoService myCard = new IGGMycardOrderInfoService();
        myCard.loadItems(iggId, "mycard", (exception, items) -> answers.add(exception.getCode() + " " + ids(items)));
        assertEquals("0 1001 1002", next());
        myCard.getOrderNumber("MyCard", iggId, 1001, 1, answers::add);
        assertTrue(next().startsWith("MyCard-"));
        myCard.getOrderNumber("MyCard", "", 1001, 1, answers::add);
        // An empty IGG id gets an empty serial rather than an error.
        assertEquals("", next());
    }

    @Test
    public void orderSerialsAndWeChatAndAlipayOrders() throws Exception {
        service.getBlueOrdersSerialNumber(iggId, 1001, 1, "USD", "c7", "3", (exception, serial) -> answers.add(serial));
        assertTrue(next().startsWith("BlueMobile-"));
        service.getBlueOrdersSerialNumber("", 1001, 1, "USD", "c7", "3", (exception, serial) -> answers.add(exception.getCode() + " " + serial));
        // An empty IGG id still gives code 0, but a null serial.
        assertEquals("0 null", next());

        service.getWeChatOrder(iggId, "1001", "100 Gems", "0.99", "2", "{}", (exception, success, data) -> answers.add(success + " " + data));
        String order = next();
        assertTrue(order.startsWith("true "));
        // substring(5) drops "true ", and the total fee is price times count: 0.99 × 2 = 1.98.
        assertEquals("1.98", new JSONObject(order.substring(5)).getString("totalFee"));
        service.getWeChatOrder(iggId, "1001", "100 Gems", "free", "2", "{}", (exception, success, data) -> answers.add(exception.getCode() + " " + success));
        // A price that is not a number fails with code 1 and success false.
        assertEquals("1 false", next());

        service.getAlipayOrder(iggId, "1001", "100 Gems", "0.99", "2", "subject=100 Gems", "{}",
                (exception, orderNo, sign, notifyUrl) -> answers.add(orderNo + " " + sign + " " + notifyUrl));
        // Order number, sign and notify URL are joined with spaces here, which relies on none of
        // them containing a space.
        String[] alipay = next().split(" ");
        assertTrue(alipay[0].startsWith("alipay-"));
        // the SHA-256 sign in Base64 ends with one "=", which reaches the listener URL-encoded
        assertTrue(alipay[1].endsWith("%3D"));
        assertTrue(alipay[2].endsWith("/pay/alipay/notify.php"));
    }
}
