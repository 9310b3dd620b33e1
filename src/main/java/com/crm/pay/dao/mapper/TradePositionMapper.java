/*
 * Returns a position view for one login and platform. @Mapper and @Component together let MyBatis
 * and Spring register and inject it.
 */
package com.crm.pay.dao.mapper;

import com.crm.rely.backend.core.pojo.view.TradePositionView;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Component;

@Mapper
@Component
public interface TradePositionMapper {

    TradePositionView getPositionByLoginAndPlatform(@Param("login") Long login, @Param("platform") String platform);
}
