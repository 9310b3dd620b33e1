/*
 * Fetches one remit configuration row chosen by pay type, country and amount. The single-object
 * return means the query must match at most one row.
 */
package com.crm.pay.dao.mapper;

import com.crm.rely.backend.core.pojo.table.SysRemitFastConfigTable;

import java.math.BigDecimal;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface SysRemitFastConfigMapper {

    SysRemitFastConfigTable get(@Param("payType") String payType, @Param("country") String country, @Param("amount") BigDecimal amount);
}
