"""Stand-in for the Ucard card gateway.

POST .../deposit (debit a card) and .../withdraw (top up a card) open an order (PROCESSING) and
answer it; POST .../query {orderNo} answers the order, which the program reads to confirm a notice.
An order only changes when the job says so: POST /ucard/_status/<orderNo>?status=SUCCESS (or FAIL).
"""
PREFIX = "ucard"
ORDERS = {}


def handle(req):
    parts = req.path.strip("/").split("/")
    body = req.json or {}
    if len(parts) == 3 and parts[1] == "_status":
        if parts[2] not in ORDERS:
            return 404, {"code": 1, "msg": "no such order"}
        ORDERS[parts[2]]["status"] = req.query.get("status", "SUCCESS")
        return 200, {"code": 0, "data": ORDERS[parts[2]]}
    order = body.get("orderNo")
    if parts[-1] == "query":
        return 200, {"code": 0, "data": ORDERS[order]} if order in ORDERS else {"code": 1, "msg": "no such order"}
    if not order or not body.get("cardNo") or not body.get("amount"):
        return 400, {"code": 1, "msg": "orderNo, cardNo and amount required"}
    ORDERS[order] = {"orderNo": order, "tradeNo": "UC%06d" % (len(ORDERS) + 1), "amount": body["amount"],
                     "currency": body.get("currency"), "status": "PROCESSING"}
    return 200, {"code": 0, "msg": "ok", "data": ORDERS[order]}
