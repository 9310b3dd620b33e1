"""Stand-in for the Ibit gateway: deposit orders (answers a pay URL) and payouts (echo the order)."""
import time, urllib.parse

PREFIX = "ibit"


def handle(req):
    body = req.json or {}
    no, amount = body.get("merchantOrderNo"), body.get("amount")
    if not no or not amount or not body.get("encryptedData"):
        return 400, {"code": 40001, "message": "merchantOrderNo, amount and encryptedData required"}
    data = {"merchantOrderNo": no, "orderNo": "IB%d" % (time.time() * 1000), "amount": amount}
    if "withdraw" not in req.path:
        data["url"] = "http://%s/ibit/cashier?%s" % (req.headers.get("Host"), urllib.parse.urlencode({"merchantOrderNo": no, "amount": amount}))
    return 200, {"code": 200, "message": "success", "data": data}
