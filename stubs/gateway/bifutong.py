"""Stand-in for the Bifutong gateway: the CNY order answers a pay URL for the order and amount sent."""
import urllib.parse

PREFIX = "bifutong"


def handle(req):
    body = req.json or {}
    if not body.get("orderId") or not body.get("money") or not body.get("signature"):
        return 200, {"code": 0, "success": False, "message": "orderId, money and signature required", "data": None}
    query = urllib.parse.urlencode({"orderId": body["orderId"], "money": body["money"]})
    return 200, {"code": 1, "success": True, "message": "success",
                 "data": "http://%s/bifutong/cashier?%s" % (req.headers.get("Host"), query)}
