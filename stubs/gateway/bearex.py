"""Stand-in for the BearEx gateway: buy order creation (answers the pay URL)."""
import urllib.parse

PREFIX = "bearex"


def handle(req):
    body = req.json or req.form
    query = urllib.parse.urlencode({"order": body.get("MerchantBuyOrderNo", ""), "money": body.get("MerchantBuyOrderMoney", "")})
    return 200, {"Code": "0", "Message": "ok", "PayUrl": "http://%s/bearex/pay?%s" % (req.headers.get("Host"), query)}
