"""Stand-in for the FlashEx gateway: rate query and order creation (answers the pay URL)."""
import urllib.parse

PREFIX = "flashex"


def handle(req):
    if req.path.endswith("/rate"):
        return 200, {"code": 0, "msg": "ok", "data": {"rate": "7.00"}}
    body = req.json or {}
    order = body.get("apiOrderId", "")
    query = urllib.parse.urlencode({"apiOrderId": order, "amount": body.get("amount", "")})
    return 200, {"code": 0, "msg": "ok", "data": {"orderId": "FX" + order,
                                                  "payUrl": "http://%s/flashex/pay?%s" % (req.headers.get("Host"), query)}}
