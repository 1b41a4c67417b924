/*
 * Extends the web delegate for payment pages. It adds a pay dialog opened with an order id, title
 * and description, a PayMethod callback, and getters for the current order's pay, VIP, refund and
 * MeldeLorInfo data.
 */
package app.web;

import app.payment.PayMethod;

import com.pelnoren.audiobook.app.pay.RefundWebEntity;
import com.pelnoren.audiobook.model.MeldeLorInfo;
import com.pelnoren.audiobook.model.PayInfo;
import com.pelnoren.audiobook.model.VipOption;

public interface PaymentWebHost extends WebViewDelegate {

    void showPayDialog(boolean isVip, boolean isSdkOrder, String orderId, String title, String desc);

    void setPayCallback(PayMethod payMethod);

    PayInfo getPayInfo();

    String getPayChannel();

    String getOrderId();

    VipOption getVipOption();

    MeldeLorInfo getMeldeLor();

    RefundWebEntity getRefundEntity();
}
