package com.crm.rely.backend.util;

import com.crm.rely.backend.core.constant.Constants;

public class TranslateUtil {
    /**
     * Message key naming a withdrawal's state. A status of 3 is a cancel unless the manager step
     * failed (approve copies that failure into status).
     */
    public static String statusToName(Integer status, Integer callbackStatus, Integer withdrawStatus) {
        if (Constants.APPLY_STATUS.equals(status)) {
            return "withdraw_status_apply";
        }
        if (Constants.REJECTED_STATUS.equals(status)) {
            return "withdraw_status_rejected";
        }
        if (Constants.MANAGER_FAIL_STATUS.equals(withdrawStatus) || Constants.CALLBACE_FAIL_STATUS.equals(callbackStatus)) {
            return "withdraw_status_failed";
        }
        if (Constants.CANCEL_STATUS.equals(status)) {
            return "withdraw_status_cancel";
        }
        return Constants.MANAGER_COMPLETED_STATUS.equals(withdrawStatus) && Constants.CALLBACE_SUCCESS_STATUS.equals(callbackStatus)
                ? "withdraw_status_completed" : "withdraw_status_processing";
    }
}
