/*
 * Moves money between this system and a peer system in signed, queue-driven steps that all find
 * the same record by its transfer serial. On the sending side, save stores a pending transfer and
 * debits the withdraw login through the FINANCE_BALANCE_INFO queue. When that debit completes, the
 * withdraw callback listener queues a signed HTTP push of the transfer to the peer's deposit
 * endpoint, and re-queues it whenever the push fails. On the receiving side, transferSystemDeposit
 * checks the signature, records each serial once and credits the deposit login; its balance
 * callback updates the deposit status and cumulative amount, then pushes a signed completion
 * callback that the sender's transferSystemDepositCallBack verifies before marking the deposit
 * completed and emailing the customer. Each hop signs a fixed set of fields with the secret from a
 * UserSystemConfig row chosen by sysCode, so both ends must build identical maps.
 */
package com.crm.pay.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SimplePropertyPreFilter;
import com.crm.pay.dao.mapper.FinanceTransferSystemMapper;
import com.crm.pay.dao.mapper.TradePositionMapper;
import com.crm.pay.dao.repository.CustomInfoRepository;
import com.crm.pay.dao.repository.CustomLoginRepository;
import com.crm.pay.dao.repository.FinanceTransferSystemRepository;
import com.crm.pay.dao.repository.SysTradeDateConfigRepository;
import com.crm.pay.dao.repository.UserSystemConfigRepository;
import com.crm.pay.service.AccountInfoFeignService;
import com.crm.pay.service.FinanceRateService;
import com.crm.pay.service.FinanceTransferRiskRemindService;
import com.crm.pay.service.FinanceTransferSystemService;
import com.crm.pay.service.SysConfigService;
import com.crm.pay.service.UserInfoService;
import com.crm.rely.backend.configuration.LocaleMessage;
import com.crm.rely.backend.core.constant.Constants;
import com.crm.rely.backend.core.constant.EmailSendEnum;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.PageDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.finance.transfer.FinanceTransferSearchDto;
import com.crm.rely.backend.core.dto.finance.transfer.system.FinanceTransferSystemSearchDto;
import com.crm.rely.backend.core.dto.finance.transfer.system.SyncTransferSystemAccountDto;
import com.crm.rely.backend.core.dto.ib.account.AccountDropdownDto;
import com.crm.rely.backend.core.dto.ib.account.AccountInfoDto;
import com.crm.rely.backend.core.entity.custom.activity.midyear.ten.percent.give.CustomActivityWithdrawNoticeEntity;
import com.crm.rely.backend.core.entity.finance.balance.FinanceBalanceAddEntity;
import com.crm.rely.backend.core.entity.finance.transfer.risk.remind.FinanceTransferRiskRemindAddEntity;
import com.crm.rely.backend.core.entity.finance.transfer.system.FinanceTransferSystemAddEntity;
import com.crm.rely.backend.core.entity.finance.transfer.system.FinanceTransferSystemSearchEntity;
import com.crm.rely.backend.core.entity.ib.account.AccountInfoListEntity;
import com.crm.rely.backend.core.entity.sync.transfer.SyncFinanceTransferSystemEntity;
import com.crm.rely.backend.core.entity.system.email.SysEmailSendEntity;
import com.crm.rely.backend.core.entity.web.notice.record.WebNoticeRecordAndEmailMqEntity;
import com.crm.rely.backend.core.pojo.table.CustomInfoTable;
import com.crm.rely.backend.core.pojo.table.CustomLoginTable;
import com.crm.rely.backend.core.pojo.table.FinanceBalanceTable;
import com.crm.rely.backend.core.pojo.table.FinanceTransferSystemTable;
import com.crm.rely.backend.core.pojo.table.SysConfigTable;
import com.crm.rely.backend.core.pojo.table.SysTradeDateConfigTable;
import com.crm.rely.backend.core.pojo.table.UserSystemConfigTable;
import com.crm.rely.backend.core.pojo.view.FinanceTransferSystemView;
import com.crm.rely.backend.core.pojo.view.TradePositionView;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.service.EmailService;
import com.crm.rely.backend.service.MqSendService;
import com.crm.rely.backend.util.CountryUtil;
import com.crm.rely.backend.util.CustomInfoUtil;
import com.crm.rely.backend.util.DateUtil;
import com.crm.rely.backend.util.GetRandom;
import com.crm.rely.backend.util.HAMCSHA256Util;
import com.crm.rely.backend.util.HttpUtil;
import com.crm.rely.backend.util.MapUtil;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.jsoup.Connection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jms.annotation.JmsListener;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class FinanceTransferSystemServiceImpl implements FinanceTransferSystemService {
    private static final Logger log = LoggerFactory.getLogger(FinanceTransferSystemServiceImpl.class);
    @Autowired
    private LocaleMessage localeMessage;
    @Autowired
    private FinanceTransferSystemRepository financeTransferRepository;
    @Autowired
    private FinanceTransferSystemMapper financeTransferMapper;
    @Autowired
    private FinanceTransferRiskRemindService financeTransferRiskRemindService;
    @Autowired
    private CustomInfoRepository customInfoRepository;
    @Autowired
    private CustomLoginRepository customLoginRepository;
    @Autowired
    private FinanceRateService financeRateService;
    @Autowired
    private SysConfigService sysConfigService;
    @Autowired
    private EmailService emailService;
    @Autowired
    private MqSendService mqSendService;
    @Autowired
    private UserInfoService userInfoService;
    @Autowired
    private SysTradeDateConfigRepository sysTradeDateConfigRepository;
    @Autowired
    private TradePositionMapper tradePositionMapper;
    @Autowired
    private UserSystemConfigRepository userSystemConfigRepository;
    @Autowired
    private AccountInfoFeignService accountInfoFeignService;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto save(FinanceTransferSystemAddEntity entity) throws Exception {

        CustomInfoTable customInfoTable = customInfoRepository.getFirstById(entity.getCustomId());
        // An unknown customId ends the request with the plain "fail" key before anything is
        // written.
        if (customInfoTable == null) {
            throw new ServiceException("fail");
        }
        String name = CustomInfoUtil.getName(customInfoTable);

        // This serial is the only key that the later callbacks and the peer use to find this
        // record again.
        final String orderNo = getOrderNo();

        // Callers must pass a withdraw login that exists, because the row is dereferenced below
        // without a null check.
        CustomLoginTable withdrawCustomLoginTable = customLoginRepository.getFirstByLogin(entity.getWithdrawLogin());
      //非交易日时，提款账户是否有持仓
        SysTradeDateConfigTable tradeDateTable = sysTradeDateConfigRepository.findByTradeDate(DateUtil.parseDate(DateUtil.formatDate(new Date())));
        Integer weekDay  = DateUtil.getDayOfWeek(new Date());
        // Because && binds tighter than ||, this reads as (a calendar row exists and marks today
        // as non-trading) or (there is no row and DateUtil.getDayOfWeek returns 1 or 7). A row
        // with isTrade other than 0 therefore allows the transfer even when the weekday is 1 or 7.
        if(tradeDateTable != null && tradeDateTable.getIsTrade()==0 || tradeDateTable == null && (weekDay == 1 || weekDay == 7)) {
            TradePositionView tradePositionView = tradePositionMapper.getPositionByLoginAndPlatform(withdrawCustomLoginTable.getLogin(),withdrawCustomLoginTable.getPlatform());
            // Any open position on the withdraw login on such a day rejects the transfer with
            // "trade_date_error".
            if(tradePositionView != null) {
                throw new ServiceException("trade_date_error");
            }
        }
        //金额USD汇率
        BigDecimal depositAmount = financeRateService.getRateAmount("USD",
                entity.getDepositCurrency(), 0, entity.getAmount()).setScale(2, RoundingMode.DOWN);
        BigDecimal withdrawAmount = financeRateService.getRateAmount("USD",
                withdrawCustomLoginTable.getCurrency(), 1, entity.getAmount()).setScale(2, RoundingMode.UP);

        // Withdraw currency, login, platform and type come from the stored login row rather than
        // the request, while the deposit side is taken from the request as given.
        FinanceTransferSystemTable financeTransferTable = new FinanceTransferSystemTable();
        financeTransferTable.setAddIp(entity.getAddIp());
        financeTransferTable.setAddTime(entity.getAddTime());
        financeTransferTable.setAddUser(entity.getAddUser());
        financeTransferTable.setAmount(entity.getAmount());
        financeTransferTable.setCustomId(customInfoTable.getId());
        financeTransferTable.setName(name);
        financeTransferTable.setSerial(orderNo);
        financeTransferTable.setCId(entity.getCId());
        financeTransferTable.setDepositAmount(depositAmount);
        financeTransferTable.setDepositCurrency(entity.getDepositCurrency());
        financeTransferTable.setDepositPlatform(entity.getDepositPlatform());
        financeTransferTable.setDepositLogin(entity.getDepositLogin());
        // Both legs start as MANAGER_PENDING_STATUS with overall APPLY_STATUS; the withdraw and
        // deposit callbacks later move them forward separately.
        financeTransferTable.setDepositStatus(Constants.MANAGER_PENDING_STATUS);
        financeTransferTable.setDepositType(entity.getDepositType());
        financeTransferTable.setWithdrawAmount(withdrawAmount);
        financeTransferTable.setWithdrawCurrency(withdrawCustomLoginTable.getCurrency());
        financeTransferTable.setWithdrawLogin(withdrawCustomLoginTable.getLogin());
        financeTransferTable.setWithdrawPlatform(withdrawCustomLoginTable.getPlatform());
        financeTransferTable.setWithdrawType(withdrawCustomLoginTable.getType());
        financeTransferTable.setStatus(Constants.APPLY_STATUS);
        financeTransferTable.setWithdrawStatus(Constants.MANAGER_PENDING_STATUS);
        financeTransferTable.setAgentId(customInfoTable.getAgentId());
        financeTransferTable.setSalesId(userInfoService.getSalesIdById(financeTransferTable.getAgentId()));
        financeTransferTable.setModifyTime(entity.getAddTime());
        // The row is saved before any message is sent, because every downstream listener finds it
        // by serial.
        financeTransferRepository.save(financeTransferTable);

        // 对于三级客户的转账进行风险审查
        if (customInfoTable.getSalesSettingLevel() != null && customInfoTable.getSalesSettingLevel().equals(3)) {
            final FinanceTransferRiskRemindAddEntity financeTransferRiskRemindAddEntity = new FinanceTransferRiskRemindAddEntity();
            // Copies the same-named properties of the saved row, including its serial and amounts;
            // the agent id is then set explicitly from the customer row.
            BeanUtils.copyProperties(financeTransferTable, financeTransferRiskRemindAddEntity);
            financeTransferRiskRemindAddEntity.setAgentId(customInfoTable.getAgentId());
            financeTransferRiskRemindService.add(financeTransferRiskRemindAddEntity);
        }


        // Throws when the notice config row or its value is missing, and that rolls back the whole
        // save; failures of the mail send itself are swallowed inside.
        sendTransferEmail(financeTransferTable);

            //活动赠金处理
        CustomActivityWithdrawNoticeEntity noticeEntity = new CustomActivityWithdrawNoticeEntity();
        noticeEntity.setPlatform(financeTransferTable.getWithdrawPlatform());
        noticeEntity.setCustomId(financeTransferTable.getCustomId());
        noticeEntity.setLogin(financeTransferTable.getWithdrawLogin());
        noticeEntity.setAmount(financeTransferTable.getAmount());
        // One notice entity goes to both activity queues, carrying the withdraw login and the
        // original request amount.
        mqSendService.send("CUSTOM_ACTIVITY_GIVE_WITHDRAW",noticeEntity);
        mqSendService.send("CUSTOM_ACTIVITY_SURPLUS_GIVE_END",noticeEntity);

            //账户余额处理
        FinanceBalanceAddEntity financeBalanceAddEntity = new FinanceBalanceAddEntity();
        // Negating the request amount makes this a debit: an amount of 100.00 is sent as -100.00
        // against the withdraw login. The balance step replies on
        // TRANSFER_SYSTEM_WITHDRAW_CALLBACK, which is handled by
        // customLoginTransferSystemWithdrawCallback.
        financeBalanceAddEntity.setAmount(financeTransferTable.getAmount().negate());
        financeBalanceAddEntity.setSerial(financeTransferTable.getSerial());
        financeBalanceAddEntity.setLogin(financeTransferTable.getWithdrawLogin());
        financeBalanceAddEntity.setCallbackMq("TRANSFER_SYSTEM_WITHDRAW_CALLBACK");
        mqSendService.send("FINANCE_BALANCE_INFO", JSONObject.toJSONString(financeBalanceAddEntity));
        return BaseResultDto.success();
    }

    /**
     * Mails a transfer notice to the recipient list stored in the FINANCE_TRANSFER_EMAIL_NOTICE
     * config value, then records a web notice. A missing row or value throws "system_error" into
     * the caller's transaction.
     */
    private void sendTransferEmail(FinanceTransferSystemTable table) throws ServiceException {
        // 发送转账申请邮件给配置的用户
        SysConfigTable sysConfigTable = sysConfigService.getByCode("FINANCE_TRANSFER_EMAIL_NOTICE");
        if (sysConfigTable == null) {
            throw new ServiceException("system_error");
        }
        String users = sysConfigTable.getValue();
        if (users == null) {
            throw new ServiceException("system_error");
        }
        // The V_..._V keys are the placeholders that the FINANCE_TRANSFER_NOTICE_NAME template
        // fills in.
        Map<String, String> map = new HashMap<>(8);
        map.put("V_C_ID_V", String.valueOf(table.getCId()));
        map.put("V_NAME_V", table.getName());
        map.put("V_SERIAL_V", table.getSerial());
        map.put("V_APPLY_TIME_V", DateUtil.formatTime(table.getAddTime()));
        // Concatenating with "" turns a null login into the text "null" rather than throwing.
        map.put("V_DEPOSIT_LOGIN_V", table.getDepositLogin() + "");
        // "%.2f" on the double value pads or rounds to two places, so 12.3 shows as "12.30"; a
        // null amount shows as an empty string.
        map.put("V_DEPOSIT_AMOUNT_V", table.getDepositAmount() == null ? "" : String.format("%.2f", table.getDepositAmount().doubleValue()));
        map.put("V_CURRENCY_TYPE_V", table.getDepositCurrency());
        map.put("V_WITHDRAW_LOGIN_V", table.getWithdrawLogin() + "");
        map.put("V_WITHDRAW_AMOUNT_V", table.getWithdrawAmount() == null ? "" : String.format("%.2f", table.getWithdrawAmount().doubleValue()));
        map.put("V_WITHDRAW_CURRENCY_V", table.getWithdrawCurrency());
        // This is the moment of sending, while V_APPLY_TIME_V above holds the record's add time.
        map.put("V_DATE_TIME_V", DateUtil.formatTime());

        SysEmailSendEntity sysEmailSendEntity = new SysEmailSendEntity();
        sysEmailSendEntity.setSubject("ACME TRANSFER");
        sysEmailSendEntity.setEmailSendEnum(EmailSendEnum.FINANCE_TRANSFER_NOTICE);
        sysEmailSendEntity.setMap(map);
        sysEmailSendEntity.setTemplateName("FINANCE_TRANSFER_NOTICE_NAME");
        sysEmailSendEntity.setUsers(users);
        // The web notice record is queued only after sendEmail returns; any exception is printed
        // and swallowed, so a mail failure never fails the transfer.
        try {
            emailService.sendEmail(sysEmailSendEntity);
            WebNoticeRecordAndEmailMqEntity mqEntity = new WebNoticeRecordAndEmailMqEntity(sysEmailSendEntity, table.getCId());
            mqSendService.send("WEB_NOTICE_PUT_RECORD", mqEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void validated(FinanceTransferSystemAddEntity entity) throws ServiceException {
        List<String> codes = new ArrayList<>(2);
        codes.add("FINANCE_TRANSFER_MAX");
        codes.add("FINANCE_TRANSFER_MIN");
        List<SysConfigTable> configTables = sysConfigService.getByCodes(codes);
        // The check counts rows, so fewer than two rows fails; a bound whose code appears in none
        // of the returned rows keeps its starting value of 0.
        if (configTables == null || configTables.size() < 2) {
            throw new ServiceException("system_error");
        }
        int max = 0;
        int min = 0;
        for (SysConfigTable configTable : configTables) {
            if ("FINANCE_TRANSFER_MAX".equals(configTable.getCode())) {
                try {
                    max = Integer.parseInt(configTable.getValue());
                } catch (NumberFormatException e) {
                    //数值转换错误
                    throw new ServiceException("system_error");
                }

            }
            if ("FINANCE_TRANSFER_MIN".equals(configTable.getCode())) {
                try {
                    min = Integer.parseInt(configTable.getValue());
                }catch (NumberFormatException e){
                    //数值转换错误
                    throw new ServiceException("system_error");
                }
            }
        }
        // The minimum is compared after intValue() drops the fraction. With min 100, an amount of
        // 99.99 becomes 99 and is rejected, while 100.50 becomes 100 and passes.
        if (entity.getAmount().intValue() < min) {
            throw new ServiceException(localeMessage.getMessage("finance_transfer_amount_less_than", "finance_transfer_amount_less_than") + min);
        }
        // The maximum is compared exactly as BigDecimal. With max 1000, an amount of 1000.00
        // passes and 1000.01 is rejected; the localized message gets the bound appended.
        if (entity.getAmount().compareTo(BigDecimal.valueOf(max)) > 0) {
            throw new ServiceException(localeMessage.getMessage("finance_transfer_amount_greater_than", "finance_transfer_amount_greater_than") + max);
        }
    }

    @Override
    public ResultWithPagerDto<FinanceTransferSystemSearchDto> customSearchList(FinanceTransferSystemSearchEntity entity) throws ServiceException {
        Integer count = financeTransferMapper.countCustomBySearch(entity);
        PageDto pageDto = PageDto.format(entity, count);
        // A null or zero count, or an empty list below, still returns success with the pager and
        // no data.
        if (count == null || count <= 0) {
            return ResultWithPagerDto.success(pageDto);
        }
        List<FinanceTransferSystemTable> financeTransferTables = financeTransferMapper.listCustomBySearch(entity);
        if (financeTransferTables == null || financeTransferTables.size() <= 0) {
            return ResultWithPagerDto.success(pageDto);
        }

        List<FinanceTransferSearchDto> financeTransferSearchDtos = new ArrayList<>(financeTransferTables.size());
        for (FinanceTransferSystemTable financeTransferTable : financeTransferTables) {
            FinanceTransferSearchDto financeTransferSearchDto = new FinanceTransferSearchDto();
            BeanUtils.copyProperties(financeTransferTable, financeTransferSearchDto);
            financeTransferSearchDtos.add(financeTransferSearchDto);
        }
        return ResultWithPagerDto.success(pageDto, financeTransferSearchDtos);
    }

    @Override
    public ResultWithPagerDto<FinanceTransferSystemSearchDto> managerSearchList(FinanceTransferSystemSearchEntity entity) throws ServiceException {
        Integer count = financeTransferMapper.countManagerBySearch(entity);
        PageDto pageDto = PageDto.format(entity, count);
        if (count == null || count <= 0) {
            return ResultWithPagerDto.success(pageDto);
        }
        List<FinanceTransferSystemView> financeTransferViews = financeTransferMapper.listManagerBySearch(entity);
        if (financeTransferViews == null || financeTransferViews.size() <= 0) {
            return ResultWithPagerDto.success(pageDto);
        }
        List<FinanceTransferSystemSearchDto> financeTransferSearchDtos = new ArrayList<>(financeTransferViews.size());
        for (FinanceTransferSystemView financeTransferView : financeTransferViews) {
            FinanceTransferSystemSearchDto transform = transform(financeTransferView);
            financeTransferSearchDtos.add(transform);
        }
        return ResultWithPagerDto.success(pageDto, financeTransferSearchDtos);
    }

    @Override
    public BaseResultDto<List<FinanceTransferSystemSearchDto>> managerExport(FinanceTransferSystemSearchEntity entity) throws ServiceException {
        List<FinanceTransferSystemView> financeTransferViews = financeTransferMapper.listManagerBySearch(entity);
        List<FinanceTransferSystemSearchDto> financeTransferSearchDtos = new ArrayList<>(financeTransferViews.size());
        for (FinanceTransferSystemView financeTransferView : financeTransferViews) {
            FinanceTransferSystemSearchDto transform = transform(financeTransferView);
            financeTransferSearchDtos.add(transform);
        }
        return BaseResultDto.success(financeTransferSearchDtos);
    }

    @Override
    public FinanceTransferSystemSearchDto searchSingle(Long id) throws ServiceException {
        FinanceTransferSystemView one = financeTransferMapper.getOne(id);
        if (one == null) {
            // A missing id is reported as "info_not_found" instead of returning null.
            throw ServiceException.exception("info_not_found");
        }
        return transform(one);
    }

    //账户列表
    @Override
    public BaseResultDto accountDropdown(AccountInfoListEntity entity) throws Exception {
        UserSystemConfigTable configTable = userSystemConfigRepository.findFirstBySysCode("transfer_account");
        if (configTable == null) {
            log.error("SYSTEM_SYNC_TRANSFER_SYSTEM_ACCOUNT_CODE,configTable is null");
            return BaseResultDto.error();
        }
        SyncFinanceTransferSystemEntity syncEntity = new SyncFinanceTransferSystemEntity();
        syncEntity.setCId(entity.getCId());
        syncEntity.setEmail(entity.getEmail());

        Map<String, Object> map = new LinkedHashMap<>();
        map.put("cId", entity.getCId());
        map.put("email", entity.getEmail());
        // The signature covers only these two map entries, so the peer must build its string from
        // the same keys and values.
        String signString = MapUtil.getStringSortByKey(MapUtil.convertToStringMap(map));
        String sign = HAMCSHA256Util.HMACSHA256(signString, configTable.getSysSecretKey());
        syncEntity.setSign(sign);
        syncEntity.setSecretKey(configTable.getSysSecretKey());
        Connection.Response response = HttpUtil.post(configTable.getSysRequest(), JSON.toJSONString(syncEntity));
        // The original request entity is logged here, not syncEntity, so the secret key set above
        // does not appear in the log.
        log.info(String.format("url:%s,json:%s,body:%s", configTable.getSysRequest(), JSON.toJSON(entity), response.body()));
        BaseResultDto requestEntity = JSON.parseObject(response.body(), BaseResultDto.class);
        // Anything other than a parsed body with code 200 returns a generic error to the caller,
        // and the peer's message is logged.
        if (requestEntity == null || (requestEntity.getCode() != 200)) {
            log.error("system sync add transfe system accounr failed :" + (requestEntity == null ? null : requestEntity.getMsg()));
            return BaseResultDto.error();
        }
        // The data field is turned back into a JSON string and parsed again as
        // SyncTransferSystemAccountDto.
        SyncTransferSystemAccountDto dto = JSON.parseObject(requestEntity.getData().toString(), SyncTransferSystemAccountDto.class);
        return BaseResultDto.success(dto);
    }

    @JmsListener(destination = "TRANSFER_SYSTEM_WITHDRAW_CALLBACK")
    @Transactional(rollbackFor = Exception.class)
    public void customLoginTransferSystemWithdrawCallback(String content) throws Exception {
        log.info(String.format("TRANSFER_SYSTEM_WITHDRAW_CALLBACK,content:%s", content));
        FinanceBalanceTable entity = JSON.parseObject(content, FinanceBalanceTable.class);
        if (entity == null || StringUtils.isEmpty(entity.getSerial()) || entity.getTradeStatus() == null) {
            log.error("TRANSFER_SYSTEM_WITHDRAW_CALLBACK,entity is null");
            return;
        }
        FinanceTransferSystemTable transferTable = financeTransferRepository.findFirstBySerial(entity.getSerial());
        if (transferTable == null) {
            log.error("TRANSFER_SYSTEM_WITHDRAW_CALLBACK,table is null");
            return;
        }
        // Once the withdraw leg is MANAGER_COMPLETED_STATUS, repeated or late callbacks are
        // ignored, so a completed debit is never overwritten or pushed twice by this listener.
        if (!Constants.MANAGER_COMPLETED_STATUS.equals(transferTable.getWithdrawStatus())) {
            // Both the withdraw status and the overall status take the reported trade status,
            // including failure values.
            transferTable.setWithdrawStatus(entity.getTradeStatus());
            transferTable.setStatus(entity.getTradeStatus());
            financeTransferRepository.save(transferTable);

            //进行转入转账
            if (Constants.MANAGER_COMPLETED_STATUS.equals(entity.getTradeStatus())) {
                mqSendService.send("SYSTEM_SYNC_TRANSFER_SYSTEM_DEPOSIT", JSONObject.toJSONString(transferTable));
            }

        }
    }

    @JmsListener(destination = "SYSTEM_SYNC_TRANSFER_SYSTEM_DEPOSIT")
    @Transactional(rollbackFor = Exception.class)
    public void customLoginTransferSystemDeposit(String content) throws Exception {
        log.info(String.format("SYSTEM_SYNC_TRANSFER_SYSTEM_DEPOSIT,content:%s", content));

        FinanceTransferSystemTable transferTable = JSON.parseObject(content, FinanceTransferSystemTable.class);
        if (transferTable == null) {
            log.error("SYSTEM_SYNC_TRANSFER_SYSTEM_DEPOSIT,entity is null");
            return;
        }
        UserSystemConfigTable configTable = userSystemConfigRepository.findFirstBySysCode("transfer_deposit");
        if (configTable == null) {
            log.error("SYSTEM_SYNC_TRANSFER_SYSTEM_DEPOSIT,configTable is null");
            return;
        }
        SyncFinanceTransferSystemEntity entity = new SyncFinanceTransferSystemEntity();
        BeanUtils.copyProperties(transferTable, entity);
        // The local primary key is cleared so the peer receives no id from this system.
        entity.setId(null);

        Map<String, Object> map = new LinkedHashMap<>();
        map.put("cId", entity.getCId());
        map.put("serial", entity.getSerial());
        // The amount is signed as a whole number rounded HALF_UP, so 100.50 signs as "101" and
        // 100.49 as "100"; both ends must apply the same rounding for signatures to match.
        map.put("amount", String.format("%.0f", entity.getAmount().setScale(0, RoundingMode.HALF_UP).doubleValue()));
        map.put("withdrawLogin", entity.getWithdrawLogin());
        map.put("withdrawPlatform", entity.getWithdrawPlatform());
        map.put("depositLogin", entity.getDepositLogin());
        // Field order in the map is fixed, but the text that is actually signed is whatever
        // MapUtil.getStringSortByKey builds from it.
        String signString = MapUtil.getStringSortByKey(MapUtil.convertToStringMap(map));
        String sign = HAMCSHA256Util.HMACSHA256(signString, configTable.getSysSecretKey());
        entity.setSign(sign);
        entity.setSecretKey(configTable.getSysSecretKey());
        try {
            Connection.Response response = HttpUtil.post(configTable.getSysRequest(), JSON.toJSONString(entity));
            log.info(String.format("url:%s,json:%s,body:%s", configTable.getSysRequest(), toJsonWithoutSecret(entity), response.body()));
            BaseResultDto requestEntity = JSON.parseObject(response.body(), BaseResultDto.class);
            if (requestEntity == null || (requestEntity.getCode() != 200)) {
                log.error("system sync add transfe system deposit failed");
                //失败重发
                mqSendService.send("SYSTEM_SYNC_TRANSFER_SYSTEM_DEPOSIT", JSONObject.toJSONString(transferTable), 5 * 60 * 1000L);
            }
        } catch (Exception e) {
            log.error(String.format("url:%s,json:%s", configTable.getSysRequest(), toJsonWithoutSecret(entity)));
            log.error("system sync add transfe system deposit error");
            mqSendService.send("SYSTEM_SYNC_TRANSFER_SYSTEM_DEPOSIT", JSONObject.toJSONString(transferTable), 5 * 60 * 1000L);
        }
    }

    /**
     * 系统间转账入金成功回调
     *
     * @param entity
     * @throws ServiceException
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void transferSystemDepositCallBack(SyncFinanceTransferSystemEntity entity) throws ServiceException {
        log.info(String.format("transferSystemDepositCallBack:%s", toJsonWithoutSecret(entity)));
        if (Strings.isNullOrEmpty(entity.getSign())) {
            throw ServiceException.exception("signature is empty");
        }
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("cId", entity.getCId());
        map.put("serial", entity.getSerial());
        // Rebuilds the exact field set that customLoginTransferSystemDepositCallBack signs on the
        // peer, including depositPlatform and excluding withdrawPlatform.
        map.put("amount", String.format("%.0f", entity.getAmount().setScale(0, RoundingMode.HALF_UP).doubleValue()));
        map.put("withdrawLogin", entity.getWithdrawLogin());
        map.put("depositLogin", entity.getDepositLogin());
        map.put("depositPlatform", entity.getDepositPlatform());

        UserSystemConfigTable configTable = userSystemConfigRepository.findFirstBySysCode("transfer_deposit_callback");
        // A missing key makes verification impossible, so the request is refused with
        // "system_error" rather than accepted unsigned.
        if (configTable == null || Strings.isNullOrEmpty(configTable.getSysSecretKey())) {
            log.error("transferSystemDepositCallBack,configTable is null");
            throw new ServiceException("system_error");
        }
        String signString = MapUtil.getStringSortByKey(MapUtil.convertToStringMap(map));
        String sign = HAMCSHA256Util.HMACSHA256(signString, configTable.getSysSecretKey());
        // An exact string match is required; any difference in rounding, field values or key
        // yields "signature error".
        if (!entity.getSign().equals(sign)) {
            throw ServiceException.exception("signature error");
        }
        // The serial is looked up directly and the result is used without a check, so callers must
        // send a serial that exists here.
        FinanceTransferSystemTable transferTable = financeTransferRepository.findFirstBySerial(entity.getSerial());

        transferTable.setDepositStatus(Constants.MANAGER_COMPLETED_STATUS);
        transferTable.setDepositPlatform(entity.getDepositPlatform());
        transferTable.setDepositCurrency(entity.getDepositCurrency());
        transferTable.setDepositType(entity.getDepositType());
        transferTable.setModifyTime(new Date());
        financeTransferRepository.save(transferTable);
        // A missing customer throws from the email helper, which rolls back the status update
        // above.
        sendCustomTransferEmail(transferTable);
    }

    /**
     * 系统间转账下拉列表
     * @param entity
     * @return
     * @throws Exception
     */
    @Override
    public BaseResultDto transferSystemAccountDropdown(SyncFinanceTransferSystemEntity entity) throws Exception {
        SyncTransferSystemAccountDto dto = new SyncTransferSystemAccountDto();
        // transferType 0 is the default answer, and only a fully successful account lookup below
        // sets it to 1.
        dto.setTransferType(0);
        log.info(String.format("transferSystemAccountDropdown:%s", toJsonWithoutSecret(entity)));
        if (Strings.isNullOrEmpty(entity.getSign())) {
            // A missing or wrong signature still returns success, carrying the message and
            // transferType 0, so the caller must read transferType instead of relying on the
            // result code.
            return BaseResultDto.success("signature is empty",dto);
        }
        Map<String,Object> map = new LinkedHashMap<>();
        map.put("cId",entity.getCId());
        map.put("email",entity.getEmail());
        UserSystemConfigTable configTable = userSystemConfigRepository.findFirstBySysCode("transfer_account");
        if (configTable == null || Strings.isNullOrEmpty(configTable.getSysSecretKey())) {
            log.error("transferSystemAccountDropdown,configTable is null");
            return BaseResultDto.error();
        }
        String signString = MapUtil.getStringSortByKey(MapUtil.convertToStringMap(map));
        String sign = HAMCSHA256Util.HMACSHA256(signString,configTable.getSysSecretKey());
        if(! entity.getSign().equals(sign)) {
            return BaseResultDto.success("signature is error",dto);
        }
        // The customer must match both cId and email; no match returns an empty success with
        // transferType 0.
        CustomInfoTable custom = customInfoRepository.getFirstByCIdAndEmail(entity.getCId(),entity.getEmail());
        if(custom == null) {
            return BaseResultDto.success(dto);
        }
        AccountInfoListEntity accountEntity = new AccountInfoListEntity();
        accountEntity.setCustomId(custom.getId());
        BaseResultDto<List<AccountInfoDto>> resultDto = accountInfoFeignService.accountDropdown(accountEntity);
        // Only code 200 from the account service builds the list, copying each AccountInfoDto into
        // an AccountDropdownDto by matching property names.
        if(resultDto.getCode() == 200) {
            List<AccountDropdownDto> dropdownDtos = Lists.newArrayList();
            List<AccountInfoDto> dtos = resultDto.getData();
            dtos.forEach(item -> {
                AccountDropdownDto accountDropdownDto = new AccountDropdownDto();
                BeanUtils.copyProperties(item,accountDropdownDto);
                dropdownDtos.add(accountDropdownDto);
            });
            dto.setAccountList(dropdownDtos);
            dto.setTransferType(1);
            return BaseResultDto.success(dto);
        } else {
            return BaseResultDto.success(resultDto.getMsg(),dto);
        }
    }

    /**
     * 转账到系统间转账账户回调
     * @param entity
     * @throws ServiceException
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void transferSystemDeposit(SyncFinanceTransferSystemEntity entity) throws ServiceException {
        log.info(String.format("transferSystemDeposit:%s", toJsonWithoutSecret(entity)));
        if (Strings.isNullOrEmpty(entity.getSign())) {
            throw ServiceException.exception("signature is empty");
        }
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("cId", entity.getCId());
        map.put("serial", entity.getSerial());
        map.put("amount", String.format("%.0f", entity.getAmount().setScale(0, RoundingMode.HALF_UP).doubleValue()));
        map.put("withdrawLogin", entity.getWithdrawLogin());
        map.put("withdrawPlatform", entity.getWithdrawPlatform());
        map.put("depositLogin", entity.getDepositLogin());
        UserSystemConfigTable configTable = userSystemConfigRepository.findFirstBySysCode("transfer_deposit");
        if (configTable == null || Strings.isNullOrEmpty(configTable.getSysSecretKey())) {
            log.error("transferSystemDeposit,configTable is null");
            throw new ServiceException("system_error");
        }
        String signString = MapUtil.getStringSortByKey(MapUtil.convertToStringMap(map));
        String sign = HAMCSHA256Util.HMACSHA256(signString, configTable.getSysSecretKey());
        if (!entity.getSign().equals(sign)) {
            throw ServiceException.exception("signature error");
        }

        // A serial that already exists returns quietly, so the peer's five-minute resends of the
        // same push create no second record or credit.
        if (financeTransferRepository.findFirstBySerial(entity.getSerial()) != null) {
            log.info(String.format("transferSystemDeposit,serial exists:%s", entity.getSerial()));
            return;
        }
        // The deposit login must exist locally; its currency, platform and type replace whatever
        // the peer sent for those fields.
        CustomLoginTable depositTable = customLoginRepository.getFirstByLogin(entity.getDepositLogin());
        if (depositTable == null){
            throw ServiceException.exception("login error");
        }
        FinanceTransferSystemTable transferTable = new FinanceTransferSystemTable();
        // Every other field, including the statuses and amounts, is copied from the peer's payload
        // by matching property names.
        BeanUtils.copyProperties(entity, transferTable);
        transferTable.setDepositCurrency(depositTable.getCurrency());
        transferTable.setDepositPlatform(depositTable.getPlatform());
        transferTable.setDepositType(depositTable.getType());
        financeTransferRepository.save(transferTable);

        FinanceBalanceAddEntity financeBalanceAddEntity = new FinanceBalanceAddEntity();
        // The amount is positive here, a credit, and the balance step replies on
        // TRANSFER_SYSTEM_DEPOSIT_CALLBACK.
        financeBalanceAddEntity.setAmount(transferTable.getAmount());
        financeBalanceAddEntity.setSerial(transferTable.getSerial());
        financeBalanceAddEntity.setLogin(transferTable.getDepositLogin());
        financeBalanceAddEntity.setCallbackMq("TRANSFER_SYSTEM_DEPOSIT_CALLBACK");
        mqSendService.send("FINANCE_BALANCE_INFO", JSONObject.toJSONString(financeBalanceAddEntity));
    }

    @JmsListener(destination = "TRANSFER_SYSTEM_DEPOSIT_CALLBACK")
    @Transactional(rollbackFor = Exception.class)
    public void customLoginTransferSystemDepositCallback(String content) throws Exception {
        log.info(String.format("TRANSFER_SYSTEM_DEPOSIT_CALLBACK,content:%s", content));
        FinanceBalanceTable entity = JSON.parseObject(content, FinanceBalanceTable.class);
        if (entity == null || StringUtils.isEmpty(entity.getSerial()) || entity.getTradeStatus() == null) {
            log.error("TRANSFER_SYSTEM_DEPOSIT_CALLBACK,entity is null");
            return;
        }
        FinanceTransferSystemTable transferTable = financeTransferRepository.findFirstBySerial(entity.getSerial());
        if (transferTable == null) {
            log.error("TRANSFER_SYSTEM_DEPOSIT_CALLBACK,table is null");
            return;
        }
        if (!Constants.MANAGER_COMPLETED_STATUS.equals(transferTable.getDepositStatus())) {
            transferTable.setDepositStatus(entity.getTradeStatus());
            // A failure status is stored as MANAGER_FAIL_STATUS together with the balance step's
            // error note as the approve description.
            if(entity.getTradeStatus() == null || Constants.MANAGER_FAIL_STATUS.equals(entity.getTradeStatus())) {
                transferTable.setDepositStatus(Constants.MANAGER_FAIL_STATUS);
                transferTable.setApproveDesc(entity.getErrNote());
            }
            financeTransferRepository.save(transferTable);
            //累计额度
            if (Constants.MANAGER_COMPLETED_STATUS.equals(entity.getTradeStatus())) {
                // Only a completed credit adds to the login's cumulative amount and then reports
                // back to the peer.
                updateCumulativeAmount(transferTable.getDepositLogin(), transferTable.getAmount());
            }

            //同步入金结果
            if (Constants.MANAGER_COMPLETED_STATUS.equals(entity.getTradeStatus())) {
                // The record goes out as JSON to customLoginTransferSystemDepositCallBack, which
                // relays it to the peer's callback endpoint.
                mqSendService.send("SYSTEM_SYNC_TRANSFER_SYSTEM_DEPOSIT_CALLBACK", JSONObject.toJSONString(transferTable));
            }

        }
    }

    @Transactional(rollbackFor = Exception.class)
    public void updateCumulativeAmount(Long login, BigDecimal changeAmount) throws ServiceException {
        // A null or zero change returns without touching the login row.
        if (changeAmount == null || changeAmount.compareTo(BigDecimal.ZERO) == 0) {
            return;
        }
        CustomLoginTable customLoginTable = customLoginRepository.findFirstByLogin(login);
        if (customLoginTable == null) {
            // A missing login throws, which rolls back the deposit status already saved by the
            // calling listener.
            throw ServiceException.exception("info_not_found");
        }
        //累计额度
        if (customLoginTable.getCumulativeAmount() == null) {
            customLoginTable.setCumulativeAmount(BigDecimal.ZERO);
        }
        customLoginTable.setCumulativeAmount(customLoginTable.getCumulativeAmount().add(changeAmount));
        //激活
        if ((customLoginTable.getQuotaAmount() == null || customLoginTable.getQuotaAmount().compareTo(BigDecimal.ZERO) <= 0 ||
                customLoginTable.getQuotaAmount().compareTo(customLoginTable.getCumulativeAmount()) <= 0) && customLoginTable.getActivation() != null && !customLoginTable.getActivation().equals(1)) {
            customLoginTable.setActivation(1);
            // A login that is not yet valid is also made valid, with its login status reset to
            // pending and its status counter reset to 0.
            if (customLoginTable.getValid() == null || !customLoginTable.getValid().equals(1)) {
                customLoginTable.setValid(1);
                customLoginTable.setLoginStatus(Constants.MANAGER_PENDING_STATUS);
                customLoginTable.setLoginStatusNumber(0);
            }

        }
        customLoginRepository.save(customLoginTable);
    }

    //回调同步数据
    @JmsListener(destination = "SYSTEM_SYNC_TRANSFER_SYSTEM_DEPOSIT_CALLBACK")
    @Transactional(rollbackFor = Exception.class)
    public void customLoginTransferSystemDepositCallBack(String content) throws Exception {
        log.info(String.format("SYSTEM_SYNC_TRANSFER_SYSTEM_DEPOSIT_CALLBACK,content:%s", content));
        FinanceTransferSystemTable transferTable = JSON.parseObject(content, FinanceTransferSystemTable.class);
        if (transferTable == null) {
            log.error("SYSTEM_SYNC_TRANSFER_SYSTEM_DEPOSIT_CALLBACK,entity is null");
            return;
        }
        UserSystemConfigTable configTable = userSystemConfigRepository.findFirstBySysCode("transfer_deposit_callback");
        if (configTable == null) {
            log.error("SYSTEM_SYNC_TRANSFER_SYSTEM_DEPOSIT_CALLBACK,configTable is null");
            return;
        }
        SyncFinanceTransferSystemEntity entity = new SyncFinanceTransferSystemEntity();
        BeanUtils.copyProperties(transferTable, entity);
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("cId", entity.getCId());
        map.put("serial", entity.getSerial());
        // Same whole-number HALF_UP amount rule as the deposit push, so 250.50 signs as "251".
        map.put("amount", String.format("%.0f", entity.getAmount().setScale(0, RoundingMode.HALF_UP).doubleValue()));
        map.put("withdrawLogin", entity.getWithdrawLogin());
        map.put("depositLogin", entity.getDepositLogin());
        map.put("depositPlatform", entity.getDepositPlatform());

        String signString = MapUtil.getStringSortByKey(MapUtil.convertToStringMap(map));
        String sign = HAMCSHA256Util.HMACSHA256(signString, configTable.getSysSecretKey());
        entity.setSign(sign);
        entity.setSecretKey(configTable.getSysSecretKey());
        try {
            Connection.Response response = HttpUtil.post(configTable.getSysRequest(), JSON.toJSONString(entity));
            log.info(String.format("url:%s,json:%s,body:%s", configTable.getSysRequest(), toJsonWithoutSecret(entity), response.body()));
            BaseResultDto requestEntity = JSON.parseObject(response.body(), BaseResultDto.class);
            if (requestEntity == null || (requestEntity.getCode() != 200)) {
                log.error("system sync add transfe system deposit failed");
                //失败重发
                mqSendService.send("SYSTEM_SYNC_TRANSFER_SYSTEM_DEPOSIT_CALLBACK", JSONObject.toJSONString(transferTable), 5 * 60 * 1000L);
            }
        } catch (Exception e) {
            log.error(String.format("url:%s,json:%s", configTable.getSysRequest(), toJsonWithoutSecret(entity)));
            log.error("system sync add transfe system deposit callback error");
            mqSendService.send("SYSTEM_SYNC_TRANSFER_SYSTEM_DEPOSIT_CALLBACK", JSONObject.toJSONString(transferTable), 5 * 60 * 1000L);
        }
    }


    /**
     * Mails the customer, at the customer's own email address, that the transfer has arrived and
     * records a web notice. A missing customer throws "user_not_exist_error".
     */
    private void sendCustomTransferEmail(FinanceTransferSystemTable table) throws ServiceException {
        CustomInfoTable customInfoTable = customInfoRepository.getFirstById(table.getCustomId());
        if (customInfoTable == null) {
            //用户信息不存在
            throw new ServiceException("user_not_exist_error");
        }
        Map<String, String> map = new HashMap<>(10);
        String name = CustomInfoUtil.getName(customInfoTable);
        map.put("V_NAME_V", name);
        map.put("V_DEPOSIT_LOGIN_V", String.valueOf(table.getDepositLogin()));
        map.put("V_DEPOSIT_AMOUNT_V", table.getDepositAmount() == null ? "" : String.format("%.2f", table.getDepositAmount().doubleValue()));
        map.put("V_WITHDRAW_LOGIN_V", String.valueOf(table.getWithdrawLogin()));
        map.put("V_WITHDRAW_AMOUNT_V", table.getWithdrawAmount() == null ? "" : String.format("%.2f", table.getWithdrawAmount().doubleValue()));
        map.put("V_DATE_TIME_V", DateUtil.formatTime());


        SysEmailSendEntity sysEmailSendEntity = new SysEmailSendEntity();
        sysEmailSendEntity.setSubject("ACME DEPOSIT");
        sysEmailSendEntity.setEmailSendEnum(EmailSendEnum.CUSTOM_FINANCE_TRANSFER_NOTICE);
        sysEmailSendEntity.setMap(map);
        // CountryUtil.isCN on the customer's country chooses between the CN and EN templates.
        if (CountryUtil.isCN(customInfoTable.getCountry())) {
            sysEmailSendEntity.setTemplateName("CUSTOM_FINANCE_TRANSFER_NOTICE_NAME_CN");
        } else {
            sysEmailSendEntity.setTemplateName("CUSTOM_FINANCE_TRANSFER_NOTICE_NAME_EN");
        }
        sysEmailSendEntity.setUsers(customInfoTable.getEmail());
        // As in sendTransferEmail, send failures are printed and swallowed, and the notice record
        // is queued only after a successful send.
        try {
            emailService.sendEmail(sysEmailSendEntity);
            WebNoticeRecordAndEmailMqEntity mqEntity = new WebNoticeRecordAndEmailMqEntity(sysEmailSendEntity, table.getCId());
            mqSendService.send("WEB_NOTICE_PUT_RECORD", mqEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the view into the search DTO by matching property names; properties with no match are
     * left at their defaults.
     */
    private FinanceTransferSystemSearchDto transform(FinanceTransferSystemView financeTransferView) {
        FinanceTransferSystemSearchDto financeTransferSearchDto = new FinanceTransferSystemSearchDto();
        BeanUtils.copyProperties(financeTransferView, financeTransferSearchDto);
        return financeTransferSearchDto;
    }

    // 日志输出时去掉密钥字段
    private static String toJsonWithoutSecret(Object obj) {
        // Only the property named secretKey is excluded, so this is the form used when logging
        // sync entities that carry the signing key.
        SimplePropertyPreFilter filter = new SimplePropertyPreFilter();
        filter.getExcludes().add("secretKey");
        return JSON.toJSONString(obj, filter);
    }


    /**
     * 获取订单编号 PTS前缀
     *
     * @return
     */
    private String getOrderNo() {
        // Serials use the "PTS" prefix, and their uniqueness rests on GetRandom; a duplicate would
        // make serial lookups return the first match only.
        String orderNo = GetRandom.getOrderNo("PTS");
        return orderNo;
    }
}
