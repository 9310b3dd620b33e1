"""Stand-in for the Biease gateway: order creation (answers the pay URL)."""
import urllib.parse

PREFIX = "biease"


def handle(req):
    body = req.form or req.json or {}
    query = urllib.parse.urlencode({"apiOrderNo": body.get("apiOrderNo", ""), "amount": body.get("amount", "")})
    return 200, {"code": 200, "msg": "ok", "data": {"apiOrderNo": body.get("apiOrderNo"),
                                                    "payUrl": "http://%s/biease/pay?%s" % (req.headers.get("Host"), query)}}
