"""Stand-in for the Exlink gateway: plain and digital order creation (answers the pay URL)."""
import urllib.parse

PREFIX = "exlink"


def handle(req):
    body = req.json or {}
    order = body.get("merchantOrderNo", "")
    query = urllib.parse.urlencode({"merchantOrderNo": order, "amount": body.get("amount", ""), "coin": body.get("coin", "")})
    return 200, {"code": 200, "message": "success", "success": True,
                 "data": {"orderNo": "EX" + order, "payUrl": "http://%s/exlink/pay?%s" % (req.headers.get("Host"), query)}}
