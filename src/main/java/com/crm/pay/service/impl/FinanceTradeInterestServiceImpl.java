/*
 * Records trade-interest entries and reads them back. getInterestAddInfo reads a comma-separated
 * list of group types from system config and queries statistics rows from a date three days back;
 * those rows are the type that automaticAdd turns into pending records. add builds a single
 * pending record from an entry entity, filling account fields from the login lookup. Both write
 * paths take a serial from getOrderNo and a converted trade amount from getAmount. The search
 * methods map mapper views to DTOs by property copy.
 */
package com.crm.pay.service.impl;

import com.alibaba.fastjson.JSON;
import com.crm.pay.dao.mapper.FinanceTradeInterestMapper;
import com.crm.pay.dao.repository.FinanceTradeInterestRepository;
import com.crm.pay.service.CustomInfoService;
import com.crm.pay.service.CustomLoginService;
import com.crm.pay.service.FinanceRateService;
import com.crm.pay.service.FinanceTradeInterestService;
import com.crm.pay.service.SysConfigService;
import com.crm.rely.backend.core.constant.Constants;
import com.crm.rely.backend.core.constant.FinanceInterestEnum;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.PageDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.finance.trade.interest.FinanceTradeInterestDto;
import com.crm.rely.backend.core.entity.finance.trade.interest.FinanceTradeInterestAddEntity;
import com.crm.rely.backend.core.entity.finance.trade.interest.FinanceTradeInterestSearchListEntity;
import com.crm.rely.backend.core.pojo.table.CustomInfoTable;
import com.crm.rely.backend.core.pojo.table.CustomLoginTable;
import com.crm.rely.backend.core.pojo.table.FinanceTradeInterestTable;
import com.crm.rely.backend.core.pojo.table.SysConfigTable;
import com.crm.rely.backend.core.pojo.view.FinanceTradeInterestStatisticsView;
import com.crm.rely.backend.core.pojo.view.FinanceTradeInterestView;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.util.CustomInfoUtil;
import com.crm.rely.backend.util.DateUtil;
import com.crm.rely.backend.util.GetRandom;
import com.google.common.base.Strings;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class FinanceTradeInterestServiceImpl implements FinanceTradeInterestService {
    private static final Logger log = Logger.getLogger(FinanceTradeInterestServiceImpl.class);
    @Autowired
    private FinanceTradeInterestRepository repository;
    @Autowired
    private CustomLoginService customLoginService;
    @Autowired
    private CustomInfoService customInfoService;
    @Autowired
    private FinanceRateService financeRateService;
    @Autowired
    private FinanceTradeInterestMapper mapper;
    @Autowired
    private SysConfigService sysConfigService;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void automaticAdd(List<FinanceTradeInterestStatisticsView> views) throws ServiceException {
        if (views != null && views.size() > 0) {
            List<FinanceTradeInterestTable> tables = new ArrayList<>(views.size());
            for (FinanceTradeInterestStatisticsView view : views) {
                // validView returns true for an unusable row: blank currency, or a symbol amount
                // that is null or zero. Such a row is logged and skipped rather than failing the
                // batch.
                if (validView(view)) {
                    log.info(String.format("finance trade interest is add error,content:%s",
                            JSON.toJSONString(view)));
                    continue;
                }
                String serial = getOrderNo();
                FinanceTradeInterestTable table = new FinanceTradeInterestTable();
                // Matching properties are copied first, so each setter below overrides whatever
                // the view supplied.
                BeanUtils.copyProperties(view, table);
                table.setSerial(serial);
                String name = CustomInfoUtil.getName(view.getFirstName(), view.getMiddle(), view.getLastName());
                table.setName(name);
                table.setType(1);
                // The record's own currency is fixed to USD and the view's currency becomes the
                // trade currency, so getAmount converts from USD unless the view is already in
                // USD.
                table.setCurrency("USD");
                table.setTradeCurrency(view.getCurrency());
                // Volume is scaled down two decimal places and then multiplied by the symbol
                // amount. For example, volume 150 and symbolAmount 2.5 give 1.50 × 2.5 = 3.750.
                table.setAmount(BigDecimal.valueOf(view.getVolume()).movePointLeft(2).multiply(view.getSymbolAmount()));
                // A missing rate or any other conversion error drops only this row; the remaining
                // rows are still saved.
                try {
                    BigDecimal depositAmount = getAmount(table);
                    table.setTradeAmount(depositAmount);
                } catch (Exception e) {
                    log.error(e.getMessage());
                    continue;
                }
                table.setTradeStatus(Constants.MANAGER_PENDING_STATUS);
                table.setInterestSource(FinanceInterestEnum.AUTOMATIC.getCode());
                table.setInterestContent(String.format(
                        "login:%d,trade interest,volume:%d,symbol:%s",
                        view.getLogin(),
                        view.getVolume(),
                        view.getSymbol()
                ));
                table.setAddIp("127.0.0.1");
                table.setAddTime(new Date());
                table.setAddUser(1l);
                tables.add(table);
            }
            // Skipped rows are absent from the list. If every row was skipped, the list handed to
            // save is empty.
            this.repository.save(tables);
        }
    }

    @Override
    public List<FinanceTradeInterestStatisticsView> getInterestAddInfo() throws ServiceException {
        SysConfigTable sysConfigTable = this.sysConfigService.getByCode("FINANCE_TRADE_INTEREST_GROUP_TYPE");
        if (sysConfigTable == null || Strings.isNullOrEmpty(sysConfigTable.getValue())) {
            this.log.error("FINANCE_TRADE_INTEREST_GROUP_TYPE is NullOrEmpty");
            return null;
        }
        List<Integer> groupTypes = new ArrayList<>();
        // Parsing stops at the first token that is not an integer and keeps only the values parsed
        // before it. For example, "1,x,3" gives [1] and "x,2" gives none. Spaces around a token
        // also fail Integer.parseInt.
        try {
            String[] groupTypeValues = sysConfigTable.getValue().split(",");
            for (int i = 0; i < groupTypeValues.length; i++) {
                Integer groupType = Integer.parseInt(groupTypeValues[i]);
                groupTypes.add(groupType);
            }
        } catch (NumberFormatException e) {
            log.error(e.getMessage());
        }
        if (groupTypes.size() <= 0) {
            this.log.error("FINANCE_TRADE_INTEREST_GROUP_TYPE is NullOrEmpty");
            return null;
        }
        // Cut-off date passed to the mapper, offset by -3 days from the current time.
        Date time = DateUtil.operationDay(new Date(), -3);
        return this.mapper.getInterestAddInfo(groupTypes, time);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void add(FinanceTradeInterestAddEntity entity) throws ServiceException {
        CustomLoginTable customLoginTable = getCustomLogin(entity);
        entity.setCustomId(customLoginTable.getCustomId());
        String name = entity.getName();
        // A name supplied on the entity is kept. Only a blank one is rebuilt from the customer
        // record.
        if (Strings.isNullOrEmpty(name)) {
            CustomInfoTable customInfoTable = getCustom(entity);
            name = CustomInfoUtil.getName(customInfoTable);
        }
        String serial = getOrderNo();
        FinanceTradeInterestTable table = new FinanceTradeInterestTable();
        // The copy runs before the account fields are set, so the login record's agent, platform,
        // type and currency win over any values on the entity.
        BeanUtils.copyProperties(entity, table);
        table.setName(name);
        table.setAgentId(customLoginTable.getAgentId());
        table.setCId(customLoginTable.getCId());
        table.setLoginType(customLoginTable.getType());
        table.setPlatform(customLoginTable.getPlatform());
        table.setTradeCurrency(customLoginTable.getCurrency());
        // The interest source code is set only when the entity has one; otherwise it is left as
        // the copy produced.
        if (entity.getInterestSource() != null) {
            table.setInterestSource(entity.getInterestSource().getCode());
        }
        // Currency comes from the entity and trade currency from the login. A missing rate throws
        // here and rolls the whole add back.
        BigDecimal depositAmount = getAmount(table);
        table.setTradeAmount(depositAmount);
        table.setTradeStatus(Constants.MANAGER_PENDING_STATUS);
        table.setSerial(serial);
        this.repository.save(table);
    }

    @Override
    public ResultWithPagerDto<FinanceTradeInterestDto> searchPageList(FinanceTradeInterestSearchListEntity entity) throws ServiceException {
        Integer count = this.mapper.countList(entity);
        PageDto pageDto = PageDto.format(entity, count);
        if (count != null && count > 0) {
            BaseResultDto<List<FinanceTradeInterestDto>> listBaseResultDto = searchList(entity);
            return ResultWithPagerDto.success(pageDto, listBaseResultDto.getData());
        }
        return ResultWithPagerDto.success(pageDto);
    }

    @Override
    public BaseResultDto<List<FinanceTradeInterestDto>> searchList(FinanceTradeInterestSearchListEntity entity) throws ServiceException {
        List<FinanceTradeInterestView> views = this.mapper.searchList(entity);
        if (views != null && views.size() > 0) {
            List<FinanceTradeInterestDto> dtos = new ArrayList<>(views.size());
            for (FinanceTradeInterestView view : views) {
                FinanceTradeInterestDto transform = transform(view);
                dtos.add(transform);
            }
            return BaseResultDto.success(dtos);
        }
        return BaseResultDto.success(new ArrayList<FinanceTradeInterestDto>());

    }

    @Override
    public FinanceTradeInterestDto searchSingle(Long id) throws ServiceException {
        FinanceTradeInterestView view = this.mapper.getOne(id);
        if (view == null) {
            throw ServiceException.exception("info_not_found");
        }
        return transform(view);
    }

    private FinanceTradeInterestDto transform(FinanceTradeInterestView financeDepositView) {
        FinanceTradeInterestDto dto = new FinanceTradeInterestDto();
        BeanUtils.copyProperties(financeDepositView, dto);
        return dto;
    }

    private CustomLoginTable getCustomLogin(FinanceTradeInterestAddEntity entity) throws ServiceException {
        CustomLoginTable customLoginTable = this.customLoginService.getByLogin(entity.getLogin());
        return customLoginTable;
    }

    private CustomInfoTable getCustom(FinanceTradeInterestAddEntity entity) throws ServiceException {
        CustomInfoTable customInfoTable = this.customInfoService.getById(entity.getCustomId());
        return customInfoTable;
    }

    /**
     * When the two currencies match, the amount passes through unchanged. Otherwise the rate
     * lookup type is 0 for a positive amount and 1 for zero or negative. For example, 3.75 with a
     * rate of 0.9 gives 3.375. table.getCurrency() must be non-null, since equals is called on it.
     */
    private BigDecimal getAmount(FinanceTradeInterestTable table) throws ServiceException {
        BigDecimal amount = null;
        if (table.getCurrency().equals(table.getTradeCurrency())) {
            amount = table.getAmount();
        } else {
            //货币不相同进行转换
            int type;
            if (table.getAmount().compareTo(BigDecimal.ZERO) > 0) {
                type = 0;
            } else {
                type = 1;
            }
            BigDecimal rate = this.financeRateService.getRate(table.getCurrency(), table.getTradeCurrency(), type);
            // A null rate is turned into a ServiceException naming both currencies and the type.
            // automaticAdd catches it per row; add lets it propagate.
            if (rate == null) {
                throw ServiceException.exception(String.format("currency:%s,tradeCurrency:%s,type:%d,rate is null",
                        table.getCurrency(), table.getTradeCurrency(), type));
            }
            amount = table.getAmount().multiply(rate);
        }
        return amount;
    }

    /**
     * Each call blocks the thread for at least one millisecond. If the sleep is interrupted, the
     * trace is printed and the already generated serial is still returned.
     */
    private String getOrderNo() {
        String orderNo = GetRandom.getOrderNo("PTI");
        try {
            //延迟1毫秒 保证唯一序列号
            Thread.sleep(1);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return orderNo;
    }

    /**
     * A true result means the row is rejected.
     */
    private boolean validView(FinanceTradeInterestStatisticsView view) {
        return Strings.isNullOrEmpty(view.getCurrency())
                || view.getSymbolAmount() == null
                || BigDecimal.ZERO.compareTo(view.getSymbolAmount()) == 0;
    }
}
