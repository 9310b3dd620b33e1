"""Stand-in for the Pay3 gateway: checkout orders (answers the wallet URL) and payout orders."""
import time
import urllib.parse

PREFIX = "pay3"


def handle(req):
    body = req.json or {}
    order, amount = body.get("orderNo"), body.get("amount")
    if not order or not amount or not body.get("sign"):
        return 400, {"code": 1, "msg": "orderNo, amount and sign required"}
    data = {"orderNo": order, "amount": amount, "tradeNo": "P3%d" % (time.time() * 1000)}
    if "payout" in req.path:
        data["status"] = "PROCESSING"
    else:
        data["url"] = "https://wallet.pay3.app/checkout?" + urllib.parse.urlencode({"orderNo": order, "amount": amount})
    return 200, {"code": 0, "msg": "ok", "data": data}
