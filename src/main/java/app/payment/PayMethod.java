package app.payment;

/**
 * This class lists possible payment methods available in this app.
 */
public enum PayMethod {
    AliPay("alipay"),
    WXPay("weixin"),
    GOOGLE("google"),
    MY_CARD("mycard"),
    Huawei("huawei"),
          /** Credit card */
    CreditCard("creditcard"),
    //payermax 支付开始
    payermax_barcode("payermax_barcode"),
    payermax_e_wallet("payermax_e_wallet"),
    payermax_e_bank("payermax_e_bank")
    //payermax 支付结束
    ;

    /** Code as used in this apps. Mostly short names */
    public final String code;

    /**
     * Builds a new array on each call, so callers may change it freely; it lists the same order as
     * the declarations.
     */
    public static PayMethod[] getAllMethods() {
        return new PayMethod[] {
            AliPay,
            WXPay,
            GOOGLE,
            MY_CARD,
            Huawei,
            CreditCard,
                payermax_barcode,
                payermax_e_wallet,
                payermax_e_bank
        };
    }

    PayMethod(String code) {
        this.code = code;
    }

    /**
     * Matching is exact and case-sensitive; an unknown or null code returns null, so callers must
     * check for it.
     */
    public static PayMethod fromCode(String code) {
        for(PayMethod method : values()) {
            if(method.code.equals(code))
                return method;
        }
        return null;
    }
}
