"""Stand-in for the Brightcart checkout: a session answers a redirect URL for the order and amount sent."""
import urllib.parse

PREFIX = "brightcart"


def handle(req):
    body = req.json or {}
    order = body.get("order") or {}
    if not body.get("merchant_key") or not body.get("hash") or not order.get("number") or not order.get("amount"):
        return 400, {"error_code": "0", "error_message": "Request data is invalid.",
                     "errors": ["merchant_key, hash, order.number and order.amount required"]}
    query = urllib.parse.urlencode({"number": order["number"], "amount": order["amount"], "currency": order.get("currency")})
    return 200, {"redirect_url": "http://%s/brightcart/checkout?%s" % (req.headers.get("Host"), query)}
