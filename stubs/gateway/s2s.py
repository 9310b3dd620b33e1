"""Stand-in for the S2S checkout gateway: payment sessions (answers a redirect URL)."""
PREFIX = "s2s"


def handle(req):
    body = req.json or {}
    order = body.get("order") or {}
    if not body.get("merchant_key") or not body.get("hash") or not order.get("number"):
        return 400, {"error_message": "merchant_key, hash and order.number required"}
    return 200, {"redirect_url": "http://%s/s2s/checkout?number=%s&amount=%s" % (
        req.headers.get("Host"), order.get("number"), order.get("amount"))}
