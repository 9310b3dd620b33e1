"""Stand-in for the B2BinPay v2 (JSON:API) gateway: token, rates and deposits (answers an address).

The token answer is signed as the gateway signs it: HMAC-SHA256, keyed with SHA-256 of login+password,
of meta.time followed by the refresh token. Rates are the stand-in's own (bid per USD).
"""
import hashlib, hmac, time

PREFIX = "b2binv2"
BIDS = {"BTC": "0.00002", "ETH": "0.0004", "USDT": "1"}


def handle(req):
    body = req.json or {}
    if req.path.endswith("/token"):
        attrs = (body.get("data") or {}).get("attributes") or {}
        if not attrs.get("login") or not attrs.get("password"):
            return 200, {"errors": "login and password required"}
        now, refresh = time.strftime("%Y-%m-%dT%H:%M:%S+00:00", time.gmtime()), "refresh-%d" % time.time()
        key = hashlib.sha256((attrs["login"] + attrs["password"]).encode()).digest()
        return 200, {"data": {"type": "auth-token", "attributes": {"access": "v2-token", "refresh": refresh}},
                     "meta": {"time": now, "sign": hmac.new(key, (now + refresh).encode(), hashlib.sha256).hexdigest()}}
    if not (req.headers.get("Authorization") or "").endswith(" v2-token"):
        return 401, {"errors": "unauthorized"}
    if req.path.endswith("/rates"):
        return 200, {"data": [{"type": "rate", "attributes": {"left": "USD", "right": c, "bid": b}} for c, b in BIDS.items()]}
    attrs = (body.get("data") or {}).get("attributes") or {}
    if not attrs.get("tracking_id"):
        return 400, {"errors": "tracking_id required"}
    return 200, {"data": {"type": "deposit", "id": str(int(time.time() * 1000)),
                          "attributes": {"tracking_id": attrs["tracking_id"], "address": "V2" + attrs["tracking_id"],
                                         "callback_url": attrs.get("callback_url")}}}
