package com.crm.pay.dao.mapper;

import com.crm.rely.backend.core.pojo.view.RiskCreditRuleView;

import java.math.BigDecimal;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

/**
 * @title: RiskCreditRuleMapper
 * @description: RiskCreditRuleMapper
 */
@Repository
public interface RiskCreditRuleMapper {

    /**
     * 获取抵用金规则
     * @param platform 交易平台
     * @param login 交易账号
     * @param amount 金额
     * @return 抵用金规则
     */
    RiskCreditRuleView getCreditRuleView(@Param("platform") String platform, @Param("login") Long login, @Param("amount") BigDecimal amount);
}
