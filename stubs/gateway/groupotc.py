"""Stand-in for the Group OTC gateway: order creation (answers the pay URL)."""
import urllib.parse

PREFIX = "groupotc"


def handle(req):
    body = req.form or req.json or {}
    order = body.get("orderNo", "")
    query = urllib.parse.urlencode({"orderNo": order, "amount": body.get("amount", "")})
    return 200, {"code": "0", "msg": "ok", "orderNo": order,
                 "payUrl": "http://%s/groupotc/pay?%s" % (req.headers.get("Host"), query)}
