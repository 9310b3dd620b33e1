"""Stand-in for the B2BinPay gateway: login (token), deposit rates, and bills (answers a pay URL).

Rates are the stand-in's own: per USD, `rate` / 10^`pow` of the coin.
"""
import urllib.parse

PREFIX = "b2bin"
RATES = {"BTC": (2000, 8), "ETH": (40000, 8), "USDT": (100000000, 8)}


def handle(req):
    if req.path.endswith("/api/login"):
        if not (req.headers.get("Authorization") or "").startswith("Basic "):
            return 200, {"code": 401, "error": "unauthorized"}
        return 200, {"access_token": "b2b-token", "token_type": "Bearer"}
    if req.headers.get("Authorization") != "Bearer b2b-token":
        return 401, {"code": 401, "error": "unauthorized"}
    if "/rates/" in req.path:
        return 200, {"data": [{"from": {"alpha": "USD", "iso": 840}, "to": {"alpha": c, "iso": 1000 + i},
                               "rate": r, "pow": p, "expire": 0} for i, (c, (r, p)) in enumerate(RATES.items())]}
    f = req.form
    if not f.get("tracking_id") or not f.get("amount") or not f.get("wallet"):
        return 200, {"data": {"status": 0, "message": "wallet, amount and tracking_id required"}}
    query = urllib.parse.urlencode({"tracking_id": f["tracking_id"], "amount": f["amount"], "pow": f.get("pow", "")})
    return 200, {"data": {"status": 1, "tracking_id": f["tracking_id"], "callback_url": f.get("callback_url"),
                          "address": "B2B" + f["tracking_id"],
                          "url": "http://%s/b2bin/bill?%s" % (req.headers.get("Host"), query)}}
