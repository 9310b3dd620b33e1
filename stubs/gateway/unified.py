"""Stand-in for the unified pay platform.

POST .../deposit opens an order (status "0") and answers its pay URL in data.payUrl; POST
.../withdraw accepts a payout (status "0"); POST .../query answers the order named by orderNo.
Answers are {"code": 200, "msg", "data"}. An order only changes when the job says so:
POST /unified/_status/<orderNo>?status=1 (paid) or 2 (failed), before it posts the signed notice.
"""
import urllib.parse

PREFIX = "unified"
ORDERS = {}


def handle(req):
    parts = req.path.strip("/").split("/")
    if len(parts) == 3 and parts[1] == "_status":
        if parts[2] not in ORDERS:
            return 404, {"code": 404, "msg": "no such order"}
        ORDERS[parts[2]]["status"] = req.query.get("status", "1")
        return 200, {"code": 200, "msg": "success", "data": ORDERS[parts[2]]}
    body = req.json or req.form
    order_no = body.get("orderNo")
    if not order_no or not body.get("merchantId") or not body.get("sign"):
        return 400, {"code": 400, "msg": "merchantId, orderNo and sign required"}
    if parts[-1] == "query":
        if order_no not in ORDERS:
            return 404, {"code": 404, "msg": "no such order"}
        return 200, {"code": 200, "msg": "success", "data": ORDERS[order_no]}
    if not body.get("amount"):
        return 400, {"code": 400, "msg": "amount required"}
    order = {"orderNo": order_no, "platformOrderNo": "U%06d" % (len(ORDERS) + 1),
             "amount": body["amount"], "status": "0"}
    if parts[-1] == "deposit":
        query = urllib.parse.urlencode({"orderNo": order_no, "amount": body["amount"]})
        order["payUrl"] = "http://%s/unified/cashier?%s" % (req.headers.get("Host"), query)
    ORDERS[order_no] = order
    return 200, {"code": 200, "msg": "success", "data": order}
