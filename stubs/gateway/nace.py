"""Stand-in for the Nace gateway: order creation (answers the pay URL)."""
import urllib.parse

PREFIX = "nace"


def handle(req):
    body = req.json or {}
    order = body.get("orderId", "")
    query = urllib.parse.urlencode({"orderId": order, "amount": body.get("amount", "")})
    return 200, {"id": "N" + order, "orderId": order, "status": "pending",
                 "payUrl": "http://%s/nace/pay?%s" % (req.headers.get("Host"), query)}
