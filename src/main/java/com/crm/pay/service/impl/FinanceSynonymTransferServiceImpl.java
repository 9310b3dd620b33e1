/*
 * Creates, validates, approves, deletes and lists transfers between two trading logins, where an
 * amount given in USD is converted into each login's own currency. Creation builds rows through
 * createFinanceSynonymTransferTable, which gives each row a generated serial and the pending
 * statuses that the first approve requires. That approve may mark both sides completed and add the
 * deposit amount to the depositing login's cumulative total. The manager approve handles rows that
 * have already passed and are processing. The transfer limits come from two system config codes,
 * which validated reads as integers and info reads as decimals.
 */
package com.crm.pay.service.impl;

import com.crm.pay.dao.mapper.FinanceSynonymTransferMapper;
import com.crm.pay.dao.repository.FinanceSynonymTransferRepository;
import com.crm.pay.service.CustomLoginService;
import com.crm.pay.service.FinanceRateService;
import com.crm.pay.service.FinanceSynonymTransferService;
import com.crm.pay.service.SysConfigService;
import com.crm.rely.backend.configuration.LocaleMessage;
import com.crm.rely.backend.core.constant.Constants;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.PageDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.finance.synonym.transfer.FinanceSynonymTransferInfoDto;
import com.crm.rely.backend.core.dto.finance.synonym.transfer.FinanceSynonymTransferSearchDto;
import com.crm.rely.backend.core.entity.finance.synonym.transfer.FinanceSynonymTransferAddEntity;
import com.crm.rely.backend.core.entity.finance.synonym.transfer.FinanceSynonymTransferApproveEntity;
import com.crm.rely.backend.core.entity.finance.synonym.transfer.FinanceSynonymTransferApproveManagerEntity;
import com.crm.rely.backend.core.entity.finance.synonym.transfer.FinanceSynonymTransferDeleteEntity;
import com.crm.rely.backend.core.entity.finance.synonym.transfer.FinanceSynonymTransferSearchEntity;
import com.crm.rely.backend.core.pojo.table.CustomLoginTable;
import com.crm.rely.backend.core.pojo.table.FinanceSynonymTransferTable;
import com.crm.rely.backend.core.pojo.table.SysConfigTable;
import com.crm.rely.backend.core.pojo.view.FinanceSynonymTransferView;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.util.GetRandom;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class FinanceSynonymTransferServiceImpl implements FinanceSynonymTransferService {

    @Autowired
    private LocaleMessage localeMessage;
    /**
     * The repository saves, finds and deletes transfer rows; the mapper below serves the count,
     * list and single-view queries that return views.
     */
    @Autowired
    private FinanceSynonymTransferRepository repository;
    @Autowired
    private FinanceSynonymTransferMapper mapper;
    @Autowired
    private CustomLoginService customLoginService;
    @Autowired
    private FinanceRateService financeRateService;
    @Autowired
    private SysConfigService sysConfigService;

    /**
     * Every write method runs in one transaction that rolls back on any Exception, including the
     * InterruptedException that createFinanceSynonymTransferTable can throw.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto save(FinanceSynonymTransferAddEntity entity) throws ServiceException, InterruptedException {
        FinanceSynonymTransferTable financeSynonymTransferTable = createFinanceSynonymTransferTable(entity);

        repository.save(financeSynonymTransferTable);

        return BaseResultDto.success();
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto save(List<FinanceSynonymTransferAddEntity> entitys) throws ServiceException, InterruptedException {
        // Null or empty input returns success without touching the repository. Otherwise every row
        // is built before the single batch save, so a missing login or rate in any entity throws
        // before anything is stored.
        if(entitys != null && entitys.size() > 0) {
            List<FinanceSynonymTransferTable> financeSynonymTransferTables = new ArrayList<>(entitys.size());
            for(FinanceSynonymTransferAddEntity entity : entitys) {
                FinanceSynonymTransferTable financeSynonymTransferTable = createFinanceSynonymTransferTable(entity);
                financeSynonymTransferTables.add(financeSynonymTransferTable);
            }
            repository.save(financeSynonymTransferTables);
        } else {
            return BaseResultDto.success();
        }
        return BaseResultDto.success();
    }

    /**
     * Builds an unsaved row from the entity; the rate lookups throw if no rate row links USD with
     * either account currency.
     */
    private FinanceSynonymTransferTable createFinanceSynonymTransferTable(FinanceSynonymTransferAddEntity entity) throws ServiceException, InterruptedException {

        //生成订单编号
        String orderNo = getOrderNo();

        // The pause runs once per entity, so a batch of n entities waits at least n × 10 ms; an
        // interrupt here throws and aborts the save.
        Thread.sleep(10);

        //获得交易账户记录
        CustomLoginTable withdrawCustomLoginTable = customLoginService.getByLogin(entity.getWithdrawLogin());
        CustomLoginTable depositCustomLoginTable = customLoginService.getByLogin(entity.getDepositLogin());
        // Both logins must resolve. The converted amounts then round in opposite ways: the deposit
        // side uses the deposit rate and truncates to cents (setScale mode 1, ROUND_DOWN), and the
        // withdraw side uses the withdrawal rate and rounds up (mode 0, ROUND_UP). With rates of
        // 0.1428571429 and 0.1428571428 on 100 USD, the deposit amount is 14.28 and the withdrawal
        // amount is 14.29.
        if (depositCustomLoginTable == null || withdrawCustomLoginTable == null) throw new ServiceException("system_error");
        //获取存款所扣款项(USD) - > 存款本位币
        BigDecimal depositAmount = financeRateService.getRateAmount("USD", depositCustomLoginTable.getCurrency(), 0, entity.getAmount()).setScale(2, 1);
        //获取提款所增款项(USD) - > 提款本位币
        BigDecimal withdrawAmount = financeRateService.getRateAmount("USD", withdrawCustomLoginTable.getCurrency(), 1, entity.getAmount()).setScale(2, 0);

        FinanceSynonymTransferTable table = new FinanceSynonymTransferTable();
        //基础属性赋值
        table.setAddIp(entity.getAddIp());
        table.setAddTime(entity.getAddTime());
        table.setAddUser(entity.getAddUser());
        //业务属性赋值
        table.setAmount(entity.getAmount());
        // The serial is the generated order number. The overall status starts as apply and both
        // sides start as manager pending, which is the only state the first approve accepts.
        table.setSerial(orderNo);
        table.setDepositAmount(depositAmount);
        table.setDepositCurrency(depositCustomLoginTable.getCurrency());
        table.setDepositPlatform(depositCustomLoginTable.getPlatform());
        table.setDepositLogin(depositCustomLoginTable.getLogin());
        table.setDepositStatus(Constants.MANAGER_PENDING_STATUS);
        table.setWithdrawAmount(withdrawAmount);
        table.setWithdrawCurrency(withdrawCustomLoginTable.getCurrency());
        table.setWithdrawLogin(withdrawCustomLoginTable.getLogin());
        table.setWithdrawPlatform(withdrawCustomLoginTable.getPlatform());
        table.setStatus(Constants.APPLY_STATUS);
        table.setWithdrawStatus(Constants.MANAGER_PENDING_STATUS);

        return table;
    }

    @Override
    public void validated(FinanceSynonymTransferAddEntity entity) throws ServiceException {
        //获得配置参数
        List<String> codes = new ArrayList<>(2);
        // Both limit rows must come back, and fewer than two rows is a system error. A code absent
        // from the returned rows leaves its bound at 0.
        codes.add("FINANCE_TRANSFER_MAX");
        codes.add("FINANCE_TRANSFER_MIN");
        List<SysConfigTable> configTables = sysConfigService.getByCodes(codes);
        if(configTables == null || configTables.size() < 2) throw new ServiceException("system_error");
        //获得配置参数中的上下限
        int max = 0, min = 0;
        for (SysConfigTable configTable :configTables) {
            if("FINANCE_TRANSFER_MAX".equals(configTable.getCode())){
                try {
                    // Limits are parsed as whole numbers, so a config value such as "100.5" raises
                    // a system error here even though info accepts it.
                    max = Integer.parseInt(configTable.getValue());
                } catch (NumberFormatException e) {
                    throw new ServiceException("system_error");
                }
            }
            if("FINANCE_TRANSFER_MIN".equals(configTable.getCode())){
                try {
                    min = Integer.parseInt(configTable.getValue());
                } catch (NumberFormatException e) {
                    throw new ServiceException("system_error");
                }
            }
        }

        // Only the integer part of the amount is compared with min: with min 100, 99.99 becomes 99
        // and is rejected; the full amount is compared with max, so with max 1000, 1000.75 is
        // rejected. The message is the localized text, falling back to the key, followed by the bound.
        if(entity.getAmount().intValue() < min) {
            throw new ServiceException(localeMessage.getMessage("finance_transfer_amount_less_than", "finance_transfer_amount_less_than") + min);
        }
        if(entity.getAmount().compareTo(BigDecimal.valueOf(max)) > 0) {
            throw new ServiceException(localeMessage.getMessage("finance_transfer_amount_greater_than", "finance_transfer_amount_greater_than") + max);
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void approve(FinanceSynonymTransferApproveEntity entity) throws ServiceException {
        FinanceSynonymTransferTable financeTransferTable = repository.findFirstById(entity.getId());
        if(financeTransferTable == null) throw ServiceException.exception("info_not_found");
        // Only a row in its initial state (apply, with both sides manager pending) can be approved
        // here; any other state throws cannot_appove.
        if(Constants.MANAGER_PENDING_STATUS.equals(financeTransferTable.getDepositStatus()) &&
                Constants.APPLY_STATUS.equals(financeTransferTable.getStatus()) &&
                Constants.MANAGER_PENDING_STATUS.equals(financeTransferTable.getWithdrawStatus())) {
            // copyProperties overwrites each same-named property of the row with the entity's
            // value, so the entity's decision sets the new statuses.
            BeanUtils.copyProperties(entity, financeTransferTable);
            // After the save, the deposit amount is added to the depositing login's cumulative
            // amount only when the copied values marked both sides completed. If that update
            // throws, the transaction also undoes the save.
            repository.save(financeTransferTable);
            //扣款成功后方可累加充值余额
            if(Constants.MANAGER_COMPLETED_STATUS.equals(financeTransferTable.getDepositStatus()) &&
                    Constants.MANAGER_COMPLETED_STATUS.equals(financeTransferTable.getWithdrawStatus())) {
                customLoginService.updateCumulativeAmount(financeTransferTable.getDepositLogin(), financeTransferTable.getDepositAmount());
            }
        } else {
            throw ServiceException.exception("cannot_appove");
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void approve(FinanceSynonymTransferApproveManagerEntity entity) throws ServiceException {
        FinanceSynonymTransferTable financeTransferTable = repository.findFirstById(entity.getId());
        if(financeTransferTable == null) throw ServiceException.exception("info_not_found");
        // Accepts only rows whose status is passed with both sides processing. It applies the
        // entity's values the same way but never changes the cumulative amount.
        if(Constants.MANAGER_PROCESSING_STATUS.equals(financeTransferTable.getDepositStatus()) &&
                Constants.PASSED_STATUS.equals(financeTransferTable.getStatus()) &&
                Constants.MANAGER_PROCESSING_STATUS.equals(financeTransferTable.getWithdrawStatus())) {
            BeanUtils.copyProperties(entity, financeTransferTable);
            repository.save(financeTransferTable);
        } else {
            throw ServiceException.exception("cannot_appove");
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void delete(FinanceSynonymTransferDeleteEntity entity) throws ServiceException {
        // Only ids that exist are deleted, and unknown ids among them are ignored; info_not_found
        // is thrown only when none match.
        List<FinanceSynonymTransferTable> allByIdIn = repository.findAllByIdIn(entity.getIds());
        if(allByIdIn != null && allByIdIn.size() > 0) {
            repository.delete(allByIdIn);
        } else {
            throw ServiceException.exception("info_not_found");
        }
    }
    
    @Override
    public ResultWithPagerDto<FinanceSynonymTransferSearchDto> managerSearchList(FinanceSynonymTransferSearchEntity entity) throws ServiceException {
        // The count drives paging: PageDto is built from the search entity and the count, and the
        // list query runs only when the count is positive.
        Integer count = mapper.countManagerBySearch(entity);

        PageDto pageDto = PageDto.format(entity, count);

        if (count != null && count > 0) {
            List<FinanceSynonymTransferView> financeTransferViews = mapper.listManagerBySearch(entity);
            // A positive count with an empty list is treated as a system error rather than as an
            // empty page.
            if (financeTransferViews != null && financeTransferViews.size() > 0) {
                List<FinanceSynonymTransferSearchDto> financeTransferSearchDtos = new ArrayList<>(financeTransferViews.size());
                for (FinanceSynonymTransferView financeTransferView : financeTransferViews) {
                    FinanceSynonymTransferSearchDto transform = transform(financeTransferView);
                    financeTransferSearchDtos.add(transform);
                }

                return ResultWithPagerDto.success(pageDto, financeTransferSearchDtos);
            } else {
                throw new ServiceException("system_error");
            }
        } else {
            return ResultWithPagerDto.success(pageDto);
        }
    }

    @Override
    public FinanceSynonymTransferSearchDto searchSingle(Long id) throws ServiceException {
        // Looks up the view row by id and converts it with transform; a missing row throws
        // info_not_found.
        FinanceSynonymTransferView one = mapper.getOne(id);
        if(one == null)
            throw ServiceException.exception("info_not_found");
        return transform(one);
    }

    private FinanceSynonymTransferSearchDto transform(FinanceSynonymTransferView financeTransferView) {
        FinanceSynonymTransferSearchDto financeTransferSearchDto = new FinanceSynonymTransferSearchDto();
        // Copies same-named view properties onto the DTO; DTO properties with no matching view
        // property keep their defaults.
        BeanUtils.copyProperties(financeTransferView, financeTransferSearchDto);
        return financeTransferSearchDto;
    }

    @Override
    public FinanceSynonymTransferInfoDto info() throws ServiceException {
        // Reads the same two limit codes as validated but parses them as BigDecimal, which keeps
        // fractions. A code absent from the rows leaves its field null in the returned DTO.
        List<String> codes = new ArrayList<>(2);
        codes.add("FINANCE_TRANSFER_MAX");
        codes.add("FINANCE_TRANSFER_MIN");
        List<SysConfigTable> configTables = sysConfigService.getByCodes(codes);
        if(configTables == null || configTables.size() < 2) throw new ServiceException("system_error");
        //获得配置参数中的上下限
        BigDecimal max = null, min = null;
        for (SysConfigTable configTable :configTables) {
            if("FINANCE_TRANSFER_MAX".equals(configTable.getCode())){
                try {
                    max = new BigDecimal(configTable.getValue());
                } catch (NumberFormatException e) {
                    throw new ServiceException("system_error");
                }
            }
            if("FINANCE_TRANSFER_MIN".equals(configTable.getCode())){
                try {
                    min = new BigDecimal(configTable.getValue());
                } catch (NumberFormatException e) {
                    throw new ServiceException("system_error");
                }
            }
        }
        FinanceSynonymTransferInfoDto financeTransferInfoDto = new FinanceSynonymTransferInfoDto();
        financeTransferInfoDto.setMaxAmount(max);
        financeTransferInfoDto.setMinAmount(min);
        return financeTransferInfoDto;
    }

    private String getOrderNo(){
        // Serial numbers are generated by GetRandom with the "PST" prefix.
        String orderNo = GetRandom.getOrderNo("PST");
        return  orderNo;
    }
}
