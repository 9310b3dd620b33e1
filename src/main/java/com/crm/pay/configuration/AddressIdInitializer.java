/*
 * At bean startup, ensures the ADDRESS_ID_CONTROL_AUTO_NUMBER config row exists with a value, then
 * mirrors that value into Redis under the same key. When the row or its value is missing, the
 * value is seeded from the deposit address row count. Any failure is rethrown, so startup stops.
 */
package com.crm.pay.configuration;

import com.crm.pay.dao.repository.FinanceDepositAddressRepository;
import com.crm.pay.dao.repository.SysConfigRepository;
import com.crm.rely.backend.core.pojo.table.SysConfigTable;
import com.crm.rely.backend.service.RedisService;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AddressIdInitializer {

    @Autowired
    private SysConfigRepository configRepository;

    @Autowired
    private FinanceDepositAddressRepository depositAddressRepository;

    @Autowired
    private RedisService redisService;

    /**
     * 初始化钱包地址数量
     */
    @PostConstruct
    public void init() {
        try {
            SysConfigTable configTable = configRepository.getByCode("ADDRESS_ID_CONTROL_AUTO_NUMBER");
            // Seed example: with 120 deposit address rows and no config row, a row with value
            // "120" is saved and 120L is cached.
            if (configTable == null) {
                long count = depositAddressRepository.count();
                configTable = new SysConfigTable();
                configTable.setCode("ADDRESS_ID_CONTROL_AUTO_NUMBER");
                configTable.setValue(String.valueOf(count));
                configRepository.save(configTable);
            } else {
                if (configTable.getValue() == null) {
                    long count = depositAddressRepository.count();
                    configTable.setValue(String.valueOf(count));
                    configRepository.save(configTable);
                }
            }
            // Runs on every start, so Redis is overwritten with the stored value. A non-numeric
            // stored value makes parseLong throw, which the catch turns into a startup abort.
            redisService.saveObject("ADDRESS_ID_CONTROL_AUTO_NUMBER", Long.parseLong(configTable.getValue()));
        } catch (Exception e) {
            throw new RuntimeException("钱包地址数量初始化失败，系统启动中断", e);
        }
    }

}
