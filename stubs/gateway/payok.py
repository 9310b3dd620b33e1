"""Stand-in for the PayOk gateway: order creation answers a pay URL for the order and amount sent."""
import urllib.parse

PREFIX = "payok"


def handle(req):
    body = req.json or {}
    if not req.headers.get("sign"):
        return 401, {"code": 401, "msg": "sign header required"}
    if not body.get("orderNo") or not body.get("amount"):
        return 400, {"code": 400, "msg": "orderNo and amount required"}
    query = urllib.parse.urlencode({"orderNo": body["orderNo"], "amount": body["amount"]})
    return 200, {"code": 0, "msg": "ok", "data": {"orderNo": body["orderNo"],
                                                  "payUrl": "http://%s/payok/pay?%s" % (req.headers.get("Host"), query)}}
