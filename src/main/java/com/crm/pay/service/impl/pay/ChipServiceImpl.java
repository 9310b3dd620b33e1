/*
 * Takes deposits through a gateway that uses RSA signatures. pay saves the deposit on the
 * "CHIP_PAY_KEY" channel, posts an order signed with SHA256withRSA and the configured private key,
 * and returns the link from the response. callback rebuilds a key-sorted string from the
 * notification fields, checks it against the configured public key, and updates the deposit. The
 * two getSignString overloads differ: the order version signs and returns a signature, while the
 * callback version returns only the plain string, adding optional fields only when they are
 * present.
 */
package com.crm.pay.service.impl.pay;

import com.alibaba.fastjson.JSON;
import com.crm.pay.entity.callback.ChipCallbackEntity;
import com.crm.pay.entity.chip.ChipOrderEntity;
import com.crm.pay.entity.chip.ChipResponseEntity;
import com.crm.pay.entity.property.ChipPropertyEntity;
import com.crm.pay.service.ChipService;
import com.crm.pay.service.FinanceDepositService;
import com.crm.pay.service.impl.base.BasePayServiceImpl;
import com.crm.rely.backend.core.constant.Constants;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositCallbackUpdateEntity;
import com.crm.rely.backend.core.pojo.table.FinanceDepositTable;
import com.crm.rely.backend.core.pojo.table.SysRemittanceChannelTable;
import com.crm.rely.backend.exception.PayValidatedException;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.util.AESUtil;
import com.crm.rely.backend.util.HttpUtil;
import com.crm.rely.backend.util.MapUtil;
import com.crm.rely.backend.util.SignUtil;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jsoup.Connection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ChipServiceImpl extends BasePayServiceImpl implements ChipService {

    private static final Logger log = LoggerFactory.getLogger (ChipServiceImpl.class);

    @Autowired
    private FinanceDepositService financeDepositService;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public String pay(FinanceDepositAddEntity balanceSaveEntity, InfoEntity infoEntity) throws Exception {
        SysRemittanceChannelTable channel = getPayChannel ("CHIP_PAY_KEY");
        ChipPropertyEntity payProperty = getPayProperty (channel,ChipPropertyEntity.class);
        // The currencies are set before save so that the saved record carries them.
        balanceSaveEntity.setCurrency (channel.getCurrency ());
        balanceSaveEntity.setTransformCurrency (channel.getTransformCurrency ());
        FinanceDepositTable balanceTable = financeDepositService.save (balanceSaveEntity,channel);
        /******请求数据********/
        String url = this.getUrl (payProperty,infoEntity,balanceTable);
        balanceTable.setFormUrl (url);
        return url;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void callback(ChipCallbackEntity callbackEntity) throws Exception {
        log.info (String.format ("callback orderNo:%s,callback data:%s",callbackEntity.getCompanyOrderNum (),JSON.toJSONString (callbackEntity)));
        // The callback carries no channel, so the gateway settings are loaded by key.
        ChipPropertyEntity payProperty = getPayProperty ("CHIP_PAY_KEY",false,ChipPropertyEntity.class);
        /***********初始化callbak ticket参数***********/
        boolean flag = this.validate (callbackEntity,payProperty);
        // A failed check returns normally instead of throwing, so the caller sees success while
        // the deposit stays unchanged.
        if(!flag){
            return ;
        }
        // "1" is passed with the trade status; the update's callback status is compared below with
        // Constants.CALLBACE_SUCCESS_STATUS.
        FinanceDepositCallbackUpdateEntity balanceCallbackUpdateEntity = this.getFinanceDepositCallbackUpdateEntity (
                "1",callbackEntity.getCompanyOrderNum (),callbackEntity.getIntentOrderNo (),callbackEntity.getTradeStatus (),callbackEntity);
        /***********校验更新：渠道存款*******************/
        if (Constants.CALLBACE_SUCCESS_STATUS.equals (balanceCallbackUpdateEntity.getCallbackStatus ())) {
            // The transform amount is set from total only on success. new BigDecimal throws if
            // total is null or not numeric, which rolls back the update.
            balanceCallbackUpdateEntity.setTransformAmount (new BigDecimal(callbackEntity.getTotal ()));
        }
        financeDepositService.updateCallback (balanceCallbackUpdateEntity);
    }

    /**
     * 请求支付，返回地址
     * @param propertyEntity
     * @param infoEntity
     * @param balanceTable
     * @return
     * @throws ServiceException
     * @throws IOException
     * @throws PayValidatedException
     * @throws ParseException
     */
    private String getUrl(ChipPropertyEntity propertyEntity, InfoEntity infoEntity, FinanceDepositTable balanceTable) throws ServiceException, IOException, PayValidatedException, ParseException {
        ChipOrderEntity chipOrderEntity = new ChipOrderEntity ();
        chipOrderEntity.setCompanyId (propertyEntity.getCompanyId ());
        // The coin quantity is the saved amount rounded half-up to whole units, so 10.5 becomes 11
        // and 10.49 becomes 10. This uses the amount, not the transform amount.
        chipOrderEntity.setCoinQuantity (balanceTable.getAmount ().setScale (0, RoundingMode.HALF_UP));
        // The order number is serial plus "_" plus login, for example "5001_100", and the callback
        // returns it as companyOrderNum.
        chipOrderEntity.setCompanyOrderNum (balanceTable.getSerial () + "_" + balanceTable.getLogin ());
        chipOrderEntity.setPhone (infoEntity.getCustomInfo ().getPhone ());
        // The sync URL is the pickup page the browser returns to, and the async URL receives the
        // server callback.
        chipOrderEntity.setSyncUrl (propertyEntity.getPickupUrl ());
        chipOrderEntity.setAsyncUrl (propertyEntity.getCallbackUrl ());
        //签名
        String sign = getSignString (propertyEntity,chipOrderEntity);
        // The signature is taken over the finished fields and stored before serialization, so it
        // travels inside the JSON body.
        chipOrderEntity.setSign (sign);
        String data = JSON.toJSONString (chipOrderEntity);
        log.info (String.format ("chip send address:%s,request params:%s",propertyEntity.getBaseUrl () +propertyEntity.getAddOrder (),data));
        // The body is posted as a pre-serialized JSON string to base URL plus order path.
        Connection.Response response = HttpUtil.post (propertyEntity.getBaseUrl ()+propertyEntity.getAddOrder (),data);
        log.info (String.format ("chip Response:%s",response.body ()));
        ChipResponseEntity chipResponseEntity = JSON.parseObject (response.body (), ChipResponseEntity.class);
        // The response counts as a success only when both code and success are present, code
        // equals 200 and success is true. Otherwise the gateway's message is thrown, or a generic
        // message when the body cannot be parsed.
        if(chipResponseEntity == null || chipResponseEntity.getCode () == null || chipResponseEntity.getSuccess () == null || !chipResponseEntity.getCode ().equals (200) || !chipResponseEntity.getSuccess ()){
            if (chipResponseEntity != null) {
                throw new PayValidatedException(chipResponseEntity.getMsg());
            } else {
                throw new PayValidatedException("Payment platform is abnormal, please try again later or contact customer service.");
            }
        }
        // A successful response with no data object throws a NullPointerException here.
        String url = chipResponseEntity.getData ().getLink ();
        log.info (String.format ("pay request,request orderNo:%s,request url:%s",chipOrderEntity.getCompanyOrderNum (),url));
        return url;
    }

    private boolean validate(ChipCallbackEntity callbackEntity, ChipPropertyEntity payProperty) throws Exception {
        // _sign is used only for logging; the check reads the signature from the entity again.
        String _sign = callbackEntity.getSign ();
        String signString = getSignString (payProperty,callbackEntity);
        // The signature is checked with SHA256withRSA against the configured public key over the
        // rebuilt string.
        boolean verify = SignUtil.verifySignSHA256withRSA (payProperty.getPub (),signString,callbackEntity.getSign ());
        log.info (String.format ("order no:%s,callback result sign compare--callback sign:%s",callbackEntity.getCompanyOrderNum (),_sign));
        return verify;
    }

    public static void main(String[] args) {
        String aesKey = "";
        String encryptedStr = "YOUR_ENCRYPTED_VALUE";
        String encrypt = AESUtil.encrypt(aesKey,encryptedStr);
        System.out.println(encrypt);
        String decrypt = AESUtil.decrypt("",encryptedStr);
        System.out.println(decrypt);
    }

    /**
     * The request signature covers six fields in key order as sorted by MapUtil.sortByKey. The
     * sign field is left out, and the result is signed with the configured private key.
     */
    private static String getSignString(ChipPropertyEntity propertyEntity, ChipOrderEntity orderEntity){
        Map<String, String> map = new LinkedHashMap<>(14);
        map.put ("companyId",String.valueOf (orderEntity.getCompanyId ()));
        // The quantity is written without trailing zeros in plain notation, so 100 at scale 0
        // gives "100", not "1E+2".
        map.put ("coinQuantity",orderEntity.getCoinQuantity ().stripTrailingZeros ().toPlainString ());
        map.put ("companyOrderNum",orderEntity.getCompanyOrderNum ());
        map.put ("syncUrl",orderEntity.getSyncUrl ());
        map.put ("asyncUrl",orderEntity.getAsyncUrl ());
        map.put ("phone",orderEntity.getPhone ());
        String signString = MapUtil.getString (MapUtil.sortByKey (map,false));
        String sign = SignUtil.signSHA256withRSA (propertyEntity.getPri (),signString);
        log.info (String.format ("支付请求加密处理--request orderNo:%s,request string:%s,加密结果sign:%s",orderEntity.getCompanyOrderNum (),signString,sign));
        return sign;
    }

    /**
     * 回调验证拼接方式，和请求拼接方式有差异
     * @param propertyEntity
     * @param callbackEntity
     * @return
     */
    private String getSignString(ChipPropertyEntity propertyEntity,ChipCallbackEntity callbackEntity){
        //只拼接存在的字段，sign不参与校验
        Map<String, String> map = new LinkedHashMap<>(13);
        // Only the fields the gateway sends are included; sign itself never enters the string.
        map.put ("companyOrderNum",callbackEntity.getCompanyOrderNum ());
        map.put ("intentOrderNo",callbackEntity.getIntentOrderNo ());
        map.put ("coinAmount",callbackEntity.getCoinAmount ());
        map.put ("coinSign",callbackEntity.getCoinSign ());
        map.put ("tradeStatus",callbackEntity.getTradeStatus ());
        map.put ("tradeOrderTime",callbackEntity.getTradeOrderTime ());
        // unitPrice, total and successAmount are added only when non-null, so an absent field
        // leaves no key in the signed string.
        if (callbackEntity.getUnitPrice() != null) {
            map.put ("unitPrice",callbackEntity.getUnitPrice ());
        }
        if (callbackEntity.getTotal() != null) {
            map.put ("total",callbackEntity.getTotal ());
        }
        if (callbackEntity.getSuccessAmount() != null) {
            map.put ("successAmount",callbackEntity.getSuccessAmount ());
        }
        // The same key sort and joining as the request signature is used, so the rebuilt string
        // has the format the gateway signed.
        String signString = MapUtil.getString (MapUtil.sortByKey (map,false));
        return signString;
    }
}
