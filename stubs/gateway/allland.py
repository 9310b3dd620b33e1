"""Stand-in for the AllLand gateway: deposit order (answers the pay URL) and payout order."""
import urllib.parse

PREFIX = "allland"


def handle(req):
    body = req.json or req.form
    order = body.get("orderNo", "")
    if "withdraw" in req.path:
        return 200, {"code": "0", "msg": "accepted", "orderNo": order, "tradeNo": "AW" + order}
    query = urllib.parse.urlencode({"orderNo": order, "amount": body.get("amount", "")})
    return 200, {"code": "0", "msg": "ok", "orderNo": order,
                 "payUrl": "http://%s/allland/pay?%s" % (req.headers.get("Host"), query)}
