"""Stand-in for the Acepayment crypto gateway.

POST (create) opens an order, status "unpaid", with a pay address, and answers its order_sn;
GET (order info) answers the order named by order_sn. An order only changes when the job says so:
POST /acepayment/_status/<order_sn>?status=paid, before it posts the signed notice.
"""
PREFIX = "acepayment"
ORDERS = {}


def handle(req):
    parts = req.path.strip("/").split("/")
    if len(parts) == 3 and parts[1] == "_status":
        if parts[2] not in ORDERS:
            return 404, {"code": 1, "msg": "no such order"}
        ORDERS[parts[2]]["status"] = req.query.get("status", "paid")
        return 200, {"code": 0, "msg": "ok", "data": ORDERS[parts[2]]}
    if req.method == "GET":
        order = ORDERS.get(req.query.get("order_sn"))
        return 200, {"code": 0, "msg": "ok", "data": order} if order else {"code": 1, "msg": "no such order"}
    body = req.json or {}
    if not body.get("store_order_sn") or not body.get("total_price") or not body.get("sign"):
        return 200, {"code": 1, "msg": "store_order_sn, total_price and sign required"}
    sn = "AP" + body["store_order_sn"]
    ORDERS[sn] = {"app_id": body.get("app_id"), "order_sn": sn, "store_order_sn": body["store_order_sn"],
                  "currency_chain_id": str(body.get("currency_chain_id")), "total_price": str(body["total_price"]),
                  "address": "T" + sn + "ADDRESS", "status": "unpaid"}
    return 200, {"code": 0, "msg": "ok", "data": {"app_id": body.get("app_id"), "order_sn": sn,
                                                  "store_order_sn": body["store_order_sn"]}}
