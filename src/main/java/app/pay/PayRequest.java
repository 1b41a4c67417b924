/*
 * Immutable AutoValue record of one payment request: order and product ids, the PayConfig used, a
 * result code and an optional error message.
 */
package app.pay;

import androidx.annotation.Nullable;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class PayRequest {
    // 支付结果状态
    public enum PayResultCode {
        OK,
        BAD_CONFIG
    }

    public abstract String getOrderId();

    public abstract String getProductId();

    public abstract PayConfig getConfig();

    public abstract PayResultCode getStatus();

    @Nullable
    public abstract String getErrorMessage();


    @AutoValue.Builder
    public abstract static class PayRequestBuilder {
        public abstract PayRequestBuilder setOrderId(String orderId);

        public abstract PayRequestBuilder setProductId(String productId);

        public abstract PayRequestBuilder setConfig(PayConfig config);

        public abstract PayRequestBuilder setStatus(PayResultCode status);

        public abstract PayRequestBuilder setErrorMessage(String message);

        public abstract PayRequest build();
    }

    public static PayRequestBuilder create() {
        // Nothing is preset here, so build() throws unless order id, product id, config and status
        // are all set; only the error message may stay null.
        return new AutoValue_PayRequest.Builder();
    }
}
