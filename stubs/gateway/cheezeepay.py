"""Stand-in for the Cheezeepay gateway: deposit orders (answers the pay URL) and payouts (echoes the order)."""
import urllib.parse

PREFIX = "cheezeepay"


def handle(req):
    body = req.json or {}
    order, amount = body.get("mchOrderNo"), body.get("amount")
    if not order or not amount or not body.get("sign"):
        return 200, {"code": "1", "msg": "mchOrderNo, amount and sign required"}
    data = {"code": "0", "msg": "ok", "mchOrderNo": order, "amount": amount, "platOrderNo": "CZ" + order}
    if "payout" not in req.path:
        query = urllib.parse.urlencode({"mchOrderNo": order, "amount": amount})
        data["payUrl"] = "http://%s/cheezeepay/cashier?%s" % (req.headers.get("Host"), query)
    return 200, data
