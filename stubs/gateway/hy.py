"""Stand-in for the HY gateway: order creation answers a pay URL for the order and amount sent."""
PREFIX = "hy"


def handle(req):
    if req.method == "GET":
        return 200, "cashier %s" % req.query, "text/plain"
    body = req.json or {}
    if not req.headers.get("ACCESS-KEY") or not req.headers.get("ACCESS-SIGN"):
        return 401, {"code": 401, "msg": "missing ACCESS headers"}
    if not body.get("orderNo") or not body.get("amount"):
        return 400, {"code": 400, "msg": "orderNo and amount required"}
    url = "http://%s/hy/cashier?orderNo=%s&amount=%s" % (req.headers.get("Host"), body["orderNo"], body["amount"])
    return 200, {"code": 0, "msg": "ok", "data": {"orderNo": body["orderNo"], "payUrl": url}}
