/*
 * Runs one mapped query that sums successful deposit amounts for a login on a platform relative to
 * a time. The @Param names bind each argument to its query placeholder.
 */
package com.crm.pay.dao.mapper;

import com.crm.rely.backend.core.pojo.view.FinanceDepositDateAmountView;

import java.util.Date;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface MtMapper {

    FinanceDepositDateAmountView getAmountSuccessByLoginAndTime(@Param("platform") String platform,
                                                                @Param("login") Long login,
                                                                @Param("time") Date time);
}
