/*
 * Runs the promo code lifecycle. A customer first claims a pending code, which computes and stores
 * the give amount and moves the code to processing. A later status update then either completes
 * the code, creating a deposit-give record for the stored user and amount, or returns it to
 * pending with the user cleared. Both public methods run in transactions that roll back on any
 * exception, and a successful status change also updates the login's closed functions from the
 * code.
 */
package com.crm.pay.service.impl;

import com.crm.pay.dao.repository.MarketPromoCodeRepository;
import com.crm.pay.service.CustomLoginService;
import com.crm.pay.service.FinanceDepositGiveService;
import com.crm.pay.service.FinanceRateService;
import com.crm.pay.service.MarketPromoCodeService;
import com.crm.rely.backend.core.constant.Constants;
import com.crm.rely.backend.core.constant.FinanceGiveEnum;
import com.crm.rely.backend.core.entity.finance.deposit.give.FinanceDepositGiveAddEntity;
import com.crm.rely.backend.core.entity.market.promo.code.MarketPromoCodeUpdateStatusEntity;
import com.crm.rely.backend.core.entity.market.promo.code.MarketPromoCodeUpdateUseEntity;
import com.crm.rely.backend.core.pojo.table.MarketPromoCodeTable;
import com.crm.rely.backend.exception.ServiceException;
import com.google.common.base.Strings;

import java.math.BigDecimal;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class MarketPromoCodeServiceImpl implements MarketPromoCodeService {

    private static final Logger log = LoggerFactory.getLogger(MarketPromoCodeServiceImpl.class);

    @Autowired
    private MarketPromoCodeRepository marketPromoCodeRepository;

    @Autowired
    private FinanceDepositGiveService financeDepositGiveService;

    @Autowired
    private FinanceRateService financeRateService;
    @Autowired
    private CustomLoginService customLoginService;

    /**
     * Checks run in order: the code must exist, be pending, match the request email when its
     * bind-email flag is 1, and not be past its expire time. A code with no expire time never
     * expires. Only then are the converted amount, the claiming user and the processing status
     * stored, and the saved row returned.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public MarketPromoCodeTable updateUse(MarketPromoCodeUpdateUseEntity entity) throws ServiceException {
        // 查询推广码
        MarketPromoCodeTable marketPromoCodeTable = marketPromoCodeRepository.findFirstByPromoCode(entity.getPromoCode());
        if (marketPromoCodeTable == null) {
            throw ServiceException.exception("market_promo_code_not_exist");
        }
        if (!Constants.MARKET_PROMO_CODE_PENDING_STATUS.equals(marketPromoCodeTable.getStatus())) {
            throw ServiceException.exception("market_promo_code_use");
        }
        // An email mismatch on a bound code reports the same error as a missing code.
        if (marketPromoCodeTable.getBindEmail() != null
                && marketPromoCodeTable.getBindEmail().equals(1)
                && (Strings.isNullOrEmpty(marketPromoCodeTable.getEmail())
                || !marketPromoCodeTable.getEmail().equals(entity.getEmail()))) {
            throw ServiceException.exception("market_promo_code_not_exist");
        }
        if (marketPromoCodeTable.getExpireTime() != null
                && System.currentTimeMillis() > marketPromoCodeTable.getExpireTime().getTime()) {
            throw ServiceException.exception("market_promo_code_expired");
        }
        BigDecimal amount = getAmount(entity, marketPromoCodeTable);
        marketPromoCodeTable.setAmount(amount);
        marketPromoCodeTable.setUseCustomId(entity.getUseCustomId());
        marketPromoCodeTable.setStatus(Constants.MARKET_PROMO_CODE_PROCESSING_STATUS);
        marketPromoCodeTable.setUseCustomName(entity.getUseCustomName());
        marketPromoCodeTable.setUseCId(entity.getUseCId());
        marketPromoCodeTable.setUseLogin(entity.getUseLogin());
        marketPromoCodeRepository.save(marketPromoCodeTable);
        return marketPromoCodeTable;
    }

    /**
     * Completing a code needs all three user ids in the request and a code currently in
     * processing. The row's use fields, as validDate leaves them, are compared with the request.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void updateStatus(MarketPromoCodeUpdateStatusEntity entity) throws ServiceException {
        // 只允许更新为已完成或待处理状态
        if (!Constants.MARKET_PROMO_CODE_COMPLETED_STATUS.equals(entity.getStatus())
                && !Constants.MARKET_PROMO_CODE_PENDING_STATUS.equals(entity.getStatus())) {
            throw ServiceException.exception("system_error");
        }
        // 双条件判断，是否进行下一步操作。 已完成状态，必须传入用户信息，其他状态可以不必传入用户信息
        if ((entity.getUseCId() != null && entity.getUseCustomId() != null && entity.getUseLogin() != null)
                || !Constants.MARKET_PROMO_CODE_COMPLETED_STATUS.equals(entity.getStatus())) {
            MarketPromoCodeTable marketPromoCodeTable = marketPromoCodeRepository.findFirstByPromoCode(entity.getPromoCode());
            if (marketPromoCodeTable == null) {
                throw ServiceException.exception("system_error");
            }
            if (Constants.MARKET_PROMO_CODE_COMPLETED_STATUS.equals(entity.getStatus())
                    && !Constants.MARKET_PROMO_CODE_PROCESSING_STATUS.equals(marketPromoCodeTable.getStatus())) {
                throw ServiceException.exception("system_error");
            }
            validDate(entity, marketPromoCodeTable);
            // For completed requests the row keeps the claimant that updateUse stored, so a request
            // for another user logs a mismatch and returns without saving. For pending requests the
            // fields were just cleared, so a pending request carrying any user id does the same.
            if (!Objects.equals(marketPromoCodeTable.getUseCId(), entity.getUseCId())
                    || !Objects.equals(marketPromoCodeTable.getUseCustomId(), entity.getUseCustomId())
                    || !Objects.equals(marketPromoCodeTable.getUseLogin(), entity.getUseLogin())) {
                log.error("优惠码实际使用人不匹配");
                return;
            }
            // The give record is added before the status is saved, so a failure while adding it
            // rolls back the whole update.
            if (Constants.MARKET_PROMO_CODE_COMPLETED_STATUS.equals(entity.getStatus())) {
                addDepositGiveEntity(marketPromoCodeTable);
            }
            marketPromoCodeTable.setStatus(entity.getStatus());
            marketPromoCodeTable.setModifyIp(entity.getModifyIp());
            marketPromoCodeTable.setModifyTime(entity.getModifyTime());
            marketPromoCodeTable.setModifyUser(entity.getModifyUser());
            marketPromoCodeRepository.save(marketPromoCodeTable);
            // For a pending request this point is reached only when the request's user fields,
            // login included, are all null.
            customLoginService.updateCloseFunctions(entity.getUseLogin(), marketPromoCodeTable.getCloseFunctions());
        } else {
            throw ServiceException.exception("system_error");
        }
    }

    /**
     * Promo type 1 gives a percentage of the request amount, capped by a positive top limit; any
     * other type, null included, gives the fixed amount. For example, amount 500 at proportion 10
     * gives 50, and a top limit of 30 lowers it to 30. A top limit of zero or less means no cap.
     */
    private BigDecimal getAmount(MarketPromoCodeUpdateUseEntity entity, MarketPromoCodeTable marketPromoCodeTable) throws ServiceException {
        BigDecimal amount;
        if (marketPromoCodeTable.getPromoType() != null && marketPromoCodeTable.getPromoType().equals(1)) {
            // 按比例
            amount = entity.getAmount().multiply(marketPromoCodeTable.getAmountProportion()).divide(new BigDecimal(100));
            // 判断是否超过上限
            if (marketPromoCodeTable.getAmountToplimit() != null
                    && marketPromoCodeTable.getAmountToplimit().compareTo(BigDecimal.ZERO) > 0
                    && amount.compareTo(marketPromoCodeTable.getAmountToplimit()) > 0) {
                amount = marketPromoCodeTable.getAmountToplimit();
            }
        } else {
            amount = marketPromoCodeTable.getAmountFixed();
        }
        // The zero floor is applied before currency conversion from the request currency to the
        // code's give currency, so a negative fixed amount still yields zero.
        if (BigDecimal.ZERO.compareTo(amount) > 0) {
            amount = BigDecimal.ZERO;
        }
        // 获取汇率并转换
        amount = financeRateService.getRateAmount(entity.getCurrency(), marketPromoCodeTable.getGiveCurrency(), 0, amount);
        return amount;
    }

    /**
     * Rejects codes already completed, then clears the row's use fields for a pending target. A
     * completed target whose row lacks any stored user id raises system_error instead.
     */
    private void validDate (MarketPromoCodeUpdateStatusEntity entity, MarketPromoCodeTable marketPromoCodeTable) throws ServiceException {
        if (Constants.MARKET_PROMO_CODE_COMPLETED_STATUS.equals(marketPromoCodeTable.getStatus())) {
            throw ServiceException.exception("market_promo_code_use");
        }
        if ((marketPromoCodeTable.getUseCId() != null
                && marketPromoCodeTable.getUseCustomId() != null
                && marketPromoCodeTable.getUseLogin() != null)
                || !Constants.MARKET_PROMO_CODE_COMPLETED_STATUS.equals(entity.getStatus())) {
            if (Constants.MARKET_PROMO_CODE_PENDING_STATUS.equals(entity.getStatus())) {
                marketPromoCodeTable.setUseLogin(null);
                marketPromoCodeTable.setUseCId(null);
                marketPromoCodeTable.setUseCustomId(null);
            }
        } else {
            throw ServiceException.exception("system_error");
        }
    }

    /**
     * Builds a promo-code deposit give from what updateUse stored: the claiming user and login,
     * the converted amount and the give currency, with the promo code itself as the give content.
     */
    private void addDepositGiveEntity(MarketPromoCodeTable marketPromoCodeTable) throws ServiceException {
        FinanceDepositGiveAddEntity entity = new FinanceDepositGiveAddEntity();
        entity.setGiveSource(FinanceGiveEnum.PROMO_CODE);
        entity.setCustomId(marketPromoCodeTable.getUseCustomId());
        entity.setLogin(marketPromoCodeTable.getUseLogin());
        entity.setType(marketPromoCodeTable.getGiveType());
        entity.setAmount(marketPromoCodeTable.getAmount());
        entity.setGiveContent(marketPromoCodeTable.getPromoCode());
        entity.setCurrency(marketPromoCodeTable.getGiveCurrency());
        financeDepositGiveService.add(entity);
    }
}
