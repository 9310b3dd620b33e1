"""Stand-in for the FlashPay gateway.

POST .../create (deposit or payout) opens an order (status "0") and answers code "0" (a deposit
also its pay URL); POST .../query answers the order named by merchantOrderNo. An order only
changes when the job says so: POST /flash/_status/<merchantOrderNo>?status=1 (or 2).
"""
import urllib.parse

PREFIX = "flash"
ORDERS = {}


def handle(req):
    parts = req.path.strip("/").split("/")
    if len(parts) == 3 and parts[1] == "_status":
        if parts[2] not in ORDERS:
            return 404, {"code": "1", "msg": "no such order"}
        ORDERS[parts[2]]["status"] = req.query.get("status", "1")
        return 200, dict(ORDERS[parts[2]], code="0")
    body = req.json or {}
    no = body.get("merchantOrderNo")
    if not no or not body.get("sign"):
        return 200, {"code": "1", "msg": "merchantOrderNo and sign required"}
    if parts[-1] == "query":
        return 200, dict(ORDERS[no], code="0") if no in ORDERS else {"code": "1", "msg": "no such order"}
    if not body.get("amount"):
        return 200, {"code": "1", "msg": "amount required"}
    ORDERS[no] = {"merchantOrderNo": no, "orderNo": "FP" + no, "amount": body["amount"],
                  "payAmount": body["amount"], "status": "0"}
    query = urllib.parse.urlencode({"merchantOrderNo": no, "amount": body["amount"]})
    return 200, dict(ORDERS[no], code="0", url="http://%s/flash/cashier?%s" % (req.headers.get("Host"), query))
