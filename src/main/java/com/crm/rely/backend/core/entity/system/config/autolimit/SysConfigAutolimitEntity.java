/*
 * Holds autolimitVaild, an excludeCodes string, a java.sql.Time span from startTime to endTime,
 * and two BigDecimal amounts.
 */
package com.crm.rely.backend.core.entity.system.config.autolimit;

import lombok.Data;

import java.math.BigDecimal;
import java.sql.Time;

@Data
public class SysConfigAutolimitEntity {
    private Integer autolimitVaild;
    private String excludeCodes;
    private Time startTime;
    private Time endTime;
    private BigDecimal withinIntervalAmount;
    private BigDecimal outRangeAmount;
}
