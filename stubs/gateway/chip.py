"""Stand-in for the Chip gateway: the order answers a pay link for the order and coin quantity sent."""
import urllib.parse

PREFIX = "chip"


def handle(req):
    body = req.json or {}
    if not body.get("companyOrderNum") or not body.get("coinQuantity") or not body.get("sign"):
        return 200, {"code": 400, "success": False, "msg": "companyOrderNum, coinQuantity and sign required"}
    query = urllib.parse.urlencode({"companyOrderNum": body["companyOrderNum"], "coinQuantity": body["coinQuantity"]})
    return 200, {"code": 200, "success": True, "msg": "ok",
                 "data": {"intentOrderNo": "CH" + body["companyOrderNum"],
                          "link": "http://%s/chip/pay?%s" % (req.headers.get("Host"), query)}}
