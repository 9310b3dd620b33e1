"""Stand-in for the Uniotc gateway.

POST .../payment (JSON, signed) opens an order and answers its cashier URL carrying the order and
amount; POST .../check {out_trade_no, amount} answers code 200 "Success" only for an order it
opened with that amount. Payments are reported by the job (the notice), not here.
"""
import urllib.parse

PREFIX = "uniotc"
ORDERS = {}


def handle(req):
    body = req.json or {}
    if req.method == "GET":
        return 200, "<html>Uniotc cashier %s</html>" % req.query, "text/html"
    order = body.get("out_trade_no")
    if not order or not body.get("amount") or not body.get("sign"):
        return 200, {"code": "400", "msg": "out_trade_no, amount and sign required"}
    if req.path.rstrip("/").endswith("check"):
        if ORDERS.get(order, {}).get("amount") != body["amount"]:
            return 200, {"code": "404", "msg": "order not found"}
        return 200, {"code": "200", "msg": "Success", "data": ORDERS[order]}
    ORDERS[order] = {"out_trade_no": "UNI%06d" % (len(ORDERS) + 1), "amount": body["amount"]}
    query = urllib.parse.urlencode({"out_trade_no": order, "amount": body["amount"]})
    url = "http://%s/uniotc/cashier?%s" % (req.headers.get("Host"), query)
    return 200, {"code": "0", "msg": "ok", "data": {"url": url, "qrcode": url, "out_trade_no": ORDERS[order]["out_trade_no"]}}
