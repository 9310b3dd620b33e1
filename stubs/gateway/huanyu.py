"""Stand-in for the Huanyu gateway: deposit orders (answers a cashier URL) and payouts."""
import time

PREFIX = "huanyu"


def handle(req):
    if req.method == "GET":
        return 200, "cashier %s" % req.query, "text/plain"
    body = req.json or req.form
    order_no, amount = body.get("order_no"), body.get("amount")
    if not order_no or not amount:
        return 400, {"code": 1, "msg": "order_no and amount required"}
    data = {"order_id": int(time.time() * 1000) % 1000000000, "order_no": order_no, "amount": amount}
    if "withdraw" in req.path:
        data["status"] = "processing"
    else:
        data["pay_url"] = "http://%s/huanyu/cashier?order_no=%s&amount=%s" % (req.headers.get("Host"), order_no, amount)
    return 200, {"code": 0, "msg": "ok", "data": data}
