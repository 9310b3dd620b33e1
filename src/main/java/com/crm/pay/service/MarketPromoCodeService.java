/*
 * Declares two promo-code updates, one for use and one for status. Both report failure only by
 * throwing ServiceException.
 */
package com.crm.pay.service;

import com.crm.rely.backend.core.entity.market.promo.code.MarketPromoCodeUpdateStatusEntity;
import com.crm.rely.backend.core.entity.market.promo.code.MarketPromoCodeUpdateUseEntity;
import com.crm.rely.backend.core.pojo.table.MarketPromoCodeTable;
import com.crm.rely.backend.exception.ServiceException;

public interface MarketPromoCodeService {
    /**
     * Returns the MarketPromoCodeTable row, which lets the caller read the code's data after the
     * update; updateStatus returns nothing.
     */
    MarketPromoCodeTable updateUse(MarketPromoCodeUpdateUseEntity updateUseEntity) throws ServiceException;
    void updateStatus(MarketPromoCodeUpdateStatusEntity updateStatusEntity) throws ServiceException;
}
