"""Stand-in for the 77 VA pay gateway: order creation (answers the payment URL)."""
import urllib.parse

PREFIX = "long77"


def handle(req):
    body = req.json or req.form or {}
    order = body.get("partner_order_code", "")
    query = urllib.parse.urlencode({"partner_order_code": order, "amount": body.get("amount", "")})
    return 200, {"code": 0, "message": "ok",
                 "data": {"system_order_code": "L77" + order, "partner_order_code": order,
                          "payment_url": "http://%s/long77/pay?%s" % (req.headers.get("Host"), query)}}
