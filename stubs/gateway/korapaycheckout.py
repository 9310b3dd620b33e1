"""Stand-in for the Korapay checkout gateway.

POST .../initialize opens a charge (processing) and answers its checkout_url; GET .../<reference>
answers the charge. A charge only changes when the job says so:
POST /korapaycheckout/_status/<reference>?status=success (or failed).
"""
PREFIX = "korapaycheckout"
CHARGES = {}


def handle(req):
    parts = req.path.strip("/").split("/")
    if len(parts) == 3 and parts[1] == "_status":
        if parts[2] not in CHARGES:
            return 404, {"status": False, "message": "charge not found"}
        CHARGES[parts[2]]["status"] = req.query.get("status", "success")
        return 200, {"status": True, "message": "ok", "data": CHARGES[parts[2]]}
    if not (req.headers.get("Authorization") or "").strip():
        return 401, {"status": False, "message": "authorization required"}
    if req.method == "POST":
        body = req.json or {}
        ref = body.get("reference")
        if not ref or body.get("amount") is None:
            return 400, {"status": False, "message": "reference and amount required"}
        CHARGES[ref] = {"reference": ref, "amount": body["amount"], "currency": body.get("currency"),
                        "status": "processing", "transaction_reference": "KPY-" + ref}
        url = "http://%s/korapaycheckout/pay/%s?amount=%s" % (req.headers.get("Host"), ref, body["amount"])
        return 200, {"status": True, "message": "Charge created", "data": {"reference": ref, "checkout_url": url}}
    if parts[-1] in CHARGES:
        return 200, {"status": True, "message": "ok", "data": CHARGES[parts[-1]]}
    return 404, {"status": False, "message": "charge not found"}
