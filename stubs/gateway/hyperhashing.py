"""Stand-in for the HyperHashing gateway: order creation answers a pay URL for the order and amount sent."""
PREFIX = "hyperhashing"


def handle(req):
    if req.method == "GET":
        return 200, "cashier %s" % req.query, "text/plain"
    body = req.json or {}
    if not body.get("orderNo") or not body.get("amount") or not body.get("sign"):
        return 400, {"code": 400, "msg": "orderNo, amount and sign required"}
    url = "http://%s/hyperhashing/cashier?orderNo=%s&amount=%s" % (req.headers.get("Host"), body["orderNo"], body["amount"])
    return 200, {"code": 0, "msg": "ok", "data": {"orderNo": body["orderNo"], "payUrl": url}}
