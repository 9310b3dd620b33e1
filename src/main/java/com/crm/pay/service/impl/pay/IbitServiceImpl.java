/*
 * Runs deposits and withdrawals through one remote payment channel. The two pay methods save a
 * deposit record, post an order to the channel and return the payment URL it answers with;
 * withdraw posts a payout and then marks the withdrawal approved. Each outgoing request is a map
 * of plain fields plus an encryptedData field built from the map's JSON with the channel's public
 * key. Callbacks are acted on only after their encryptedData decrypts with the private key; the
 * parsed fields then replace the request's own, and drive the deposit update or the regular or
 * agent withdrawal update.
 */
package com.crm.pay.service.impl.pay;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.crm.pay.entity.callback.IbitCallbackEntity;
import com.crm.pay.entity.property.IbitPayPropertyEntity;
import com.crm.pay.entity.property.IbitPayWithdrawPropertyEntity;
import com.crm.pay.service.FinanceDepositService;
import com.crm.pay.service.IbitService;
import com.crm.pay.service.impl.base.BasePayServiceImpl;
import com.crm.pay.utils.RSAIbitUtil;
import com.crm.rely.backend.core.constant.Constants;
import com.crm.rely.backend.core.dto.finance.withdraw.FinanceWithdrawDto;
import com.crm.rely.backend.core.dto.finance.withdraw.automatic.FinanceWithdrawIbitDto;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositCallbackUpdateEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceMerchantDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.FinanceWithdrawApproveChannelEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.FinanceWithdrawApproveChannelSubmitEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.automatic.FinanceWithdrawIbitEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.automatic.FinanceWithdrawInfoEntity;
import com.crm.rely.backend.core.pojo.table.FinanceDepositTable;
import com.crm.rely.backend.core.pojo.table.SysRemitChannelTable;
import com.crm.rely.backend.core.pojo.table.SysRemittanceChannelTable;
import com.crm.rely.backend.exception.PayValidatedException;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.util.HttpUtil;
import com.google.common.base.Strings;

import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;

import org.jsoup.Connection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class IbitServiceImpl extends BasePayServiceImpl implements
		IbitService {

	private final static Logger log = LoggerFactory
			.getLogger(IbitServiceImpl.class);

	/**
	 * Saves the deposit record before the order is sent and applies the callback result to that
	 * record afterwards.
	 */
	@Autowired
	private FinanceDepositService financeDepositService;

	/**
	 * Sends a deposit order and returns the payment URL from the response. It throws system_error
	 * on an empty body, and the channel's message when the JSON is empty or its code is missing or
	 * at least 40000. For example, code 40001 fails, while code 200 moves on to read data.url.
	 */
	private static String getUrl(IbitPayPropertyEntity propertyEntity,
			Map<String, String> map) throws Exception {
		// The encrypted value is computed over the map before encryptedData is added, so it covers
		// only the plain order fields, which are still sent alongside it.
		String sign = getSign(propertyEntity.getPublicKey(), map);
		map.put("encryptedData", sign);
		String jsonString = JSON.toJSONString(map);
		Map<String, String> header = new HashMap<>(1);
		header.put("Content-Type", "application/json;charset=UTF-8");
		log.info(String.format("send rul:%s,params:%s",
				propertyEntity.getBaseUrl() + propertyEntity.getDepositUrl(),
				JSON.toJSONString(jsonString)));
		Connection.Response response = HttpUtil.post(propertyEntity.getBaseUrl()
				+ propertyEntity.getDepositUrl(), header, JSON.toJSON(map));
		String body = response.body();
		log.info(String.format("get url body:%s", body));
		if (Strings.isNullOrEmpty(body)) {
			throw new ServiceException("system_error");
		}
		JSONObject jsonObject = JSON.parseObject(body);
		if ((jsonObject == null)
				|| (jsonObject.size() <= 0 || jsonObject.getInteger("code") == null
						|| jsonObject.getInteger("code") >= 40000)) {
			// The channel's own message is passed up so the caller sees why the order was refused.
			throw new PayValidatedException(jsonObject == null ? "system_error"
					: jsonObject.getString("message"));
		}
		String url = jsonObject.getJSONObject("data").getString("url");
		log.info(String.format("支付请求,请求orderNo:%s,请求url:%s",
				map.get("merchantOrderNo"), url));
		return url;
	}

	public static void main(String[] args) throws Exception {

	}

	/**
	 * Serialises the map to JSON, encrypts it with the given public key and returns the result.
	 * Callers put that result under encryptedData only after this call, so it never encrypts
	 * itself.
	 */
	private static String getSign(String publicKey, Map<String, String> map)
			throws Exception {
		String jsonString = JSON.toJSONString(map);
		String signString = RSAIbitUtil.encryptByPublicKey(jsonString,
				publicKey);
		log.info(String.format("orderNo:%s,sign string:%s,sign:%s",
				map.get("merchantOrderNo"), jsonString, signString));
		return signString;
	}

	/**
	 * Deposit for a customer. The channel's currency is set on the request before saving, so the
	 * stored record and the order use the channel's currency.
	 */
	@Override
	@Transactional(rollbackFor = Exception.class)
	public String pay(FinanceDepositAddEntity balanceSaveEntity,
			InfoEntity infoEntity) throws Exception {
		SysRemittanceChannelTable channel = getPayChannel(balanceSaveEntity
				.getPayType());
		IbitPayPropertyEntity payProperty = getPayProperty(channel,
				IbitPayPropertyEntity.class);
		balanceSaveEntity.setCurrency(channel.getCurrency());
		// The record must exist first, because its serial, login, converted amount and currency
		// fill the order map.
		FinanceDepositTable financeDepositTable = financeDepositService.save(
				balanceSaveEntity, channel);
		Map<String, String> map = new HashMap<>(6);
		map.put("merchantNo", payProperty.getMerchantNo());
		// The converted amount is rounded up to a whole number, then printed with two decimals.
		// For example, 100.01 becomes 101 and is sent as "101.00", so the customer never pays less
		// than the converted amount.
		map.put("amount", String.format("%.2f", financeDepositTable
				.getTransformAmount().setScale(0, RoundingMode.UP)
				.doubleValue()));
		map.put("currencyType", financeDepositTable.getTransformCurrency());
		// The merchant order number joins the deposit serial and the login with an underscore,
		// e.g. serial D1 and login 5001 give "D1_5001". The channel echoes it back in the
		// callback.
		map.put("merchantOrderNo", financeDepositTable.getSerial() + "_"
				+ financeDepositTable.getLogin());
		map.put("customerName", financeDepositTable.getName());
		map.put("redirectUrl", payProperty.getRedirectUrl());
		map.put("hideUsdt", "true");
		String url = getUrl(payProperty, map);
		financeDepositTable.setFormUrl(url);
		sendDepostiEmail(financeDepositTable);
		return url;
	}

	/**
	 * Merchant deposit. It builds the same order as the customer deposit, but takes name, ID
	 * number and phone from the request rather than from the saved record, and adds the record's
	 * country.
	 */
	@Override
	@Transactional(rollbackFor = Exception.class)
	public String pay(FinanceMerchantDepositAddEntity balanceSaveEntity)
			throws Exception {
		SysRemittanceChannelTable channel = getPayChannel(balanceSaveEntity
				.getPayType());
		IbitPayPropertyEntity payProperty = getPayProperty(channel,
				IbitPayPropertyEntity.class);
		balanceSaveEntity.setCurrency(channel.getCurrency());
		FinanceDepositTable financeDepositTable = financeDepositService.save(
				balanceSaveEntity, channel);
		Map<String, String> map = new HashMap<>(6);
		map.put("merchantNo", payProperty.getMerchantNo());
		map.put("amount", String.format("%.2f", financeDepositTable
				.getTransformAmount().setScale(0, RoundingMode.UP)
				.doubleValue()));
		map.put("currencyType", financeDepositTable.getTransformCurrency());
		map.put("merchantOrderNo", financeDepositTable.getSerial() + "_"
				+ financeDepositTable.getLogin());
		map.put("customerName", balanceSaveEntity.getName());
		map.put("customerCountry", financeDepositTable.getCountry());
		map.put("customerIdCardNumber", balanceSaveEntity.getIdentity());
		map.put("customerPhoneNumber", balanceSaveEntity.getPhone());
		map.put("redirectUrl", payProperty.getRedirectUrl());
		map.put("hideUsdt", "true");
		String url = getUrl(payProperty, map);
		financeDepositTable.setFormUrl(url);
		sendDepostiEmail(financeDepositTable);
		return url;
	}

	/**
	 * Deposit callback using the default deposit pay type.
	 */
	@Override
	@Transactional(rollbackFor = Exception.class)
	public void callback(IbitCallbackEntity callbackEntity) throws Exception {
		callback(callbackEntity, "IBIT_PAY_TYPE");
	}

	/**
	 * Handles a deposit callback for the given pay type. An empty encryptedData or a failed
	 * decryption throws "fail", which rolls back the transaction and leaves the deposit unchanged.
	 */
	@Transactional(rollbackFor = Exception.class)
	@Override
	public void callback(IbitCallbackEntity callbackEntity, String payType)
			throws Exception {
		log.info(String.format("Ibit callback  data:%s",
				JSON.toJSONString(callbackEntity)));
		if (Strings.isNullOrEmpty(callbackEntity.getEncryptedData())) {
			log.error("Ibit pay callback data is null");
			throw new ServiceException("fail");
		}
		IbitPayPropertyEntity payProperty = getPayProperty(payType, false,
				IbitPayPropertyEntity.class);
		boolean flag = validate(callbackEntity, payProperty);
		if (!flag) {
			throw new ServiceException("fail");
		}
		// By this point validate has overwritten the order numbers and state with the decrypted
		// values, so the update uses only the decrypted fields.
		FinanceDepositCallbackUpdateEntity balanceCallbackUpdateEntity = getFinanceDepositCallbackUpdateEntity(4,
				callbackEntity.getMerchantOrderNo(),
				callbackEntity.getOrderNo(),
				callbackEntity.getState(), callbackEntity);
		financeDepositService.updateCallback(balanceCallbackUpdateEntity);
	}

	/**
	 * Builds the payout form for a withdrawal. A withdrawInfoType of null or 1 reads the regular
	 * withdrawal; any other value reads the agent withdrawal.
	 */
	@Override
	public FinanceWithdrawIbitDto withdrawInfo(FinanceWithdrawInfoEntity entity)
			throws Exception {
		FinanceWithdrawDto withdrawDto = null;
		if (entity.getWithdrawInfoType() == null
				|| entity.getWithdrawInfoType().equals(1)) {
			withdrawDto = financeWithdrawService.searchSingle(entity.getId());
		} else {
			withdrawDto = financeAgentWithdrawService.searchSingle(entity
					.getId());
		}
		// The pay type is fixed to the remit channel, whatever the caller sent, and the DTO
		// carries that same value back.
		entity.setPayType("IBIT_PAY_TYPE_REMIT");
		SysRemitChannelTable withdrawChannel = getWithdrawChannel(entity
				.getPayType());
		FinanceWithdrawIbitDto dto = new FinanceWithdrawIbitDto();
		dto.setCurrencyType(withdrawDto.getTransformCurrency());
		dto.setBankAccountName(withdrawDto.getName());
		dto.setBankAccountNumber(withdrawDto.getBankCardNum());
		// The amount is truncated to two decimals, e.g. 12.349 becomes "12.34", so the payout
		// never exceeds the converted amount. A null amount stays null.
		dto.setAmount(withdrawDto.getTransformAmount() == null ? null : String
				.valueOf(withdrawDto.getTransformAmount().setScale(2,
						RoundingMode.DOWN)));
		dto.setBankName(withdrawDto.getBankName());
		dto.setBankBranchName(withdrawDto.getBankBranchName());
		dto.setId(withdrawDto.getId());
		dto.setSerial(withdrawDto.getSerial());
		dto.setWithdrawUrl(withdrawChannel.getWithdrawUrl());
		dto.setPayType(entity.getPayType());
		return dto;
	}

	/**
	 * Submits a payout and then approves the withdrawal with the passed status. It picks the
	 * regular or agent service by the same withdrawInfoType rule as withdrawInfo.
	 */
	@Override
	@Transactional(rollbackFor = Exception.class)
	public void withdraw(FinanceWithdrawIbitEntity entity) throws Exception {
		FinanceWithdrawDto withdrawDto = null;
		if (entity.getWithdrawInfoType() == null
				|| entity.getWithdrawInfoType().equals(1)) {
			withdrawDto = financeWithdrawService.searchSingle(entity.getId());
		} else {
			withdrawDto = financeAgentWithdrawService.searchSingle(entity
					.getId());
		}
		// Customer id, serial and login come from the stored withdrawal, not the request, so the
		// payout's merchant order number is the stored serial.
		entity.setCId(withdrawDto.getCId());
		entity.setSerial(withdrawDto.getSerial());
		entity.setLogin(withdrawDto.getLogin());
		IbitPayWithdrawPropertyEntity ibitPayWithdrawProperty = getWithdrawProperty(
				"IBIT_PAY_TYPE_REMIT", IbitPayWithdrawPropertyEntity.class);
		// Approval comes after the payout, so a refused payout throws before anything is approved
		// and the transaction rolls back.
		payout(entity, ibitPayWithdrawProperty);
		FinanceWithdrawApproveChannelSubmitEntity financeWithdrawApproveChannelSubmitEntity = new FinanceWithdrawApproveChannelSubmitEntity();
		financeWithdrawApproveChannelSubmitEntity
				.setSubmitStatus(Constants.PASSED_STATUS);
		financeWithdrawApproveChannelSubmitEntity.setId(entity.getId());
		financeWithdrawApproveChannelSubmitEntity.setActualPayType(entity
				.getPayType());
		if (entity.getWithdrawInfoType() != null
				&& !entity.getWithdrawInfoType().equals(1)) {
			financeAgentWithdrawService
					.approve(financeWithdrawApproveChannelSubmitEntity);
		} else {
			financeWithdrawService.approve(financeWithdrawApproveChannelSubmitEntity);
		}
	}

	/**
	 * Posts the payout request with the same encryptedData scheme as deposits. It throws unless
	 * the HTTP status is 200 and the JSON code is present and below 40000. It returns nothing,
	 * because success is judged only by those checks.
	 */
	private void payout(FinanceWithdrawIbitEntity entity,
			IbitPayWithdrawPropertyEntity propertyEntity) throws Exception {
		log.info(String.format("payout json:%s", JSON.toJSON(entity)));
		Map<String, String> map = new HashMap<>();
		map.put("merchantNo", propertyEntity.getMerchantNo());
		map.put("merchantOrderNo", entity.getSerial());
		map.put("currencyType", entity.getCurrencyType());
		map.put("bankAccountName", entity.getBankAccountName());
		map.put("bankAccountNumber", entity.getBankAccountNumber());
		map.put("amount", entity.getAmount());
		map.put("bankName", entity.getBankName());
		map.put("bankBranchName", entity.getBankBranchName());
		String sign = getSign(propertyEntity.getPublicKey(), map);
		map.put("encryptedData", sign);
		Map<String, String> headers = new HashMap<>();
		headers.put("Content-Type", "application/json; charset=UTF-8");

		Connection.Response response = HttpUtil.post(propertyEntity.getBaseUrl()
				+ propertyEntity.getWithdrawUrl(), headers, map);
		log.info(String.format("url:%s,json:%s,body:%s", propertyEntity.getBaseUrl()
				+ propertyEntity.getWithdrawUrl(), map, response.body()));
		if (response.statusCode() != 200) {
			throw new PayValidatedException("Payment platform is abnormal, please try again later or contact customer service.");
		}
		JSONObject jsonObject = JSON.parseObject(response.body());
		Integer code = jsonObject == null ? null : jsonObject.getInteger("code");
		if (code == null || code >= 40000) {
			throw new PayValidatedException("Payment platform is abnormal, please try again later or contact customer service.");
		}
	}

	/**
	 * Withdrawal callback. It returns "fail" without updating anything when decryption fails, and
	 * "success" once the update has been passed on.
	 */
	@Override
	@Transactional(rollbackFor = Exception.class)
	public String withdrawCallback(Integer withdrawType,
			IbitCallbackEntity callbackEntity) throws Exception {
		log.info(String.format("callback data:%s", callbackEntity));
		IbitPayWithdrawPropertyEntity withdrawProperty = getWithdrawProperty(
				"IBIT_PAY_TYPE_REMIT", IbitPayWithdrawPropertyEntity.class);
		boolean flag = withdrawCallbackValidate(callbackEntity, withdrawProperty);
		if (!flag) {
			log.error("ibit withdraw callback verification signature error");
			return "fail";
		}
		Integer status = callbackEntity.getState();
		String merchantOrderNo = callbackEntity.getMerchantOrderNo();
		String orderNo = callbackEntity.getOrderNo();
		log.info("ibit withdraw callback--Status:" + status
				+ ", merchantOrderNo:" + merchantOrderNo + ", orderNo:"
				+ orderNo);
		FinanceWithdrawApproveChannelEntity financeWithdrawApproveChannelEntity = new FinanceWithdrawApproveChannelEntity();
		financeWithdrawApproveChannelEntity.setChannelSerial(orderNo);

		// Only state 4 counts as success; any other state, including a missing one, is recorded as
		// a failed callback.
		if ((status != null) && (status == 4)) {
			financeWithdrawApproveChannelEntity
					.setCallbackStatus(Constants.CALLBACE_SUCCESS_STATUS);
		} else {
			financeWithdrawApproveChannelEntity
					.setCallbackStatus(Constants.CALLBACE_FAIL_STATUS);
		}
		financeWithdrawApproveChannelEntity.setSerial(merchantOrderNo);
		// serials starting with "PWC" are agent withdrawals
		if (Strings.isNullOrEmpty(merchantOrderNo)
				|| !merchantOrderNo.startsWith("PWC")) {
			withdrawType = 1;
		} else {
			withdrawType = 2;
		}
		if (withdrawType != null && !withdrawType.equals(1)) {
			financeAgentWithdrawService
					.channel(financeWithdrawApproveChannelEntity);
		} else {
			financeWithdrawService.approve(financeWithdrawApproveChannelEntity);
		}
		return "success";
	}

	/**
	 * Decrypts encryptedData with the deposit channel's private key and parses it as a callback.
	 * Any exception during this, such as a bad key, bad ciphertext or bad JSON, yields false
	 * instead of propagating.
	 */
	private boolean validate(IbitCallbackEntity callbackEntity,
			IbitPayPropertyEntity payProperty) throws Exception {
		try {
			String content = RSAIbitUtil.decryptByPrivateKey(
					callbackEntity.getEncryptedData(),
					payProperty.getPrivateKey());
			IbitCallbackEntity entity = JSON.parseObject(content,
					IbitCallbackEntity.class);
			entity.setEncryptedData(callbackEntity.getEncryptedData());
			// Copies every decrypted field onto the incoming object, so callers read the decrypted
			// values. encryptedData was set on the parsed copy first so that the copy does not
			// clear it.
			BeanUtils.copyProperties(entity, callbackEntity);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Same check as validate, but it uses the withdrawal channel's private key, so deposit and
	 * withdrawal callbacks can use different key pairs.
	 */
	private boolean withdrawCallbackValidate(IbitCallbackEntity callbackEntity,
			IbitPayWithdrawPropertyEntity payProperty) throws Exception {
		try {
			String content = RSAIbitUtil.decryptByPrivateKey(
					callbackEntity.getEncryptedData(),
					payProperty.getPrivateKey());
			IbitCallbackEntity entity = JSON.parseObject(content,
					IbitCallbackEntity.class);
			entity.setEncryptedData(callbackEntity.getEncryptedData());
			BeanUtils.copyProperties(entity, callbackEntity);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
