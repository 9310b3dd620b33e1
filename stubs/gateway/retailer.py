"""Stand-in for the PayRetailers gateway: deposit orders (answers a pay URL)."""
import uuid

PREFIX = "retailer"


def handle(req):
    body = req.json or {}
    tracking_id, amount = body.get("trackingId"), body.get("amount")
    if not (req.headers.get("Authorization") or "").startswith("Basic ") or not tracking_id or not amount:
        return 400, {"message": "Basic auth, trackingId and amount required"}
    return 200, {"uid": str(uuid.uuid4()), "trackingId": tracking_id,
                 "url": "http://%s/retailer/checkout?trackingId=%s&amount=%s" % (req.headers.get("Host"), tracking_id, amount)}
