/*
 * Exposes HTTP endpoints that start deposits through one payment service and receive its
 * asynchronous result notifications, for several currency and payment-method channels. Each pay
 * route does nothing but pick a fixed channel key and an activity value (0 when the URL has no
 * activity segment), then hands everything to payCall. payCall validates the input with the
 * inherited validated, builds a deposit record with the inherited getFinanceDepositSaveEntity,
 * asks VertuService.pay for a serial and wraps it in a success result. Each callback route sets
 * its channel key on the posted entity before passing it to VertuService.callback, so the channel
 * comes from the URL that was hit. The pickup and error routes both just redirect through the
 * inherited sendRedirect.
 */
package com.crm.pay.controller.pay;

import com.crm.pay.controller.base.BasePayCloseFunctionController;
import com.crm.pay.dto.callback.vertu.VertuResultDto;
import com.crm.pay.entity.callback.VertuCallbackEntity;
import com.crm.pay.service.VertuService;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.finance.PayDto;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositParameterEntity;
import com.crm.rely.backend.exception.PayValidatedException;

import java.math.BigDecimal;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/vertu")
public class VertuController extends BasePayCloseFunctionController {

    /**
     * 印尼卢比 - 网银 - P2P
     */
    @RequestMapping(value = "/idr/ib/p2p/pay/{login}/{amount}/{bankCode}")
    public BaseResultDto payIdrIbP2p(@PathVariable("login") Long login, @PathVariable("amount") BigDecimal amount, @PathVariable("bankCode") String bankCode, @RequestBody FinanceDepositParameterEntity entity, InfoEntity infoEntity, HttpServletRequest request) throws Exception {
        // Passing 0 as activity is the only thing that separates this route from its activity twin
        // below. payCall forwards the value unchanged to getFinanceDepositSaveEntity, so any
        // meaning of 0 is decided there.
        return payCall(login, amount, bankCode, "VERTU_PAY_KEY_IDR_IB_P2P", 0, entity, infoEntity, request);
    }

    /**
     * Path variables bind by name, so activity can come before bankCode in the parameter list even
     * though it is the last URL segment. Because activity is an int, a non-numeric last segment
     * fails conversion and the handler is never called.
     */
    @RequestMapping(value = "/idr/ib/p2p/pay/{login}/{amount}/{bankCode}/{activity}")
    public BaseResultDto payIdrIbP2p(@PathVariable("login") Long login, @PathVariable("amount") BigDecimal amount, @PathVariable("activity") int activity, @PathVariable("bankCode") String bankCode, @RequestBody FinanceDepositParameterEntity entity, InfoEntity infoEntity, HttpServletRequest request) throws Exception {
        return payCall(login, amount, bankCode, "VERTU_PAY_KEY_IDR_IB_P2P", activity, entity, infoEntity, request);
    }

    /**
     * 印尼卢比 - 虚拟账户
     */

    @RequestMapping(value = "/idr/va/pay/{login}/{amount}/{bankCode}")
    public BaseResultDto payIdrVa(@PathVariable("login") Long login, @PathVariable("amount") BigDecimal amount, @PathVariable("bankCode") String bankCode, @RequestBody FinanceDepositParameterEntity entity, InfoEntity infoEntity, HttpServletRequest request) throws Exception {
        // The virtual-account routes take the same bankCode segment as the bank routes and pass it
        // on without checking it here.
        return payCall(login, amount, bankCode, "VERTU_PAY_KEY_IDR_VA", 0, entity, infoEntity, request);
    }

    @RequestMapping(value = "/idr/va/pay/{login}/{amount}/{bankCode}/{activity}")
    public BaseResultDto payIdrVa(@PathVariable("login") Long login, @PathVariable("amount") BigDecimal amount, @PathVariable("activity") int activity, @PathVariable("bankCode") String bankCode, @RequestBody  FinanceDepositParameterEntity entity, InfoEntity infoEntity, HttpServletRequest request) throws Exception {
        return payCall(login, amount, bankCode, "VERTU_PAY_KEY_IDR_VA", activity, entity, infoEntity, request);
    }

    /**
     * 马来西亚林吉特 - 网银 - FPX
     */
    @RequestMapping(value = "/myr/ib/fpx/pay/{login}/{amount}/{bankCode}")
    public BaseResultDto payMyrIbFpx(@PathVariable("login") Long login, @PathVariable("amount") BigDecimal amount, @PathVariable("bankCode") String bankCode, @RequestBody FinanceDepositParameterEntity entity, InfoEntity infoEntity, HttpServletRequest request) throws Exception {
        // The key string is all that tells this handler apart from the others. A new channel needs
        // its key here, in its activity twin and in the matching callback below, and all three
        // must use the same spelling.
        return payCall(login, amount, bankCode, "VERTU_PAY_KEY_MYR_IB_FPX", 0, entity, infoEntity, request);
    }

    @RequestMapping(value = "/myr/ib/fpx/pay/{login}/{amount}/{bankCode}/{activity}")
    public BaseResultDto payMyrIbFpx(@PathVariable("login") Long login, @PathVariable("amount") BigDecimal amount, @PathVariable("activity") int activity, @PathVariable("bankCode") String bankCode, @RequestBody FinanceDepositParameterEntity entity, InfoEntity infoEntity, HttpServletRequest request) throws Exception {
        return payCall(login, amount, bankCode, "VERTU_PAY_KEY_MYR_IB_FPX", activity, entity, infoEntity, request);
    }

    /**
     * 马来西亚林吉特 - 网银 - P2C
     */
    @RequestMapping(value = "/myr/ib/p2c/pay/{login}/{amount}/{bankCode}")
    public BaseResultDto payMyrIbP2c(@PathVariable("login") Long login, @PathVariable("amount") BigDecimal amount, @PathVariable("bankCode") String bankCode, @RequestBody FinanceDepositParameterEntity entity, InfoEntity infoEntity, HttpServletRequest request) throws Exception {
        // The URL shape matches the FPX routes above. Only the method segment and the key passed
        // to payCall differ.
        return payCall(login, amount, bankCode, "VERTU_PAY_KEY_MYR_IB_P2C", 0, entity, infoEntity, request);
    }

    @RequestMapping(value = "/myr/ib/p2c/pay/{login}/{amount}/{bankCode}/{activity}")
    public BaseResultDto payMyrIbP2c(@PathVariable("login") Long login, @PathVariable("amount") BigDecimal amount, @PathVariable("activity") int activity, @PathVariable("bankCode") String bankCode, @RequestBody FinanceDepositParameterEntity entity, InfoEntity infoEntity, HttpServletRequest request) throws Exception {
        return payCall(login, amount, bankCode, "VERTU_PAY_KEY_MYR_IB_P2C", activity, entity, infoEntity, request);
    }

    /**
     * 新加坡元 - 网银 - P2P
     */
    @RequestMapping(value = "/sgd/ib/p2p/pay/{login}/{amount}/{bankCode}")
    public BaseResultDto paySgdIbP2p(@PathVariable("login") Long login, @PathVariable("amount") BigDecimal amount, @PathVariable("bankCode") String bankCode, @RequestBody FinanceDepositParameterEntity entity, InfoEntity infoEntity, HttpServletRequest request) throws Exception {
        return payCall(login, amount, bankCode, "VERTU_PAY_KEY_SGD_IB_P2P", 0, entity, infoEntity, request);
    }

    @RequestMapping(value = "/sgd/ib/p2p/pay/{login}/{amount}/{bankCode}/{activity}")
    public BaseResultDto paySgdIbP2p(@PathVariable("login") Long login, @PathVariable("amount") BigDecimal amount, @PathVariable("activity") int activity, @PathVariable("bankCode") String bankCode, @RequestBody FinanceDepositParameterEntity entity, InfoEntity infoEntity, HttpServletRequest request) throws Exception {
        return payCall(login, amount, bankCode, "VERTU_PAY_KEY_SGD_IB_P2P", activity, entity, infoEntity, request);
    }

    /**
     * 泰铢 - 网银 - P2P
     */
    @RequestMapping(value = "/thb/ib/p2p/pay/{login}/{amount}/{bankCode}")
    public BaseResultDto payThbIbP2p(@PathVariable("login") Long login, @PathVariable("amount") BigDecimal amount, @PathVariable("bankCode") String bankCode, @RequestBody FinanceDepositParameterEntity entity, InfoEntity infoEntity, HttpServletRequest request) throws Exception {
        return payCall(login, amount, bankCode, "VERTU_PAY_KEY_THB_IB_P2P", 0, entity, infoEntity, request);
    }

    @RequestMapping(value = "/thb/ib/p2p/pay/{login}/{amount}/{bankCode}/{activity}")
    public BaseResultDto payThbIbP2p(@PathVariable("login") Long login, @PathVariable("amount") BigDecimal amount, @PathVariable("activity") int activity, @PathVariable("bankCode") String bankCode, @RequestBody FinanceDepositParameterEntity entity, InfoEntity infoEntity, HttpServletRequest request) throws Exception {
        return payCall(login, amount, bankCode, "VERTU_PAY_KEY_THB_IB_P2P", activity, entity, infoEntity, request);
    }

    /**
     * 泰铢 - QR - QRC
     */
    @RequestMapping(value = "/thb/qr/qrc/pay/{login}/{amount}/{bankCode}")
    public BaseResultDto payThbQrQrc(@PathVariable("login") Long login, @PathVariable("amount") BigDecimal amount, @PathVariable("bankCode") String bankCode, @RequestBody FinanceDepositParameterEntity entity, InfoEntity infoEntity, HttpServletRequest request) throws Exception {
        // Example: /vertu/thb/qr/qrc/pay/1001/500.00/ABC/3 goes to the activity twin below and
        // becomes payCall(1001, 500.00, "ABC", "VERTU_PAY_KEY_THB_QR_QRC", 3, ...). The same URL
        // without the trailing 3 reaches this method with activity 0.
        return payCall(login, amount, bankCode, "VERTU_PAY_KEY_THB_QR_QRC", 0, entity, infoEntity, request);
    }

    @RequestMapping(value = "/thb/qr/qrc/pay/{login}/{amount}/{bankCode}/{activity}")
    public BaseResultDto payThbQrQrc(@PathVariable("login") Long login, @PathVariable("amount") BigDecimal amount, @PathVariable("activity") int activity, @PathVariable("bankCode") String bankCode, @RequestBody FinanceDepositParameterEntity entity, InfoEntity infoEntity, HttpServletRequest request) throws Exception {
        return payCall(login, amount, bankCode, "VERTU_PAY_KEY_THB_QR_QRC", activity, entity, infoEntity, request);
    }


    /**
     * 泰铢 - QR - QRP
     */
    @RequestMapping(value = "/thb/qr/qrp/pay/{login}/{amount}/{bankCode}")
    public BaseResultDto payThbQrQrp(@PathVariable("login") Long login, @PathVariable("amount") BigDecimal amount, @PathVariable("bankCode") String bankCode, @RequestBody FinanceDepositParameterEntity entity, InfoEntity infoEntity, HttpServletRequest request) throws Exception {
        return payCall(login, amount, bankCode, "VERTU_PAY_KEY_THB_QR_QRP", 0, entity, infoEntity, request);
    }

    @RequestMapping(value = "/thb/qr/qrp/pay/{login}/{amount}/{bankCode}/{activity}")
    public BaseResultDto payThbQrQrp(@PathVariable("login") Long login, @PathVariable("amount") BigDecimal amount, @PathVariable("activity") int activity, @PathVariable("bankCode") String bankCode, @RequestBody FinanceDepositParameterEntity entity, InfoEntity infoEntity, HttpServletRequest request) throws Exception {
        return payCall(login, amount, bankCode, "VERTU_PAY_KEY_THB_QR_QRP", activity, entity, infoEntity, request);
    }

    /**
     * 越南盾 - 网银 - P2P
     */
    @RequestMapping(value = "/vnd/ib/p2p/pay/{login}/{amount}/{bankCode}")
    public BaseResultDto payVndIbP2p(@PathVariable("login") Long login, @PathVariable("amount") BigDecimal amount, @PathVariable("bankCode") String bankCode, @RequestBody FinanceDepositParameterEntity entity, InfoEntity infoEntity, HttpServletRequest request) throws Exception {
        return payCall(login, amount, bankCode, "VERTU_PAY_KEY_VND_IB_P2P", 0, entity, infoEntity, request);
    }

    @RequestMapping(value = "/vnd/ib/p2p/pay/{login}/{amount}/{bankCode}/{activity}")
    public BaseResultDto payVndIbP2p(@PathVariable("login") Long login, @PathVariable("amount") BigDecimal amount, @PathVariable("activity") int activity, @PathVariable("bankCode") String bankCode, @RequestBody FinanceDepositParameterEntity entity, InfoEntity infoEntity, HttpServletRequest request) throws Exception {
        return payCall(login, amount, bankCode, "VERTU_PAY_KEY_VND_IB_P2P", activity, entity, infoEntity, request);
    }

    /**
     * 越南盾 - QR
     */
    @RequestMapping(value = "/vnd/qr/pay/{login}/{amount}/{bankCode}")
    public BaseResultDto payVndQr(@PathVariable("login") Long login, @PathVariable("amount") BigDecimal amount, @PathVariable("bankCode") String bankCode, @RequestBody FinanceDepositParameterEntity entity, InfoEntity infoEntity, HttpServletRequest request) throws Exception {
        // The QR route still requires a bankCode segment. A URL that stops after the amount
        // matches no mapping in this class.
        return payCall(login, amount, bankCode, "VERTU_PAY_KEY_VND_QR", 0, entity, infoEntity, request);
    }

    @RequestMapping(value = "/vnd/qr/pay/{login}/{amount}/{bankCode}/{activity}")
    public BaseResultDto payVndQr(@PathVariable("login") Long login, @PathVariable("amount") BigDecimal amount, @PathVariable("activity") int activity, @PathVariable("bankCode") String bankCode, @RequestBody FinanceDepositParameterEntity entity, InfoEntity infoEntity, HttpServletRequest request) throws Exception {
        return payCall(login, amount, bankCode, "VERTU_PAY_KEY_VND_QR", activity, entity, infoEntity, request);
    }

    /**
     * 日元 - FT
     */
    @RequestMapping(value = "/jpy/ft/pay/{login}/{amount}/{bankCode}")
    public BaseResultDto payJpyFt(@PathVariable("login") Long login, @PathVariable("amount") BigDecimal amount, @PathVariable("bankCode") String bankCode, @RequestBody FinanceDepositParameterEntity entity, InfoEntity infoEntity, HttpServletRequest request) throws Exception {
        return payCall(login, amount, bankCode, "VERTU_PAY_KEY_JPY_FT", 0, entity, infoEntity, request);
    }

    @RequestMapping(value = "/jpy/ft/pay/{login}/{amount}/{bankCode}/{activity}")
    public BaseResultDto payJpyFt(@PathVariable("login") Long login, @PathVariable("amount") BigDecimal amount, @PathVariable("activity") int activity, @PathVariable("bankCode") String bankCode, @RequestBody FinanceDepositParameterEntity entity, InfoEntity infoEntity, HttpServletRequest request) throws Exception {
        return payCall(login, amount, bankCode, "VERTU_PAY_KEY_JPY_FT", activity, entity, infoEntity, request);
    }

    /**
     * 日元 - 网银 - FO
     */
    @RequestMapping(value = "/jpy/fo/pay/{login}/{amount}/{bankCode}")
    public BaseResultDto payJpyFo(@PathVariable("login") Long login, @PathVariable("amount") BigDecimal amount, @PathVariable("bankCode") String bankCode, @RequestBody FinanceDepositParameterEntity entity, InfoEntity infoEntity, HttpServletRequest request) throws Exception {
        // The key includes IB even though the URL segment is only fo. The callback for this
        // channel sets the same VERTU_PAY_KEY_JPY_IB_FO key, and that key, not the path, pairs the
        // two.
        return payCall(login, amount, bankCode, "VERTU_PAY_KEY_JPY_IB_FO", 0, entity, infoEntity, request);
    }

    @RequestMapping(value = "/jpy/fo/pay/{login}/{amount}/{bankCode}/{activity}")
    public BaseResultDto payJpyFo(@PathVariable("login") Long login, @PathVariable("amount") BigDecimal amount, @PathVariable("activity") int activity, @PathVariable("bankCode") String bankCode, @RequestBody FinanceDepositParameterEntity entity, InfoEntity infoEntity, HttpServletRequest request) throws Exception {
        return payCall(login, amount, bankCode, "VERTU_PAY_KEY_JPY_IB_FO", activity, entity, infoEntity, request);
    }

    /**
     * One injected service handles pay and callback for every channel. The channel key string is
     * the only per-channel input this controller gives it.
     */
    @Autowired
    private VertuService service;


    /**
     * Every pay route ends up here. Validation runs first, so if validated throws, no deposit
     * record is built and the service is never called. An exception from any step leaves the
     * handler instead of producing a result.
     */
    private BaseResultDto payCall(Long login, BigDecimal amount, String bankCode, String payType, int activity, FinanceDepositParameterEntity entity, InfoEntity infoEntity, HttpServletRequest request) throws Exception {
        // 验证参数
        validated(login, amount, infoEntity);
        // 组装数据
        FinanceDepositAddEntity financeDepositSaveEntity = getFinanceDepositSaveEntity(login, amount, bankCode, payType, activity, entity, request);
        // The service receives both the built record and the caller's InfoEntity. Its returned
        // string becomes the payload unchanged, and this method neither inspects it nor checks it
        // for null.
        String serial = service.pay(financeDepositSaveEntity, infoEntity);
        // The first PayDto argument is fixed at 1 for every channel, as in the other pay
        // controller shown. Only the second argument changes per request.
        PayDto url = new PayDto(1, serial);
        return BaseResultDto.success(url);
    }


    /**
     * Each callback handler follows the same steps. The key is set before the service call so the
     * service always sees the channel of the route that received the notification.
     */
    @RequestMapping(value = "/idribp2p/callback")
    @ResponseBody
    public VertuResultDto callbackIdrIbP2p(@RequestBody VertuCallbackEntity callbackEntity) throws Exception {
        // This key must match the one used by the /idr/ib/p2p pay routes. Otherwise the
        // notification is tied to a different channel than the deposit it answers.
        callbackEntity.setChannelCode("VERTU_PAY_KEY_IDR_IB_P2P");
        // The service's VertuResultDto is returned as the response body as it is. Its content is
        // therefore the whole acknowledgement the notifier receives.
        VertuResultDto resultDto = service.callback(callbackEntity);
        return resultDto;
    }

    @RequestMapping(value = "/idrva/callback")
    @ResponseBody
    public VertuResultDto callbackIdrVa(@RequestBody VertuCallbackEntity callbackEntity) throws Exception {
        callbackEntity.setChannelCode("VERTU_PAY_KEY_IDR_VA");
        VertuResultDto resultDto = service.callback(callbackEntity);
        return resultDto;
    }


    @RequestMapping(value = "/myribfpx/callback")
    @ResponseBody
    public VertuResultDto callbackMyrIbFpx(@RequestBody VertuCallbackEntity callbackEntity) throws Exception {
        callbackEntity.setChannelCode("VERTU_PAY_KEY_MYR_IB_FPX");
        VertuResultDto resultDto = service.callback(callbackEntity);
        return resultDto;
    }

    @RequestMapping(value = "/myribp2c/callback")
    @ResponseBody
    public VertuResultDto callbackMyrIbP2c(@RequestBody VertuCallbackEntity callbackEntity) throws Exception {
        callbackEntity.setChannelCode("VERTU_PAY_KEY_MYR_IB_P2C");
        VertuResultDto resultDto = service.callback(callbackEntity);
        return resultDto;
    }

    /**
     * The path segment reads sgb while the key set below is SGD. The key, not the path, links this
     * callback to the /sgd pay routes.
     */
    @RequestMapping(value = "/sgbibp2p/callback")
    @ResponseBody
    public VertuResultDto callbackSgbIbP2p(@RequestBody VertuCallbackEntity callbackEntity) throws Exception {
        callbackEntity.setChannelCode("VERTU_PAY_KEY_SGD_IB_P2P");
        VertuResultDto resultDto = service.callback(callbackEntity);
        return resultDto;
    }

    @RequestMapping(value = "/thbibp2p/callback")
    @ResponseBody
    public VertuResultDto callbackThbIbP2p(@RequestBody VertuCallbackEntity callbackEntity) throws Exception {
        callbackEntity.setChannelCode("VERTU_PAY_KEY_THB_IB_P2P");
        VertuResultDto resultDto = service.callback(callbackEntity);
        return resultDto;
    }

    @RequestMapping(value = "/thbqrqrc/callback")
    @ResponseBody
    public VertuResultDto callbackThbQrQrc(@RequestBody VertuCallbackEntity callbackEntity) throws Exception {
        callbackEntity.setChannelCode("VERTU_PAY_KEY_THB_QR_QRC");
        VertuResultDto resultDto = service.callback(callbackEntity);
        return resultDto;
    }

    @RequestMapping(value = "/thbqrqrp/callback")
    @ResponseBody
    public VertuResultDto callbackThbQrQrp(@RequestBody VertuCallbackEntity callbackEntity) throws Exception {
        callbackEntity.setChannelCode("VERTU_PAY_KEY_THB_QR_QRP");
        VertuResultDto resultDto = service.callback(callbackEntity);
        return resultDto;
    }

    /**
     * The path segment reads vbd while the key is VND. The key ties this callback to the
     * /vnd/ib/p2p pay routes.
     */
    @RequestMapping(value = "/vbdibp2p/callback")
    @ResponseBody
    public VertuResultDto callbackVndIbP2p(@RequestBody VertuCallbackEntity callbackEntity) throws Exception {
        callbackEntity.setChannelCode("VERTU_PAY_KEY_VND_IB_P2P");
        VertuResultDto resultDto = service.callback(callbackEntity);
        return resultDto;
    }

    /**
     * This callback pairs with the /vnd/qr pay routes through the shared VERTU_PAY_KEY_VND_QR key.
     */
    @RequestMapping(value = "/vndqr/callback")
    @ResponseBody
    public VertuResultDto callbackVndRq(@RequestBody VertuCallbackEntity callbackEntity) throws Exception {
        callbackEntity.setChannelCode("VERTU_PAY_KEY_VND_QR");
        VertuResultDto resultDto = service.callback(callbackEntity);
        return resultDto;
    }

    @RequestMapping(value = "/jpyft/callback")
    @ResponseBody
    public VertuResultDto callbackJpyFt(@RequestBody VertuCallbackEntity callbackEntity) throws Exception {
        callbackEntity.setChannelCode("VERTU_PAY_KEY_JPY_FT");
        VertuResultDto resultDto = service.callback(callbackEntity);
        return resultDto;
    }

    @RequestMapping(value = "/jpyibfo/callback")
    @ResponseBody
    public VertuResultDto callbackJpyIbFo(@RequestBody VertuCallbackEntity callbackEntity) throws Exception{
        callbackEntity.setChannelCode("VERTU_PAY_KEY_JPY_IB_FO");
        VertuResultDto resultDto = service.callback(callbackEntity);
        return resultDto;
    }


    /**
     * pickup and error do the same thing. Neither passes any request data to sendRedirect, so both
     * rely entirely on the inherited method for where the browser goes.
     */
    @RequestMapping(value = "/pickup")
    public void pickup(HttpServletResponse response) throws Exception, PayValidatedException {
        sendRedirect(response);
    }

    @RequestMapping(value = "/error")
    public void error(HttpServletResponse response) throws Exception {
        sendRedirect(response);
    }
}
