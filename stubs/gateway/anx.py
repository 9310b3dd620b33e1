"""Stand-in for the Anx gateway: the order (GET with query fields) answers a pay URL for the order and amount sent."""
import urllib.parse

PREFIX = "anx"


def handle(req):
    q = req.query
    if not q.get("seqId") or not q.get("amount") or not q.get("sign"):
        return 200, {"code": "9999", "msg": "seqId, amount and sign required"}
    query = urllib.parse.urlencode({"seqId": q["seqId"], "amount": q["amount"]})
    return 200, {"code": "0000", "seqId": q["seqId"], "tradeNo": "ANX" + q["seqId"],
                 "payResult": "http://%s/anx/cashier?%s" % (req.headers.get("Host"), query)}
