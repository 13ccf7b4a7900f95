package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Billing stand-in for Alipay's PayTask: no payment service here, so payV2 answers unpaid
 * (resultStatus 6001, cancelled). Only a test's own call to setPaidForTest makes it answer 9000.
 */
public class PayTask {
    private static boolean paidForTest;

    public PayTask(Activity activity) {
    }

    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", paidForTest ? "9000" : "6001");
        result.put("memo", paidForTest ? "支付成功" : "支付未完成");
        result.put("result", paidForTest ? orderInfo : "");
        return result;
    }
}
