"""Stand-in for the OTC365 CN gateway (v1 and v2 channels): order creation (answers the link)."""
import urllib.parse

PREFIX = "otc365"


def handle(req):
    body = req.json or req.form or {}
    order = body.get("companyOrderNum", "")
    query = urllib.parse.urlencode({"companyOrderNum": order, "total": body.get("total", "")})
    return 200, {"code": 200, "success": True, "msg": "ok",
                 "data": {"link": "http://%s/otc365/pay?%s" % (req.headers.get("Host"), query)}}
