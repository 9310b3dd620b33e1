"""Stand-in for the Praxis cashier gateway: opening a session answers a redirect URL for the order and amount sent."""
import time
import urllib.parse

PREFIX = "praxis"


def handle(req):
    body = req.json or {}
    if not req.headers.get("Gt-Authentication"):
        return 200, {"status": 1, "description": "Gt-Authentication is null", "timestamp": int(time.time())}
    if not body.get("order_id") or not body.get("amount"):
        return 200, {"status": 1, "description": "order_id and amount required", "timestamp": int(time.time())}
    query = urllib.parse.urlencode({"order_id": body["order_id"], "amount": body["amount"]})
    return 200, {"status": 0, "description": "Ok", "timestamp": int(time.time()),
                 "redirect_url": "http://%s/praxis/cashier?%s" % (req.headers.get("Host"), query)}
