/*
 * Covers buying a course end to end: the order confirmation dialog on an interactive course's
 * detail screen, the pay screen and its wallets, and the pay result screen with its two ways back.
 * It also covers the order list with its three tabs, and the order detail with its countdown, pay,
 * cancel, expiry and refunds. Each test starts from the main page that Screens.start returns for
 * an account, and follows the app by turning the queued intent into its screen with next. Order
 * state is read back from OrderRoutes for user "1", and the routes also mark payments and audit
 * refunds. After each test, PayTask's test answer and the DRM server are reset.
 */
package com.bokecc.szmainmodule;

import static com.bokecc.szmainmodule.Screens.app;
import static com.bokecc.szmainmodule.Screens.click;
import static com.bokecc.szmainmodule.Screens.next;
import static com.bokecc.szmainmodule.Screens.text;
import static com.bokecc.szmainmodule.Screens.waitFor;
import static com.bokecc.szmainmodule.Screens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.bokecc.AppCore;
import com.bokecc.stubs.BackendStub;
import com.bokecc.stubs.OrderRoutes;
import com.bokecc.szaccountmodule.UserLoginActivity;
import com.bokecc.szaccountmodule.UserProtocolActivity;
import com.bokecc.szmainmodule.activity.CloudClassDetailActivity;
import com.bokecc.szmainmodule.activity.SZMainPageActivity;
import com.bokecc.szmainmodule.activity.UserOrderActivity;
import com.bokecc.szmainmodule.activity.UserOrderDetailActivity;
import com.bokecc.szmainmodule.activity.UserOrderPayActivity;
import com.bokecc.szmainmodule.activity.UserOrderRefundActivity;
import com.bokecc.szmainmodule.activity.UserPayResultActivity;
import com.bokecc.szmainmodule.classlist.OrderListFragment;
import com.bokecc.szmainmodule.classlist.PaidOrderFragment;
import com.bokecc.szmainmodule.classlist.PendingOrderFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Buying a course, paying, the order list, the order detail and refunds, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OrderScreensTest {

    /**
     * Set by each test from Screens.start; openOrders and the course-centre check read it.
     */
    private SZMainPageActivity main;

    @After
    public void tearDown() {
        // Puts back the unpaid answer, so a test that switched PayTask to paid cannot affect the
        // next one.
        PayTask.answerPaidForTest(false);
        AppCore.getInstance().stopDrmServer();
    }

    /**
     * Finds an order by id in user "1"'s list. get() throws when the order is absent, so a missing
     * order fails the test.
     */
    private static OrderRoutes.Order order(String id) throws Exception {
        return OrderRoutes.get().orders("1").stream().filter(o -> o.id.equals(id)).findFirst().get();
    }

    /** The interactive course c-104 (399.00): its detail screen, Buy, the confirm dialog; returns the dialog's view. */
    private View confirmDialog(CloudClassDetailActivity detail) throws Exception {
        // Waits for the loaded price before tapping buy. The dialog is found by the course id as
        // its tag, the same way the live course's confirmation is.
        waitFor(() -> text(detail, R.id.current_price).contains("399"));
        click(detail.findViewById(R.id.tv_to_sign));
        DialogFragment dialog = (DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("c-104");
        return dialog.getView();
    }

    /** Returns the pay screen the confirmed order opens. */
    private UserOrderPayActivity orderAndOpenPayScreen() throws Exception {
        // Builds the detail screen straight from an intent for c-104, rather than reaching it
        // through the home tab.
        CloudClassDetailActivity detail = Robolectric.buildActivity(CloudClassDetailActivity.class,
                new Intent(app, CloudClassDetailActivity.class).putExtra("courseId", "c-104")).setup().get();
        View dialog = confirmDialog(detail);
        // Ticking the agreement enables submit, which starts out disabled, as the next test
        // asserts.
        dialog.findViewById(R.id.has_read).performClick();
        View submit = dialog.findViewById(R.id.tv_submit_order_info);
        assertTrue(submit.performClick());
        assertFalse(submit.isEnabled()); // no second order while one is sent
        // peekNextStartedActivity leaves the intent queued, so next can still take it.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return next(UserOrderPayActivity.class);
    }

    /**
     * The screen-size qualifiers give the layout a real size, which the pay test needs to assert
     * non-zero heights.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void confirmCreatesOrderAndOpensPayScreen() throws Exception {
        main = Screens.start("13800000001", "abc123456");
        CloudClassDetailActivity detail = Robolectric.buildActivity(CloudClassDetailActivity.class,
                new Intent(app, CloudClassDetailActivity.class).putExtra("courseId", "c-104")).setup().get();
        View dialog = confirmDialog(detail);
        // The dialog shows the amount with two decimals, while the pay screen shows 399.0. Each
        // screen's format is asserted as it stands.
        assertEquals("订单金额：¥399.00", ((TextView) dialog.findViewById(R.id.order_price)).getText().toString());
        click(dialog.findViewById(R.id.service_agreement));
        // The agreement link opens the protocol screen with type extra 2.
        assertEquals(2, next(UserProtocolActivity.class).getIntent().getIntExtra("type", 0));
        assertFalse(dialog.findViewById(R.id.tv_submit_order_info).isEnabled());
        dialog.findViewById(R.id.has_read).performClick();
        click(dialog.findViewById(R.id.tv_submit_order_info));
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        UserOrderPayActivity pay = next(UserOrderPayActivity.class);
        String orderId = pay.getIntent().getStringExtra("orderId");
        OrderRoutes.Order created = order(orderId);
        assertEquals("c-104", created.productId);
        // A new order has status 0. Elsewhere in this class, cancelling sets status 2 and expiry
        // sets status 3.
        assertEquals(0, created.status);
        assertEquals(399.0, created.actualAmount, 0);
        assertEquals("订单金额：399.0", text(pay, R.id.tv_actual_amount));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void payUnpaidThenPaidShowsResultAndOpensCourse() throws Exception {
        main = Screens.start("13800000001", "abc123456");
        UserOrderPayActivity pay = orderAndOpenPayScreen();
        String orderId = pay.getIntent().getStringExtra("orderId");
        assertEquals(View.VISIBLE, pay.findViewById(R.id.wx_pay_layer).getVisibility());
        assertEquals(View.VISIBLE, pay.findViewById(R.id.ali_pay_layer).getVisibility());
        // These heights are non-zero only because the configured screen size lets the layout run.
        assertTrue(pay.findViewById(R.id.ali_pay_layer).getHeight() > 0 && pay.findViewById(R.id.pay_button).getHeight() > 0);
        // The pay button stays disabled until a wallet is checked.
        assertFalse(pay.findViewById(R.id.pay_button).isEnabled());
        pay.findViewById(R.id.check_wx_pay).performClick();
        click(pay.findViewById(R.id.pay_button));
        assertEquals("微信支付暂不可用！", ShadowToast.getTextOfLatestToast());
        pay.findViewById(R.id.check_ali_pay).performClick();
        // Checking Alipay unchecks WeChat, so only one wallet is chosen at a time.
        assertFalse(((android.widget.CheckBox) pay.findViewById(R.id.check_wx_pay)).isChecked());
        click(pay.findViewById(R.id.pay_button));
        // With PayTask's default unpaid answer, the app shows a cancel toast, stays on the pay
        // screen and leaves the order at status 0.
        waitFor(() -> "用户取消支付".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pay.isFinishing());
        assertEquals(0, order(orderId).status);

        // the payment goes through: the wallet says paid, then the backend has the payment (test-only calls)
        PayTask.answerPaidForTest(true);
        click(pay.findViewById(R.id.pay_button));
        waitFor(pay::isFinishing);
        // The order is marked paid after the pay screen closes and before next builds the result
        // screen, so the result screen's query sees it as paid.
        OrderRoutes.get().markPaid(orderId);
        UserPayResultActivity result = next(UserPayResultActivity.class);
        waitFor(() -> result.findViewById(R.id.pay_right_layer).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, result.findViewById(R.id.pay_failed_layer).getVisibility());
        click(result.findViewById(R.id.to_study));
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(SZMainPageActivity.class.getName(), back.getComponent().getClassName());
        // to_study queues an intent for the main page. Once Screens.deliver hands it over, the
        // main page queues the course detail for c-104.
        Screens.deliver(back);
        Intent course = shadowOf(app).getNextStartedActivity();
        assertEquals(CloudClassDetailActivity.class.getName(), course.getComponent().getClassName());
        assertEquals("c-104", course.getStringExtra("courseId"));
        // the other button leads to the course centre
        UserPayResultActivity again = Robolectric.buildActivity(UserPayResultActivity.class, result.getIntent()).setup().get();
        waitFor(() -> again.findViewById(R.id.pay_right_layer).getVisibility() == View.VISIBLE);
        click(again.findViewById(R.id.to_choose_course));
        Screens.deliver(shadowOf(app).getNextStartedActivity());
        assertTrue(main.findViewById(R.id.select_class).isSelected());
    }

    @Test
    public void resultScreenOfUnpaidOrderShowsFailure() throws Exception {
        main = Screens.start("13800000001", "abc123456");
        UserPayResultActivity result = Robolectric.buildActivity(UserPayResultActivity.class, new Intent(app, UserPayResultActivity.class)
                .putExtra("orderId", "1003").putExtra("paySettingId", "pay-1001-ali")).setup().get();
        waitFor(() -> result.findViewById(R.id.pay_failed_layer).getVisibility() == View.VISIBLE);
        click(result.findViewById(R.id.re_pay));
        assertTrue(result.isFinishing());
    }

    /**
     * Compares exact classes rather than using instanceof: the pending and paid tab types are
     * subclasses of OrderListFragment, so instanceof would match the all-orders tab too. Returns
     * null while a tab's fragment has not been created.
     */
    private static <T extends OrderListFragment> RecyclerView list(UserOrderActivity orders, Class<T> type) {
        for (Fragment f : orders.getSupportFragmentManager().getFragments()) {
            if (f.getClass() == type) {
                return f.getView().findViewById(R.id.rv_order_list);
            }
        }
        return null;
    }

    private static View row(RecyclerView list, String title) {
        // Measures and lays the list out at 1080 by 4000 px, so rows are bound and withText can
        // reach them before the list has been shown.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return withText(list, title);
    }

    private UserOrderActivity openOrders() throws Exception {
        click(main.findViewById(R.id.user_self));
        click(main.findViewById(R.id.rl_order));
        UserOrderActivity orders = next(UserOrderActivity.class);
        // Waits for the all-orders tab to list at least one order.
        waitFor(() -> list(orders, OrderListFragment.class).getAdapter().getItemCount() > 0);
        return orders;
    }

    @Test
    public void threeTabsListTheUsersOrders() throws Exception {
        main = Screens.start("13800000001", "abc123456");
        UserOrderActivity orders = openOrders();
        // User "1" has 4 orders in all, of which the pending tab lists 1 and the paid tab 2.
        assertEquals(4, list(orders, OrderListFragment.class).getAdapter().getItemCount());
        waitFor(() -> list(orders, PendingOrderFragment.class).getAdapter().getItemCount() == 1);
        // The paid tab's fragment is created only after its title is tapped, so the wait first
        // checks that it is not null.
        click(withText(orders.getWindow().getDecorView(), "已支付"));
        waitFor(() -> list(orders, PaidOrderFragment.class) != null && list(orders, PaidOrderFragment.class).getAdapter().getItemCount() == 2);
        assertTrue(row(list(orders, PendingOrderFragment.class), "高中数学专题·函数的表示") != null);
    }

    @Test
    public void pendingOrderCountsDownPaysAndCancels() throws Exception {
        main = Screens.start("13800000001", "abc123456");
        UserOrderActivity orders = openOrders();
        // row returns the title's text view, so the clickable row is its parent.
        View title = row(list(orders, OrderListFragment.class), "高中数学专题·函数的表示");
        click((View) title.getParent());
        UserOrderDetailActivity detail = next(UserOrderDetailActivity.class);
        // The countdown starts with "剩余2…". Waiting for the text to change proves that it ticks.
        waitFor(() -> text(detail, R.id.pay_status).startsWith("等待付款（剩余2"));
        String shown = text(detail, R.id.pay_status);
        waitFor(() -> !shown.equals(text(detail, R.id.pay_status)));
        click(detail.findViewById(R.id.btn_do_pay));
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        // The detail's pay button opens the pay screen for the pending order 1003.
        assertEquals("1003", next(UserOrderPayActivity.class).getIntent().getStringExtra("orderId"));

        click(detail.findViewById(R.id.btn_do_cancel));
        // Cancelling sets the server's status to 2. After the detail closes and the orders screen
        // comes back, the pending tab's list is empty.
        waitFor(() -> "已取消".equals(text(detail, R.id.pay_status)));
        assertEquals(2, order("1003").status);
        detail.finish();
        Screens.comeBack(orders);
        waitFor(() -> list(orders, PendingOrderFragment.class).getAdapter().getItemCount() == 0);
    }

    @Test
    public void refundRequestThenRefundedSheet() throws Exception {
        main = Screens.start("13800000001", "abc123456");
        // Order 1002 is paid and has no refund yet.
        UserOrderDetailActivity detail = Robolectric.buildActivity(UserOrderDetailActivity.class,
                new Intent(app, UserOrderDetailActivity.class).putExtra("id", "1002")).setup().get();
        waitFor(() -> "已支付".equals(text(detail, R.id.pay_status)));
        click(detail.findViewById(R.id.btn_request_refund));
        // The refund screen is started for a result; the test builds it from that intent and later
        // feeds its result code back.
        ShadowActivity.IntentForResult forRefund = shadowOf(detail).getNextStartedActivityForResult();
        UserOrderRefundActivity refund = Robolectric.buildActivity(UserOrderRefundActivity.class, forRefund.intent).setup().get();
        click(refund.findViewById(R.id.submit_refund));
        // An empty reason is refused with a toast, and refundStatus stays 0.
        assertEquals("请输入退款理由", ShadowToast.getTextOfLatestToast());
        assertEquals(0, order("1002").refundStatus);
        ((TextView) refund.findViewById(R.id.reason_editor)).setText("时间冲突，无法上课");
        click(refund.findViewById(R.id.submit_refund));
        waitFor(refund::isFinishing);
        assertEquals(1, order("1002").refundStatus);
        // Passing the refund screen's result code back makes the detail show the refund as under
        // review.
        shadowOf(detail).receiveResult(forRefund.intent, shadowOf(refund).getResultCode(), null);
        waitFor(() -> "（退款审核中）".equals(text(detail, R.id.refund_status)));

        // the school refunds it (test-only call); the detail's refund label opens the sheet
        OrderRoutes.get().auditRefund("1002", true, "已线下退款");
        // A new detail screen is built because the first one still shows the old refund state. Its
        // controller is kept so the screen can be recreated later.
        ActivityController<UserOrderDetailActivity> againScreen = Robolectric.buildActivity(UserOrderDetailActivity.class, detail.getIntent()).setup();
        UserOrderDetailActivity again = againScreen.get();
        waitFor(() -> "（已退款）".equals(text(again, R.id.refund_status)));
        click(again.findViewById(R.id.refund_status));
        // The refund sheet is a dialog fragment tagged with the order id.
        DialogFragment sheet = (DialogFragment) again.getSupportFragmentManager().findFragmentByTag("1002");
        waitFor(() -> ((TextView) sheet.getView().findViewById(R.id.refund_desc)).getText().toString().contains("已线下退款"));
        assertTrue(((TextView) sheet.getView().findViewById(R.id.refund_result)).getText().toString().contains("线下"));

        // the screen made again (a rotation) shows the same refund in the sheet it restores
        againScreen.recreate();
        // The restored sheet is found again by its tag in the recreated activity's fragment
        // manager.
        DialogFragment restored = (DialogFragment) againScreen.get().getSupportFragmentManager().findFragmentByTag("1002");
        waitFor(() -> ((TextView) restored.getView().findViewById(R.id.refund_desc)).getText().toString().contains("已线下退款"));

        // the sheet closed before the server refuses an expired login: the login screen still opens
        restored.dismiss();
        UserOrderDetailActivity third = Robolectric.buildActivity(UserOrderDetailActivity.class, detail.getIntent()).setup().get();
        waitFor(() -> "（已退款）".equals(text(third, R.id.refund_status)));
        BackendStub.get().tokens().clear();
        // Drains the queued intents, so that the peek below sees only the login intent.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // started screens already checked
        }
        third.findViewById(R.id.refund_status).performClick();
        // Runs the pending transaction so the sheet exists before it is dismissed; the login
        // screen must still open after the sheet is gone.
        third.getSupportFragmentManager().executePendingTransactions();
        ((DialogFragment) third.getSupportFragmentManager().findFragmentByTag("1002")).dismiss();
        third.getSupportFragmentManager().executePendingTransactions();
        // The refused request for the refund sheet starts the login screen even though no sheet is
        // showing.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(UserLoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void orderPastItsDeadlineCannotBePaid() throws Exception {
        main = Screens.start("13800000001", "abc123456");
        UserOrderDetailActivity detail = Robolectric.buildActivity(UserOrderDetailActivity.class,
                new Intent(app, UserOrderDetailActivity.class).putExtra("id", "1003")).setup().get();
        waitFor(() -> text(detail, R.id.pay_status).startsWith("等待付款"));
        // half an hour passes on the server while the screen is open
        order("1003").createTime -= 30 * 60000L;
        // With the creation time moved back half an hour, the server refuses to pay the order.
        click(detail.findViewById(R.id.btn_do_pay));
        waitFor(() -> "订单已失效".equals(ShadowToast.getTextOfLatestToast()));
        // No pay screen is queued, and the order's status becomes 3.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(3, order("1003").status);
    }

    @Test
    public void expiredLoginOpensLoginScreen() throws Exception {
        main = Screens.start("13800000001", "abc123456");
        // The session is dropped before the order list is opened, so the list's first request is
        // refused.
        com.bokecc.stubs.BackendStub.get().tokens().clear();
        click(main.findViewById(R.id.user_self));
        click(main.findViewById(R.id.rl_order));
        // Consumes the orders screen's intent, so the next queued intent is the login screen.
        next(UserOrderActivity.class);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        next(com.bokecc.szaccountmodule.UserLoginActivity.class);
    }
}
