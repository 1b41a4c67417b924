/*
 * Names every command by the exact string it answers to. fromName turns a received string into its
 * constant and falls back to Unknown, so callers can switch on the result without handling null.
 */
package app.jsbridge;

public enum BridgeCommand {
    Unknown(""),
    SetTitle("com.novelit.setTitle"),
    SaveToken("com.novelit.saveToken"),
    GetToken("com.novelit.getToken"),
    InterceptBack("com.novelit.interceptBack"),
    HyperLink("com.novelit.hyperLink"),
    Finish("com.novelit.finish"),
    QueryNetworkStatus("com.novelit.networkReachability"),
    PickContact("com.novelit.pickContact"),
    Pay("com.novelit.pay"),
    Copy("com.novelit.copy"),
    ServerTime("com.novelit.serverTime"),
    ShareParty("com.novelit.shareParty"),
    SetRightNavigationButton("com.novelit.setRightNavigationButton"),
    ImmersiveHint("com.novelit.immersiveHint"),
    GetLanguageSettings("com.novelit.getLanguageSettings"),
    WebViewRequest("com.novelit.webViewRequest"),
    displayBackButton("com.novelit.displayBackButton"),
    googlePay("com.novelit.googlePay"),
    wxInstalled("com.novelit.isWeChatInstalled"),
    setCookie("com.novelit.setCookie"),
    getCookie("com.novelit.getCookie"),
    payType("com.novelit.payType"),
    payFinish("com.novelit.payFinsh"),
    Share("com.novelit.share"),
    PickImage("com.novelit.pickImage"),
    BuyVip("com.novelit.vippay"),
    userInformation("com.novelit.userInformation"),
    switchTimeoutChecking("com.novelit.switchTimeoutChecking"),
    changeTitleBarColor("com.novelit.changeTitleBarColor"),
    huaweiPay("com.novelit.huaweiPay"),
    GetDeviceInformation("com.novelit.getDeviceInformation"),
    GetTempToken("com.novelit.getTempToken"),
    GetChannel("com.novelit.getChannel"),
    GetPackageName("com.novelit.getPackageName"),
    StartTimeStamp("com.novelit.startTimeStamp"),
    ImageSafetyVerify("com.novelit.imageSafetyVerify"),
    EnableTitlebar("com.novelit.enableTitlebar"),
    StatusBarHeight("com.novelit.statusBarHeight"),
    PickFile("com.novelit.pickFile"),
    Upload("com.novelit.upload"),
    CancelUpload("com.novelit.cancelUpload"),
    PrepareImageShare("com.novelit.prepareImageShare"),
    WebLog("com.novelit.webLog"),
    GetWebLogId("com.novelit.getWebLogId"),
    ServerError("com.novelit.serverError"),
    Tips("com.novelit.tips"),
    Alert("com.novelit.alert"),
    Photo("com.novelit.photo"),
    GetPaymentVendors("com.novelit.getPaymentVendors"),
    CloseAllWebView("com.novelit.closeallweb"),
    ForceFullScreen("com.novelit.forceFullScreen"),
    PullScrollEnable("com.novelit.isPullScrollEnable"),
    ButtonShow("com.novelit.buttonShow"),
    // the pay page's calls its handler (WebPayPresenter.JsPayBridge) answers
    QueryProductDetails("com.novelit.queryProductDetails"),
    PayResult("com.novelit.payResult"),
    PayCancel("com.novelit.payCancel");

    /**
     * The matching key for fromName, distinct from the constant's own name(); Unknown holds the
     * empty string, so no real command can resolve to it.
     */
    public final String command;

    BridgeCommand(String command) {
        this.command = command;
    }

    /**
     * Compares the given string against each constant's command in declaration order with
     * case-sensitive equals and returns the first hit. For example, "com.novelit.copy" gives Copy,
     * while "Copy" or "COM.NOVELIT.COPY" gives Unknown.
     */
    public static BridgeCommand fromName(String name) {
        BridgeCommand result = Unknown;
        // A null or empty name is answered at once with Unknown, so the loop never calls equals on
        // null.
        if (name == null || name.length() <= 0) {
            return result;
        }
        BridgeCommand[] commands = values();
        int count = commands.length;

        for (int i = 0; i < count; ++i) {
            BridgeCommand command = commands[i];
            if (command != null && name.equals(command.command)) {
                return command;
            }
        }

        // Reached when no constant matches, so any unrecognised string also maps to Unknown rather
        // than null.
        return result;
    }
}
