/*
 * Records deposit-give entries for trading logins. add resolves the login, takes the customer id
 * from it, and fills in the name from the customer when none is given. It copies the request and
 * login details into a new row, converts the amount into the login's currency, and saves the row
 * as manager-pending with a generated serial. The list overload repeats add for each entry inside
 * one transaction. The search methods read view rows through the mapper and copy them into DTOs.
 */
package com.crm.pay.service.impl;

import com.crm.pay.dao.mapper.FinanceDepositGiveMapper;
import com.crm.pay.dao.repository.FinanceDepositGiveRepository;
import com.crm.pay.service.CustomInfoService;
import com.crm.pay.service.CustomLoginService;
import com.crm.pay.service.FinanceDepositGiveService;
import com.crm.pay.service.FinanceRateService;
import com.crm.rely.backend.core.constant.Constants;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.PageDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.finance.deposit.give.FinanceDepositGiveDto;
import com.crm.rely.backend.core.entity.finance.deposit.give.FinanceDepositGiveAddEntity;
import com.crm.rely.backend.core.entity.finance.deposit.give.FinanceDepositGiveSearchListEntity;
import com.crm.rely.backend.core.pojo.table.CustomInfoTable;
import com.crm.rely.backend.core.pojo.table.CustomLoginTable;
import com.crm.rely.backend.core.pojo.table.FinanceDepositGiveTable;
import com.crm.rely.backend.core.pojo.view.FinanceDepositGiveView;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.util.CustomInfoUtil;
import com.crm.rely.backend.util.GetRandom;
import com.google.common.base.Strings;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class FinanceDepositGiveServiceImpl implements FinanceDepositGiveService {

    @Autowired
    private FinanceDepositGiveRepository financeDepositGiveRepository;
    @Autowired
    private CustomLoginService customLoginService;
    @Autowired
    private CustomInfoService customInfoService;
    @Autowired
    private FinanceRateService financeRateService;
    @Autowired
    private FinanceDepositGiveMapper financeDepositGiveMapper;

    /**
     * The login is looked up first because it supplies the customer id, agent, company id, type,
     * platform and deposit currency. Everything written comes from the request plus that login
     * row.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void add(FinanceDepositGiveAddEntity entity) throws ServiceException {
        CustomLoginTable customLoginTable = getCustomLogin(entity);
        // Any customId sent with the request is replaced by the login's owner. The customer lookup
        // for the name therefore always uses the login's customer.
        entity.setCustomId(customLoginTable.getCustomId());
        String name = entity.getName();
        // The customer row is read only when no name was supplied; a name given in the request is
        // stored unchanged.
        if (Strings.isNullOrEmpty(name)) {
            CustomInfoTable customInfoTable = getCustom(entity);
            name = CustomInfoUtil.getName(customInfoTable);
        }
        String serial = getOrderNo();
        FinanceDepositGiveTable financeDepositGiveTable = new FinanceDepositGiveTable();
        // The request properties are copied first, and the login-derived fields set after it
        // override any request values with the same names.
        BeanUtils.copyProperties(entity, financeDepositGiveTable);
        /**
         * 获取name
         */
        financeDepositGiveTable.setName(name);
        financeDepositGiveTable.setAgentId(customLoginTable.getAgentId());
        financeDepositGiveTable.setCId(customLoginTable.getCId());
        financeDepositGiveTable.setLoginType(customLoginTable.getType());
        financeDepositGiveTable.setPlatform(customLoginTable.getPlatform());
        financeDepositGiveTable.setDepositCurrency(customLoginTable.getCurrency());
        // giveSource is stored as its code. When it is null, the copied value (if any) is left
        // untouched.
        if(entity.getGiveSource() != null){
            financeDepositGiveTable.setGiveSource(entity.getGiveSource().getCode());
        }
        /**
         * 计算存款金额
         */
        BigDecimal depositAmount = getAmount(financeDepositGiveTable);
        // The deposit amount is worked out after depositCurrency has been set from the login,
        // because getAmount compares the two currencies.
        financeDepositGiveTable.setDepositAmount(depositAmount);
        /**
         * 等待审核状态
         */
        financeDepositGiveTable.setDepositStatus(Constants.MANAGER_PENDING_STATUS);
        financeDepositGiveTable.setSerial(serial);
        financeDepositGiveRepository.save(financeDepositGiveTable);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void add(List<FinanceDepositGiveAddEntity> entities) throws ServiceException {
        for (FinanceDepositGiveAddEntity entity : entities) {
            add(entity);
        }
    }

    @Override
    public ResultWithPagerDto<FinanceDepositGiveDto> searchPageList(FinanceDepositGiveSearchListEntity entity) throws ServiceException {
        Integer count = financeDepositGiveMapper.countList(entity);
        PageDto pageDto = PageDto.format(entity, count);
        if (count == null || count <= 0) {
            return ResultWithPagerDto.success(pageDto);
        }
        BaseResultDto<List<FinanceDepositGiveDto>> listBaseResultDto = searchList(entity);
        return ResultWithPagerDto.success(pageDto, listBaseResultDto.getData());
    }

    @Override
    public BaseResultDto<List<FinanceDepositGiveDto>> searchList(FinanceDepositGiveSearchListEntity entity) throws ServiceException {
        List<FinanceDepositGiveView> financeDepositGiveViews = financeDepositGiveMapper.searchList(entity);
        if (financeDepositGiveViews == null || financeDepositGiveViews.size() <= 0) {
            return BaseResultDto.success(new ArrayList<FinanceDepositGiveDto>());
        }
        List<FinanceDepositGiveDto> financeDepositGiveDtos = new ArrayList<>(financeDepositGiveViews.size());
        for (FinanceDepositGiveView financeDepositGiveView : financeDepositGiveViews) {
            FinanceDepositGiveDto transform = transform(financeDepositGiveView);
            financeDepositGiveDtos.add(transform);
        }
        return BaseResultDto.success(financeDepositGiveDtos);
    }

    @Override
    public FinanceDepositGiveDto searchSingle(Long id) throws ServiceException {
        FinanceDepositGiveView financeDepositMapperSingle = financeDepositGiveMapper.getOne(id);
        if (financeDepositMapperSingle == null) {
            throw ServiceException.exception("info_not_found");
        }
        return transform(financeDepositMapperSingle);
    }

    private FinanceDepositGiveDto transform(FinanceDepositGiveView financeDepositView) {
        FinanceDepositGiveDto financeDepositDto = new FinanceDepositGiveDto();
        BeanUtils.copyProperties(financeDepositView, financeDepositDto);
        return financeDepositDto;
    }

    /**
     * 获取用户登录
     *
     * @param entity
     * @return
     */
    private CustomLoginTable getCustomLogin(FinanceDepositGiveAddEntity entity) throws ServiceException {
        // Returns whatever the login service finds; add then reads this row directly.
        CustomLoginTable customLoginTable = customLoginService.getByLogin(entity.getLogin());
        return customLoginTable;
    }

    /**
     * 获取用户
     *
     * @param entity
     * @return
     */
    private CustomInfoTable getCustom(FinanceDepositGiveAddEntity entity) throws ServiceException {
        CustomInfoTable customInfoTable = customInfoService.getById(entity.getCustomId());
        return customInfoTable;
    }

    /**
     * 获取存款金额
     *
     * @param financeDepositGiveTable
     * @return
     * @throws ServiceException
     */
    private BigDecimal getAmount(FinanceDepositGiveTable financeDepositGiveTable) throws ServiceException {
        BigDecimal depositAmount = null;
        /**
         * 汇率换算
         */
        if (financeDepositGiveTable.getCurrency().equals(financeDepositGiveTable.getDepositCurrency())) {
            depositAmount = financeDepositGiveTable.getAmount();
        } else {
            int type;
            // The rate type depends on the sign: type 0 for a positive amount, type 1 for zero or
            // negative, so deductions look up a different rate than credits.
            if (financeDepositGiveTable.getAmount().compareTo(BigDecimal.ZERO) > 0) {
                type = 0;
            } else {
                type = 1;
            }
            BigDecimal rate = financeRateService.getRate(financeDepositGiveTable.getCurrency(), financeDepositGiveTable.getDepositCurrency(), type);
            // A missing rate throws instead of storing an unconverted amount.
            if (rate == null) {
                throw ServiceException.exception();
            }
            // The product keeps the scale that BigDecimal multiply produces, with no rounding
            // applied here.
            depositAmount = financeDepositGiveTable.getAmount().multiply(rate);
        }
        return depositAmount;
    }

    /**
     * 获取订单号
     *
     * @return
     */
    private String getOrderNo() {
        // The give serial comes from GetRandom.getOrderNo with the fixed "PDG" argument.
        String orderNo = GetRandom.getOrderNo("PDG");
        return orderNo;
    }
}
