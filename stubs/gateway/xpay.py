"""Stand-in for the X-PAY legal-currency gateway: the USDT price query and the buy order (answers
a pay URL carrying the order and amount). Both need the BIZ-API headers."""
import time
import urllib.parse

PREFIX = "xpay"


def handle(req):
    if req.method == "GET":
        return 200, "cashier %s" % req.query, "text/plain"
    if not all(req.headers.get(h) for h in ("BIZ-API-KEY", "BIZ-API-SIGNATURE", "BIZ-API-NONCE")):
        return 401, {"code": 401, "msg": "missing BIZ-API headers"}
    body = req.json or {}
    order = body.get("customer_code")
    if not order:
        return 200, {"code": 0, "data": {"symbol": body.get("symbol"), "buy": "7.10", "sell": "7.20",
                                         "timestamp": str(int(time.time() * 1000)),
                                         "legalCurrencyMinAmount": "1", "legalCurrencyMaxAmount": "100000"}}
    query = urllib.parse.urlencode({"customer_code": order, "amount": body.get("amount", "")})
    return 200, {"code": 0, "msg": "ok", "data": {"order_no": "XP" + order, "customer_code": order,
                 "amount": body.get("amount"), "pay_url": "http://%s/xpay/cashier?%s" % (req.headers.get("Host"), query)}}
