"""Stand-in for the OTC365 CN gateway (v1 and v2 channels): order creation (answers the link)."""
import json
import urllib.parse

PREFIX = "otc365"


def handle(req):
    # amounts are kept as the text sent (100.00, not 100.0)
    body = json.loads(req.raw, parse_float=str) if req.json else req.form
    order = body.get("companyOrderNum", "")
    query = urllib.parse.urlencode({"companyOrderNum": order, "total": body.get("total", "")})
    return 200, {"code": 200, "success": True, "msg": "ok",
                 "data": {"link": "http://%s/otc365/pay?%s" % (req.headers.get("Host"), query)}}
