"""Stand-in for the Proxpay gateway.

POST .../login answers a token; GET .../pay?merchantid=&productid=&total=... (the customer's pay
page) opens a transaction (Pending) and answers its refno; GET .../transactions/<refno> (Bearer)
answers it; POST .../withdraw (Bearer) accepts a payout. A transaction only changes when the job
says so: POST /proxpay/_status/<refno>?status=Approved (or Declined).
"""
PREFIX = "proxpay"
TRANSACTIONS = {}


def handle(req):
    parts = req.path.strip("/").split("/")
    if len(parts) == 3 and parts[1] == "_status":
        if parts[2] not in TRANSACTIONS:
            return 404, {"error": "no such transaction"}
        TRANSACTIONS[parts[2]]["status"] = req.query.get("status", "Approved")
        return 200, TRANSACTIONS[parts[2]]
    if "login" in req.path:
        body = req.json or {}
        if not body.get("username") or not body.get("password"):
            return 401, {"error": "username and password required"}
        return 200, {"token": "stub-token-" + body["username"]}
    if len(parts) > 1 and parts[1] == "pay":
        q = req.query
        if not q.get("productid") or not q.get("total") or not q.get("sign"):
            return 400, {"error": "productid, total and sign required"}
        refno = "PX%06d" % (len(TRANSACTIONS) + 1)
        TRANSACTIONS[refno] = {"refno": refno, "orderno": q["productid"], "merchantid": q.get("merchantid"),
                               "total": q["total"], "status": "Pending"}
        return 200, TRANSACTIONS[refno]
    if not (req.headers.get("Authorization") or "").startswith("Bearer "):
        return 401, {"error": "Bearer token required"}
    if req.method == "POST":
        body = req.json or {}
        if not body.get("orderno") or not body.get("total") or not body.get("sign"):
            return 400, {"error": "orderno, total and sign required"}
        return 200, {"refno": "PW" + body["orderno"], "orderno": body["orderno"], "total": body["total"], "status": "Pending"}
    if parts[-1] in TRANSACTIONS:
        return 200, TRANSACTIONS[parts[-1]]
    return 404, {"error": "no such transaction"}
