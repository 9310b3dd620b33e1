"""Stand-in for the X-PAY cryptocurrency gateway: POST .../address/create (BIZ-API headers)
answers a deposit address made from the customer_code. Transfers are reported by the job."""
import hashlib

PREFIX = "xpaycrypto"


def handle(req):
    if req.method == "GET":
        return 200, "<html>X-PAY address page %s</html>" % req.query, "text/html"
    if not all(req.headers.get(h) for h in ("BIZ-API-KEY", "BIZ-API-SIGNATURE", "BIZ-API-NONCE")):
        return 200, {"code": 401, "msg": "missing BIZ-API headers"}
    code = (req.json or {}).get("customer_code")
    if not code:
        return 200, {"code": 400, "msg": "customer_code required"}
    address = "T" + hashlib.sha1(code.encode()).hexdigest()[:33]
    return 200, {"code": 0, "msg": "ok", "data": {"address": address, "customer_code": code}}
